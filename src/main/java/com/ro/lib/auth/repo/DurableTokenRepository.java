/*
 * Spring Data repository for durable token rows keyed by a Long id; Spring generates the
 * implementation, including the one query that must match principal, expiration and identifier
 * together.
 */
package com.ro.lib.auth.repo;

import com.ro.lib.auth.entity.DurableTokenEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface DurableTokenRepository extends CrudRepository<DurableTokenEntity, Long> {

/**
 * Returns null when no row matches all three values.
 */
@Query("select t from DurableTokenEntity t where t.principalId = ?1 and t.expiration = ?2 and t.identifier = ?3")
DurableTokenEntity findToken(long principalId, long expiration, long identifier);
}
