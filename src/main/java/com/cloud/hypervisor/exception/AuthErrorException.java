/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.cloud.hypervisor.exception;

public class AuthErrorException extends Exception {

	public AuthErrorException(String s) {

		super(s);

	}

}
