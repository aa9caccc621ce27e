/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.cloud.hypervisor.exception;

public class JobFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	
	public JobFailedException (String string) {
		super(string);
	}

}
