/*
 * 替身（stand-in）：厂商 JBO 的事务帮助类。持有一个 dbName 数据库连接，
 * getConnection 时按需打开，commit 提交并释放该连接（一次事务一个连接）。
 */
package com.velvora.utils.jbo;

import com.velvora.are.ARE;

import java.sql.Connection;

public class JBOHelper {
	private final String dbName;
	private Connection connection = null;

	public JBOHelper(String dbName) {
		this.dbName = dbName;
	}

	public Connection getConnection() {
		try {
			if (connection == null || connection.isClosed())
				connection = ARE.getDBConnection(dbName);
			return connection;
		} catch (Exception e) {
			throw new RuntimeException("无法取得数据库[" + dbName + "]的连接", e);
		}
	}

	public void commit() throws Exception {
		if (connection != null && !connection.isClosed()) {
			connection.commit();
			connection.close();
		}
		connection = null;
	}
}
