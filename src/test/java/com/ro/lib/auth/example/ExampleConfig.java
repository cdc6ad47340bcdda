/*
 * Supplies the host side that Example and the tests share. Class-based aspect proxies let beans
 * without interfaces, such as ExampleService, be intercepted. The database lives in memory,
 * Hibernate builds the tables from the entities, and the signing key is new on every startup.
 */
package com.ro.lib.auth.example;

import com.springcryptoutils.core.mac.Mac;
import com.springcryptoutils.core.mac.MacImpl;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The host application's part: the library's components, its repositories, the aspect proxies,
 * a database (in-memory H2 here) and the Mac that signs tokens.
 */
@Configuration
@ComponentScan("com.ro.lib.auth")
@EnableJpaRepositories("com.ro.lib.auth.repo")
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class ExampleConfig {

@Bean
public DataSource dataSource() {
	final JdbcDataSource dataSource = new JdbcDataSource();
	// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT creates
	// the authdb schema on each connection, which is harmless to repeat because of IF NOT EXISTS.
	dataSource.setURL("jdbc:h2:mem:security;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS authdb");
	return dataSource;
}

@Bean
public LocalContainerEntityManagerFactoryBean entityManagerFactory(final DataSource dataSource) {
	final HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
	// Hibernate creates the tables from the scanned entities at startup, so no schema script is
	// needed.
	vendorAdapter.setGenerateDdl(true);
	final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
	factory.setDataSource(dataSource);
	factory.setJpaVendorAdapter(vendorAdapter);
	factory.setPackagesToScan("com.ro.lib.auth.entity");
	return factory;
}

@Bean
public JpaTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
	return new JpaTransactionManager(entityManagerFactory);
}

@Bean
public Mac mac() throws NoSuchAlgorithmException {
	final MacImpl mac = new MacImpl();
	mac.setAlgorithm("HmacSHA256");
	// Because the key is generated at startup, tokens signed in one run fail validation in the
	// next.
	mac.setSecretKey(KeyGenerator.getInstance("HmacSHA256").generateKey());
	return mac;
}
}
