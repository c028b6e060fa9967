/*
 * 替身（stand-in）：厂商运行时 ARE 的最小替代实现，仅含本项目调用到的成员。
 * 加载时读取类路径上的 are.properties（同名 Java 系统属性优先），init 按 services 创建并启动服务，
 * 按 <名称>.url/.user/.password 打开数据库连接（关闭自动提交）。
 */
package com.velvora.are;

import com.velvora.are.log.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ARE {
	private static final Properties properties = new Properties();
	private static final Log log = new Log();
	private static boolean initialized = false;

	static {
		try (InputStream in = ARE.class.getClassLoader().getResourceAsStream("are.properties")) {
			if (in != null) properties.load(in);
		} catch (Exception e) {
			throw new RuntimeException("读取are.properties失败", e);
		}
	}

	/**
	 * 依次启动 services 中列出的服务；同一进程内成功一次后不再执行
	 */
	public static synchronized void init() {
		if (initialized) return;
		for (String name : getProperty("services").split(",")) {
			if (name.trim().isEmpty()) continue;
			try {
				AREService service = (AREService) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
				log.info("启动服务[" + service.getServiceId() + "]");
				service.init();
			} catch (Exception e) {
				throw new RuntimeException("服务[" + name + "]启动失败", e);
			}
		}
		initialized = true;
	}

	public static String getProperty(String name) {
		return System.getProperty(name, properties.getProperty(name, ""));
	}

	public static Connection getDBConnection(String name) throws SQLException {
		Connection connection = DriverManager.getConnection(getProperty(name + ".url"),
				getProperty(name + ".user"), getProperty(name + ".password"));
		connection.setAutoCommit(false);
		return connection;
	}

	public static Log getLog() {
		return log;
	}
}
