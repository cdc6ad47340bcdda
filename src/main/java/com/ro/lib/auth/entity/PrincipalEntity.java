/*
 * Maps an authenticated principal from authdb.principal. It carries a secret, a secret expiration,
 * an enabled flag, an eagerly loaded many-to-many list of SecurityRoleEntity rows and an eager
 * collection of permission rows. Both collections are cached in the same read-write region as
 * durable tokens. getMappedPermissions turns the flat permission rows into a map from permission
 * name to target ids, the Map<String,long[]> shape that AuthenticationDetails queries. It keeps
 * that map in a transient field that is never persisted.
 */
package com.ro.lib.auth.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ro.lib.data.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "principal", schema = "authdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
public class PrincipalEntity extends BaseEntity {

@Id
@Column(name = "principal_id")
@GeneratedValue(generator = "IdGenerator")
private long principalId;

@JsonIgnore
@Column(name = "secret", columnDefinition = "VARCHAR(64)")
private byte[] secret;

/**
 * Boxed so that a null column maps to null rather than to 0.
 */
@Column(name = "secret_expiration")
private Long secretExpiration;

@Column(name = "enabled")
private boolean enabled;

@ManyToMany
@LazyCollection(LazyCollectionOption.FALSE)
@JoinTable(schema = "authdb", name = "auth_user_roles", joinColumns = { @JoinColumn(name = "principal_id") }, inverseJoinColumns = { @JoinColumn(name = "role") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "fast_ro_cache_store")
private List<SecurityRoleEntity> roles;

/**
 * Rows are ordered by permission name, descending. The order of target ids inside each long[]
 * built below follows this list order.
 */
@ElementCollection(fetch = FetchType.EAGER)
@CollectionTable(name = "auth_user_permissions", schema = "authdb", joinColumns = @JoinColumn(name = "principal_id"))
@OrderBy("permission DESC")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "fast_ro_cache_store")
private List<PrincipalPermissionEntity> permissions;

/**
 * A derived lookup that is not persisted. It starts empty so that the first getMappedPermissions
 * call builds it.
 */
@Transient
private transient Map<String, long[]> mappedPermissions = new ConcurrentHashMap<String, long[]>();

public Map<String, long[]> getMappedPermissions() {
	// Builds the map only while the cached one is empty. If permissions is an empty list, the map
	// stays empty and this branch simply runs again on the next call.
	if ((permissions != null) && (mappedPermissions.size() == 0)) {
		// Groups target ids by permission name. For example, rows (read,5), (read,7) and (write,5)
		// give read→[5,7] and write→[5]. Duplicate rows produce duplicate ids in the array.
		final Map<String, List<Long>> perms = new HashMap<String, List<Long>>();
		for (final PrincipalPermissionEntity p : permissions) {
			if (!perms.containsKey(p.getPermission())) {
				perms.put(p.getPermission(), new ArrayList<Long>());
			}
			perms.get(p.getPermission()).add(Long.valueOf(p.getTargetId()));
		}
		mappedPermissions = new HashMap<String, long[]>();
		for (final Map.Entry<String, List<Long>> entry : perms.entrySet()) {
			final String perm = entry.getKey();
			// Unboxes the collected ids into the primitive long[] form that AuthenticationDetails
			// scans.
			final long[] targets = ArrayUtils.toPrimitive(entry.getValue().toArray(ArrayUtils.EMPTY_LONG_OBJECT_ARRAY));
			mappedPermissions.put(perm, targets);
		}
	}
	return mappedPermissions;
}

public long getPrincipalId() {
	return principalId;
}

public byte[] getSecret() {
	return secret;
}

public Long getSecretExpiration() {
	return secretExpiration;
}

public boolean isEnabled() {
	return enabled;
}

public List<SecurityRoleEntity> getRoles() {
	return roles;
}

public List<PrincipalPermissionEntity> getPermissions() {
	return permissions;
}

public void setPrincipalId(final long principalId) {
	this.principalId = principalId;
}

public void setSecret(final byte[] secret) {
	this.secret = secret;
}

public void setSecretExpiration(final Long secretExpiration) {
	this.secretExpiration = secretExpiration;
}

public void setEnabled(final boolean enabled) {
	this.enabled = enabled;
}

public void setRoles(final List<SecurityRoleEntity> roles) {
	this.roles = roles;
}

public void setPermissions(final List<PrincipalPermissionEntity> permissions) {
	this.permissions = permissions;
}

/**
 * Setting an empty map makes the next getMappedPermissions call rebuild from permissions.
 */
public void setMappedPermissions(final Map<String, long[]> mappedPermissions) {
	this.mappedPermissions = mappedPermissions;
}

@Override
public String toString() {
	return "PrincipalEntity(principalId=" + this.getPrincipalId() + ", enabled=" + this.isEnabled() + ")";
}

/**
 * Equality uses principalId, enabled and the BaseEntity state. Secret, roles and permissions are
 * ignored, so toggling enabled changes both equals and hashCode.
 */
@Override
public boolean equals(final Object o) {
	if (o == this)
		return true;
	if (!(o instanceof PrincipalEntity))
		return false;
	final PrincipalEntity other = (PrincipalEntity) o;
	if (!other.canEqual(this))
		return false;
	if (!super.equals(o))
		return false;
	if (this.getPrincipalId() != other.getPrincipalId())
		return false;
	if (this.isEnabled() != other.isEnabled())
		return false;
	return true;
}

protected boolean canEqual(final Object other) {
	return other instanceof PrincipalEntity;
}

@Override
public int hashCode() {
	final int PRIME = 59;
	int result = 1;
	result = result * PRIME + super.hashCode();
	final long $principalId = this.getPrincipalId();
	result = result * PRIME + (int) ($principalId ^ $principalId >>> 32);
	// 79 and 97 are the fixed contributions for true and false.
	result = result * PRIME + (this.isEnabled() ? 79 : 97);
	return result;
}
}
