/*
 * Test helper shared by the CloudStack test classes. start() launches the python3 stub server as a
 * child process the first time a test needs it. domainAdmin() calls start() and then returns a
 * CloudStackVO connected with the domain admin keys, so callers never use a facade before the port
 * is open.
 */
package com.cloud.hypervisor.cloudstack;

import com.cloud.hypervisor.cloudstack.resource.CloudStackVO;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the CloudStack stand-in (stubs/cloudstack/server.py) once per JVM on 127.0.0.1:8080 and stops it at exit.
 */
public class CloudStackStub {

	public static final String IP = "127.0.0.1";
	public static final String ROOT_KEY = "cs-root-apikey-7Q2mX9vL4pN8rT1w";
	public static final String ROOT_SECRET = "cs-root-secret-K3dF6hJ9bV2cZ5xA";
	/** domain admin of the level-1 domain "dev" */
	public static final String ADMIN_KEY = "cs-dev-apikey-H8sD2kP5qW9eR4tY";
	public static final String ADMIN_SECRET = "cs-dev-secret-M6nB3vC7xL1zQ8wE";

	/**
	 * Becomes non-null once a launch has begun. It is read and set only inside the synchronized
	 * start, so concurrent callers launch the server once.
	 */
	private static Process process = null;

	/**
	 * Starts the stand-in and connects as the domain admin.
	 */
	public static CloudStackVO domainAdmin() throws Exception {
		start();
		return new CloudStackVO(IP, ADMIN_KEY, ADMIN_SECRET);
	}

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		// The basedir system property anchors the relative script path, with the working directory
		// as the fallback.
		File dir = new File(System.getProperty("basedir", "."));
		File log = new File(dir, "target/cloudstack-stub.log");
		// The parent folder is created first so that redirectOutput can open the log file. Output
		// and errors share that file.
		log.getParentFile().mkdirs();
		process = new ProcessBuilder("python3", "stubs/cloudstack/server.py").directory(dir)
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls up to 100 times, 100 ms apart, which is about 10 seconds plus connect time. It
		// returns on the first TCP connection that succeeds, and a process that has died fails at
		// once instead of waiting out the loop.
		for (int i = 0; i < 100; i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("CloudStack stand-in exited (is port 8080 taken?), see " + log);
			}
			try (Socket socket = new Socket(IP, 8080)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("CloudStack stand-in did not open port 8080, see " + log);
	}
}
