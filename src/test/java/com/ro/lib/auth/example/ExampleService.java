/*
 * Host bean using both parameter markers: read needs role USER and READ on the given id, while
 * writable receives the caller's WRITE targets in place of its argument.
 */
package com.ro.lib.auth.example;

import com.ro.lib.auth.service.PermCheck;
import com.ro.lib.auth.service.PermInject;
import com.ro.lib.auth.service.Secured;

import java.util.Arrays;

import org.springframework.stereotype.Component;

/**
 * A host's bean guarded by the library.
 */
@Component
public class ExampleService {

@Secured(role = "USER", permission = "READ")
public String read(@PermCheck final long documentId) {
	return "read document " + documentId;
}

@Secured(permission = "WRITE")
public String writable(@PermInject final long[] documentIds) {
	return "writable documents " + Arrays.toString(documentIds);
}
}
