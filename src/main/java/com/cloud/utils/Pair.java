/*
 * Holds two values fixed at construction and read back through first() and second().
 */
package com.cloud.utils;

public class Pair<T, U> {
	private T first;
	private U second;

	public Pair(T first, U second) {
		this.first = first;
		this.second = second;
	}

	public T first() {
		return first;
	}

	public U second() {
		return second;
	}
}
