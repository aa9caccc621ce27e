package com.cloud.openstack.resource;

import com.cloud.openstack.imp.ListImageCmd;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the OpenStack stand-in (stubs/openstack/openstack_stub.py) once per JVM, waits for its four ports and
 * stops it at exit; gives the tests its fixed admin credentials and a few shared steps.
 */
final class OpenstackStub {

	static final String IP = "127.0.0.1";
	static final String ADMIN_ID = "8f3c2a1b4d5e6f708192a3b4c5d6e7f8";
	static final String ADMIN_PASSWORD = "admin-secret";
	static final String UUID_REGEX = "^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$";

	private static Process process = null;

	private OpenstackStub() {
	}

	static synchronized OpenstackClient start() throws Exception {
		if (process == null) {
			ProcessBuilder builder = new ProcessBuilder("python3", "stubs/openstack/openstack_stub.py");
			builder.redirectErrorStream(true).redirectOutput(new File("target/openstack-stub.log"));
			process = builder.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int port : new int[] {5000, 8774, 8776, 9696}) {
				waitForPort(port);
			}
		}
		return new OpenstackClient(IP, ADMIN_ID, ADMIN_PASSWORD);
	}

	private static void waitForPort(int port) throws Exception {
		long deadline = System.currentTimeMillis() + 20000L;
		while (true) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(IP, port), 500);
				return;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("the OpenStack stand-in did not start, see target/openstack-stub.log");
				}
				Thread.sleep(100L);
			}
		}
	}

	static OpenstackPO openstack(OpenstackClient client) {
		OpenstackPO os = new OpenstackPO();
		os.setClient(client);
		return os;
	}

	/** A server from image "cirros" with flavor m1.tiny on network "private", as a caller loads it. */
	static VirtualMachinePO createServer(OpenstackClient client, String name) throws Exception {
		openstack(client).createVm("nova", null, null, name, 1, 0, 0, 512, "cirros", 1, "private", null);
		return new VirtualMachinePO(client, name);
	}

	static String imageId(OpenstackClient client, String name) throws Exception {
		ListImageCmd images = new ListImageCmd(client);
		images.excute();
		return images.getName2id().get(name);
	}
}
