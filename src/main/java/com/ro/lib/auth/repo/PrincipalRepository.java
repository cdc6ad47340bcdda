/*
 * Spring Data repository for principals keyed by a Long id, with an explicit JPQL query for the
 * single-principal lookup the tests use.
 */
package com.ro.lib.auth.repo;

import com.ro.lib.auth.entity.PrincipalEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PrincipalRepository extends CrudRepository<PrincipalEntity, Long> {

/**
 * Returns null when there is no such principal.
 */
@Query("select p from PrincipalEntity p where p.principalId = ?1")
PrincipalEntity findOne(long principalId);
}
