/*
 * Unchecked exception keeping its message in its own field, which getMessage returns; the
 * superclass message stays unset.
 */
package com.cloud.hypervisor.exception;

public class NoEntityFoundException extends IllegalArgumentException {

	String message;
	
	public NoEntityFoundException (String ErrorMessage) {
		message = ErrorMessage;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
}
