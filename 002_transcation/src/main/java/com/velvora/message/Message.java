/*
 * Holds named fields in insertion order; setting an existing name replaces its field but keeps its
 * original position, which SendFactory relies on when it builds the form body.
 */
package com.velvora.message;

import java.util.LinkedHashMap;

/**
 * 报文：按名称存放的字段
 */
public class Message {
	private final LinkedHashMap<String, MessageField> fields = new LinkedHashMap<String, MessageField>();

	public void setField(String name, String value) {
		fields.put(name, new MessageField(name, value));
	}

	/**
	 * 无此字段时为 null
	 */
	public MessageField getField(String name) {
		return fields.get(name);
	}

	public LinkedHashMap<String, MessageField> getFields() {
		return fields;
	}
}
