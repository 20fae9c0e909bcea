package com.calmelin.communicator.parameters;

import me.yokeyword.indexablerv.e_2;

public class ContactEntry implements e_2 {
	private String name;
	private String alias;

	public ContactEntry(String name, String alias) {
		super();
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The argument is ignored.
	 */
	@Override
	public void a(String index) {
	}

	/**
	 * Replaces the name that both getName and c return; alias never changes after construction.
	 */
	@Override
	public void b(String name) { 
		this.name = name;
	}

	@Override
	public String c() {
		return this.name;
	}
}
