/*
 * Base client that keeps the IP it was built with in a protected field for subclasses.
 */
package com.cloud.base;

public class Client {

	protected String IP;

	public Client(String IP, String apikey, String secretkey) {
		this.IP = IP;
	}
}
