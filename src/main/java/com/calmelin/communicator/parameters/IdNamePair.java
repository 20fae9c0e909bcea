/*
 * Public id and name pair, both set by the only constructor.
 */
package com.calmelin.communicator.parameters;

public class IdNamePair {
	public int id;
	public String name;
	public IdNamePair(int id,String name) {
		this.id = id;
		this.name = name;
	}
}
