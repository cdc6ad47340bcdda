/*
 * Hibernate identifier generator that ignores the session and entity and returns the next IdUtils
 * id, which is always larger than the previous one.
 */
package com.ro.lib.data;

import com.ro.lib.util.IdUtils;

import java.io.Serializable;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

public class IdGenerator implements IdentifierGenerator {

@Override
public Serializable generate(final SharedSessionContractImplementor session, final Object object) {
	return IdUtils.newID();
}
}
