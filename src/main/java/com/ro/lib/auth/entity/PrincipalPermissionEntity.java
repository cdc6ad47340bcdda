/*
 * Value pair embedded in a principal's permission list; several rows may share a name, and the
 * principal's map view groups them into one target array per name.
 */
package com.ro.lib.auth.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * One row of auth_user_permissions: a permission name over one target id.
 */
@Embeddable
public class PrincipalPermissionEntity implements Serializable {

private static final long serialVersionUID = 1L;

@Column(name = "permission")
private String permission;

/**
 * Primitive long, so a target is never null and an unset one reads as 0.
 */
@Column(name = "target_id")
private long targetId;

public String getPermission() {
	return permission;
}

public long getTargetId() {
	return targetId;
}

public void setPermission(final String permission) {
	this.permission = permission;
}

public void setTargetId(final long targetId) {
	this.targetId = targetId;
}
}
