/*
 * Integration tests that save principals and durable tokens through the repositories into the
 * in-memory database from ExampleConfig, read them back, and count raw rows with JDBC to check how
 * the entities map onto tables.
 */
package com.ro.lib.auth.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ro.lib.auth.example.Example;
import com.ro.lib.auth.example.ExampleConfig;
import com.ro.lib.auth.repo.DurableTokenRepository;
import com.ro.lib.auth.repo.PrincipalRepository;

import java.util.Arrays;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * SpringRunner caches the context per configuration, so these tests and the other classes using
 * ExampleConfig share one database and its rows.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class PrincipalEntityTest {

@Autowired
private ApplicationContext context;
@Autowired
private PrincipalRepository principalRepo;
@Autowired
private DurableTokenRepository durableTokenRepo;
@Autowired
private DataSource dataSource;

@Test
public void principalLoadsBackWithRolesAndGroupedPermissions() {
	final long first = Example.storePrincipal(context, "USER").getPrincipalId();
	// The pairs are WRITE 5, READ 9 and READ 5, so READ appears twice.
	final long id = Example.storePrincipal(context, "USER", "WRITE", 5, "READ", 9, "READ", 5).getPrincipalId();
	assertTrue(first > 0 && id > 0);
	assertNotEquals(first, id);

	final PrincipalEntity loaded = principalRepo.findOne(id);
	assertEquals("USER", loaded.getRoles().get(0).getRole());
	// The raw list keeps all three rows, while the map groups them into READ -> {9, 5} and WRITE
	// -> {5}.
	assertEquals(3, loaded.getPermissions().size());
	final Map<String, long[]> permissions = loaded.getMappedPermissions();
	assertEquals(2, permissions.size());
	final long[] read = permissions.get("READ");
	// Sorting removes any dependence on the order in which targets come back.
	Arrays.sort(read);
	assertArrayEquals(new long[] { 5, 9 }, read);
	assertArrayEquals(new long[] { 5 }, permissions.get("WRITE"));

	final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
	// Row counts taken straight from the tables confirm one role link and three permission rows.
	assertEquals(Long.valueOf(1), jdbc.queryForObject("select count(*) from authdb.auth_user_roles where principal_id = ?", Long.class, id));
	assertEquals(Long.valueOf(3), jdbc.queryForObject("select count(*) from authdb.auth_user_permissions where principal_id = ?", Long.class, id));
}

@Test
public void durableTokenRowIsStoredAndFoundByItsThreeValues() {
	final DurableTokenEntity entity = new DurableTokenEntity();
	entity.setIdentifier(11);
	entity.setPrincipalId(22);
	entity.setExpiration(33);
	durableTokenRepo.save(entity);
	assertEquals(entity, durableTokenRepo.findToken(22, 33, 11));
	// Changing only the expiration from 33 to 34 finds nothing, so all three values must match.
	assertEquals(null, durableTokenRepo.findToken(22, 34, 11));
	assertEquals(Long.valueOf(1), new JdbcTemplate(dataSource).queryForObject("select count(*) from authdb.durable_token where identifier = ?", Long.class, 11));
}
}
