/*
 * Holds the fields of one lease record as strings and parses a text file of such records into a
 * list of them. loadFile reads line by line with one pending record: a line starting with lease
 * opens it, keyword lines fill its fields, and a line starting with a closing brace after an
 * opening adds it to the list and starts a fresh one. The instance loadFile is called on is left
 * untouched.
 */
package com.cloud.hypervisor.vmware.mo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DhcpReaseIpInfo {
	
	private String ipaddr = null;
	private String starts = null;
	private String ends = null;
	private String cltt = null;
	private String binding_state = null;
	private String next_binding_state = null;
	private String rewind_binding_state = null;
	private String hardware_ethernet = null;
	private String client_hostname = null;
	
	
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getStarts() {
		return starts;
	}
	public void setStarts(String starts) {
		this.starts = starts;
	}
	public String getEnds() {
		return ends;
	}
	public void setEnds(String ends) {
		this.ends = ends;
	}
	public String getCltt() {
		return cltt;
	}
	public void setCltt(String cltt) {
		this.cltt = cltt;
	}
	public String getBinding_state() {
		return binding_state;
	}
	public void setBinding_state(String binding_state) {
		this.binding_state = binding_state;
	}
	public String getNext_binding_state() {
		return next_binding_state;
	}
	public void setNext_binding_state(String next_binding_state) {
		this.next_binding_state = next_binding_state;
	}
	public String getRewind_binding_state() {
		return rewind_binding_state;
	}
	public void setRewind_binding_state(String rewind_binding_state) {
		this.rewind_binding_state = rewind_binding_state;
	}
	public String getHardware_ethernet() {
		return hardware_ethernet;
	}
	public void setHardware_ethernet(String hardware_ethernet) {
		this.hardware_ethernet = hardware_ethernet;
	}
	public String getClient_hostname() {
		return client_hostname;
	}
	public void setClient_hostname(String client_hostname) {
		this.client_hostname = client_hostname;
	}
	
	/**
	 * Keywords are tested in the order below and only the first match on a line is used; each
	 * value runs from a fixed offset past its keyword up to the line's first semicolon. A record
	 * still open at end of file is dropped, and any read or parse error is printed and rethrown,
	 * with the reader closed in every case.
	 */
	public List<DhcpReaseIpInfo> loadFile(File file) throws Exception {
		List<DhcpReaseIpInfo> list =new ArrayList<DhcpReaseIpInfo>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			
			String line = null;
			boolean newobject = false;
			DhcpReaseIpInfo newMo = new DhcpReaseIpInfo();
			while ((line = br.readLine()) != null){
				
				if (line.startsWith("lease")) {
					newMo.setIpaddr(line.substring(line.indexOf("lease ")+6, line.indexOf(" {")));
					newobject = true;
				} else if (line.contains("starts") ) {
					// The offset 9 skips the six letters of starts plus three more characters
					// before the value begins.
					newMo.setStarts(line.substring(line.indexOf("starts")+9, line.indexOf(";")));
				} else if (line.contains("ends") ) {
					newMo.setEnds(line.substring(line.indexOf("ends")+7, line.indexOf(";")));
				} else if (line.contains("cltt") ) {
					newMo.setCltt(line.substring(line.indexOf("cltt")+7, line.indexOf(";")));
				} else if (line.startsWith("  binding") ) {
					newMo.setBinding_state(line.substring(line.indexOf("bingding state")+17, line.indexOf(";")));
				} else if (line.contains("next binding") ) {
					newMo.setNext_binding_state(line.substring(line.indexOf("next bingding state ")+22, line.indexOf(";")));
				} else if (line.contains("rewind") ) {
					newMo.setRewind_binding_state(line.substring(line.indexOf("rewind bingding state ")+24, line.indexOf(";")));
				} else if (line.contains("hardware") ) {
					newMo.setHardware_ethernet(line.substring(line.indexOf("hardware ethernet ")+18, line.indexOf(";")));
				} else if (line.contains("client-hostname") ) {
					newMo.setClient_hostname(line.substring(line.indexOf("client-hostname ")+16, line.indexOf(";")));
				} else if (line.startsWith("}") && newobject) {
					list.add(newMo);
					newMo = new DhcpReaseIpInfo();
					newobject = false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}
		
		return list;
	}
}
