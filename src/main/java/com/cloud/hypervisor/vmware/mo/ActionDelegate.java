/*
 * Generic callback that takes one parameter of type T and returns nothing.
 */
package com.cloud.hypervisor.vmware.mo;

public interface ActionDelegate<T> {
	void action(T param);
}
