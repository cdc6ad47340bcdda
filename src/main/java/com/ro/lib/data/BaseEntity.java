package com.ro.lib.data;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Holds no state, so equals and hashCode leave the comparison to the subclasses' own fields.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

private static final long serialVersionUID = 1L;

@Override
public boolean equals(final Object o) {
	return o instanceof BaseEntity;
}

@Override
public int hashCode() {
	return 1;
}
}
