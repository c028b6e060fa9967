/*
 * 替身（stand-in）：厂商运行时的日志，按级别写到标准错误输出。
 */
package com.velvora.are.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	private void print(String level, Object message) {
		System.err.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " [" + level + "] " + message);
	}

	public void debug(Object message) {
		print("DEBUG", message);
	}

	public void info(Object message) {
		print("INFO", message);
	}

	public void warn(Object message) {
		print("WARN", message);
	}

	public void error(Object message) {
		print("ERROR", message);
	}
}
