package com.cloud.hypervisor.vmware.resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the vCenter stand-in (stubs/vcenter/run.sh) once per JVM, and stops it at exit.
 */
public class VcenterStub {
	private static String address = null;
	private static VmwareVO vmVo = null;

	/**
	 * Returns the stand-in's address, 127.0.0.1:port, as VmwareVO takes it.
	 */
	public static synchronized String address() throws Exception {
		if (address == null) {
			File log = new File("target/vcenter.log");
			log.getParentFile().mkdirs();
			final Process process = new ProcessBuilder("bash", "stubs/vcenter/run.sh")
					.redirectError(log).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Pattern url = Pattern.compile("https://(127\\.0\\.0\\.1:\\d+)/sdk");
			while (address == null) {
				String line = out.readLine();
				if (line == null) {
					throw new IllegalStateException("vCenter stand-in did not start, see " + log);
				}
				Matcher m = url.matcher(line);
				if (m.find()) {
					address = m.group(1);
				}
			}
		}
		return address;
	}

	/**
	 * Returns a VmwareVO logged in to the stand-in, the same one for every caller in this JVM.
	 */
	public static synchronized VmwareVO connect() throws Exception {
		if (vmVo == null) {
			VmwareVO vo = new VmwareVO(address(), "administrator@vsphere.local", "CHANGE_ME");
			vo.getContext().getClient().connect();
			vmVo = vo;
		}
		return vmVo;
	}
}
