/*
 * Declares ResizeVolumeCmd with no members.
 */
package com.cloud.hypervisor.cloudstack.api;

public class ResizeVolumeCmd {

	
}
