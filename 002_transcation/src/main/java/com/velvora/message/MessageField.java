/*
 * An immutable name/value pair. getDoubleValue reads null or empty as 0.0 and otherwise parses the
 * text, which throws on non-numeric text.
 */
package com.velvora.message;

/**
 * 报文字段
 */
public class MessageField {
	private final String name;

	private final String value;

	public MessageField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 数值字段，空值为 0
	 */
	public double getDoubleValue() {
		return value == null || "".equals(value) ? 0.0 : Double.parseDouble(value);
	}
}
