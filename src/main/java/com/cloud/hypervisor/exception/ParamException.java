/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.cloud.hypervisor.exception;

public class ParamException extends Exception {


	private static final long serialVersionUID = 1L;
	

	public ParamException (String ErrorMessage) {
		super(ErrorMessage);
	}
	
}
