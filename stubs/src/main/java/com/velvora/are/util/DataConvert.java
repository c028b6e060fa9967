/*
 * 替身（stand-in）：厂商运行时的数据转换工具。
 */
package com.velvora.are.util;

public class DataConvert {
	/**
	 * null 转为空串
	 */
	public static String toString(String value) {
		return value == null ? "" : value;
	}
}
