package com.ro.lib.auth.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A security role, identified by its name. auth_user_roles refers to it by the column "role".
 */
@Entity
@Table(name = "security_role", schema = "authdb")
public class SecurityRoleEntity extends BaseEntity {

private static final long serialVersionUID = 1L;

@Id
@Column(name = "role")
private String role;

public String getRole() {
	return role;
}

public void setRole(final String role) {
	this.role = role;
}
}
