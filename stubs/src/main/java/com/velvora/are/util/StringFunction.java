/*
 * 替身（stand-in）：厂商运行时的日期字符串工具。
 */
package com.velvora.are.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringFunction {
	/**
	 * 当前日期，年月日之间用 separator 分隔
	 */
	public static String getToday(String separator) {
		return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd").format(new Date());
	}

	/**
	 * 当前时间 HH:mm:ss
	 */
	public static String getNow() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
