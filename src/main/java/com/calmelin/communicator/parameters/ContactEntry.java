package com.calmelin.communicator.parameters;

import me.yokeyword.indexablerv.IndexableEntity;

public class ContactEntry implements IndexableEntity {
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
	public void setFieldPinyinIndexBy(String index) {
	}

	/**
	 * Replaces the name that both getName and getFieldIndexBy return; alias never changes after construction.
	 */
	@Override
	public void setFieldIndexBy(String name) { 
		this.name = name;
	}

	@Override
	public String getFieldIndexBy() {
		return this.name;
	}
}
