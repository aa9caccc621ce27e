/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.cloud.hypervisor.exception;

public class InSufficientException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public InSufficientException (String ErrorMessage) {
		super(ErrorMessage);
	}

}
