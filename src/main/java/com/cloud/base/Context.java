/*
 * Contract for an object that reports, as a string, the IP it works against.
 */
package com.cloud.base;

public interface Context {

	public String getIP();
}
