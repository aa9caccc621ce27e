/*
 * Writes a small dhcpd leases file to a temporary file and checks that DhcpReaseIpInfo.loadFile
 * returns one record per lease block, in file order, with each field parsed. The header comment
 * and the authoring-byte-order line come first and must yield no record, since exactly three
 * leases are expected.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DhcpReaseIpInfoTest {

	/**
	 * Builds one lease block in dhcpd.leases syntax. A null host leaves out the client-hostname
	 * line, so the test can check that the field then stays null.
	 */
	private static String lease(String ip, String state, String mac, String host) {
		return "lease " + ip + " {\n  starts 4 2016/03/10 08:12:51;\n  ends 4 2016/03/10 20:12:51;\n"
				+ "  cltt 4 2016/03/10 08:12:51;\n  binding state " + state + ";\n  next binding state free;\n"
				+ "  rewind binding state free;\n  hardware ethernet " + mac + ";\n"
				+ "  uid \"\\001\\000PV\\241\\000\\001\";\n" + (host == null ? "" : "  client-hostname \"" + host + "\";\n")
				+ "}\n";
	}

	@Test
	public void loadFile() throws Exception {
		File file = File.createTempFile("dhcpd", ".leases");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "# The format of this file is documented in the dhcpd.leases(5) manual page.\n"
				+ "authoring-byte-order little-endian;\n\n"
				+ lease("192.168.63.101", "free", "00:50:56:a1:00:01", null)
				+ lease("192.168.63.102", "active", "00:50:56:a1:00:02", "web02")
				+ lease("192.168.63.101", "active", "00:50:56:a1:00:01", "db01"));

		// The same address appears in two blocks, and loadFile keeps both rather than merging
		// them, so three records come back.
		List<DhcpReaseIpInfo> leases = new DhcpReaseIpInfo().loadFile(file);

		assertEquals(3, leases.size());
		DhcpReaseIpInfo first = leases.get(0);
		assertEquals("192.168.63.101", first.getIpaddr());
		assertEquals("2016/03/10 08:12:51", first.getStarts());
		assertEquals("2016/03/10 20:12:51", first.getEnds());
		assertEquals("2016/03/10 08:12:51", first.getCltt());
		assertEquals("free", first.getBinding_state());
		assertEquals("free", first.getNext_binding_state());
		assertEquals("free", first.getRewind_binding_state());
		assertEquals("00:50:56:a1:00:01", first.getHardware_ethernet());
		assertNull(first.getClient_hostname());
		// The hostname keeps its surrounding double quotes as written in the file, while the other
		// values come back without the trailing semicolon.
		assertEquals("\"web02\"", leases.get(1).getClient_hostname());
		DhcpReaseIpInfo last = leases.get(2);
		assertEquals("192.168.63.101", last.getIpaddr());
		assertEquals("active", last.getBinding_state());
		assertEquals("\"db01\"", last.getClient_hostname());
	}
}
