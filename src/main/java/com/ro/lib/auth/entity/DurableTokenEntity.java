/*
 * Persists the server-side record of a durable authentication token in the authdb.durable_token
 * table, kept in a read-write second-level cache region. AuthenticationTokenFactory saves one row
 * for each durable token it issues. It later looks the row up by principal id, expiration and
 * identifier in order to delete it. Deleting the row is how a durable token's record is removed
 * before its expiration.
 */
package com.ro.lib.auth.entity;

import com.ro.lib.data.BaseEntity;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "durable_token", schema = "authdb")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "fast_ro_cache_store")
public class DurableTokenEntity extends BaseEntity implements Serializable {

private static final long serialVersionUID = 5780750407772920383L;

/**
 * The identifier is assigned by the caller, and the factory uses IdUtils.newID(). No generator is
 * declared, so it must be set before saving.
 */
@Id
@Column(name = "identifier")
private long identifier;

@NotNull
@Column(name = "principal_id")
private long principalId;

@NotNull
@Column(name = "expiration")
private long expiration;

public long getIdentifier() {
	return identifier;
}

public long getPrincipalId() {
	return principalId;
}

public long getExpiration() {
	return expiration;
}

public void setIdentifier(long identifier) {
	this.identifier = identifier;
}

public void setPrincipalId(long principalId) {
	this.principalId = principalId;
}

public void setExpiration(long expiration) {
	this.expiration = expiration;
}

@Override
public String toString() {
	return "DurableTokenEntity(identifier=" + this.getIdentifier() + ", principalId=" + this.getPrincipalId() + ")";
}

/**
 * Equality covers identifier, principalId and the BaseEntity state. Expiration is left out, so two
 * rows that differ only in expiration compare equal.
 */
@Override
public boolean equals(final Object o) {
	if (o == this)
		return true;
	if (!(o instanceof DurableTokenEntity))
		return false;
	final DurableTokenEntity other = (DurableTokenEntity) o;
	if (!other.canEqual(this))
		return false;
	if (!super.equals(o))
		return false;
	if (this.getIdentifier() != other.getIdentifier())
		return false;
	if (this.getPrincipalId() != other.getPrincipalId())
		return false;
	return true;
}

protected boolean canEqual(final Object other) {
	return other instanceof DurableTokenEntity;
}

@Override
public int hashCode() {
	final int PRIME = 59;
	int result = 1;
	result = result * PRIME + super.hashCode();
	final long $identifier = this.getIdentifier();
	// Folds the 64-bit id into an int by XORing its high and low halves. For example, 0x100000002
	// gives 0x100000003, which truncates to 3.
	result = result * PRIME + (int) ($identifier ^ $identifier >>> 32);
	final long $principalId = this.getPrincipalId();
	result = result * PRIME + (int) ($principalId ^ $principalId >>> 32);
	return result;
}
}
