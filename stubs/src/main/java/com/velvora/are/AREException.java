/*
 * 替身（stand-in）：厂商运行时的服务异常。
 */
package com.velvora.are;

public class AREException extends Exception {
	public AREException(String message) {
		super(message);
	}
}
