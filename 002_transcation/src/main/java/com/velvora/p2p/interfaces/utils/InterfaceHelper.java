/*
 * Static helpers used by the senders. JDBC shortcuts bind parameters by position and read the
 * first row, and SQL builders make insert and update statements with ? placeholders. There are
 * also date and time stamps, small string and number utilities, and Message field lookups with
 * null or default handling. The query helpers close only their own statements, never the caller's
 * connection, and never commit.
 */
package com.velvora.p2p.interfaces.utils;

import com.velvora.are.ARE;
import com.velvora.message.Message;
import com.velvora.message.MessageField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * 接口通用工具
 */
public class InterfaceHelper {

	/**
	 * 取得 dbName 所配置数据库的连接
	 */
	public static Connection getDBConnection() throws Exception {
		return ARE.getDBConnection(ARE.getProperty("dbName"));
	}

	/**
	 * 按顺序设置预编译语句的参数
	 */
	public static void setPreparedStatement(PreparedStatement ps, Object[] params) throws Exception {
		// Element i binds to JDBC index i+1, and the array length must match the statement's ?
		// count. An empty array binds nothing.
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	/**
	 * 查询首行首列，无记录时为 null
	 */
	public static String getFirstStringValue(Connection connection, String sql, Object[] params) throws Exception {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			setPreparedStatement(ps, params);
			// The ResultSet closes together with its statement when the try block ends.
			ResultSet rs = ps.executeQuery();
			// Only the first row is read. A SQL NULL in that column also gives null, which cannot
			// be told apart from no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * 查询首行首列的整数值，无记录时为 0
	 */
	public static int getFirstIntValue(Connection connection, String sql, Object[] params) throws Exception {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			setPreparedStatement(ps, params);
			ResultSet rs = ps.executeQuery();
			// getInt returns 0 for a SQL NULL, so no row and a null value both read as 0.
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/**
	 * 查询首行，键为驱动给出的列标签；无记录时为空
	 */
	public static HashMap<String, Object> getValueMap(Connection connection, String sql, Object[] params) throws Exception {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			setPreparedStatement(ps, params);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					// The key is the column label as the driver reports it, so an alias or the
					// driver's letter case decides it. With duplicate labels, the later column
					// wins.
					valueMap.put(rsmd.getColumnLabel(i), rs.getObject(i));
				}
			}
		}
		return valueMap;
	}

	public static String getInsertSql(String table, String[] columns) {
		// For example, table T with columns A,B gives: insert into T (A,B) values (?,?).
		return "insert into " + table + " (" + String.join(",", columns) + ") values ("
				+ String.join(",", Collections.nCopies(columns.length, "?")) + ")";
	}

	public static String getUpdateSql(String table, String[] columns, String[] keys) {
		// For example, columns A,B and key K give: update T set A=?,B=? where K=?. Bind the column
		// values first, then the keys.
		return "update " + table + " set " + String.join("=?,", columns) + "=? where "
				+ String.join("=? and ", keys) + "=?";
	}

	/**
	 * 当前日期，如 getToday("/") 为 2014/06/20
	 */
	public static String getToday(String separator) {
		// Each call builds its own formatter and uses the JVM's default time zone.
		return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd").format(new Date());
	}

	/**
	 * 当前时间，如 getNow(":") 为 13:05:09
	 */
	public static String getNow(String separator) {
		return new SimpleDateFormat("HH" + separator + "mm" + separator + "ss").format(new Date());
	}

	/**
	 * A null value never matches, and the array must hold no null elements.
	 */
	public static boolean isInArray(String value, String[] array) {
		for (String item : array) {
			if (item.equals(value)) return true;
		}
		return false;
	}

	public static boolean isEmpty(String value) {
		return value == null || "".equals(value);
	}

	/**
	 * 四舍五入到 scale 位小数
	 */
	public static double round(double value, int scale) {
		// BigDecimal.valueOf works from the double's shortest decimal text, so round(2.675, 2)
		// gives 2.68 rather than the 2.67 the binary value would round to.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 左补齐到 length 位
	 */
	public static String lpad(String value, int length, String pad) {
		// The whole pad is prepended each round, so lpad("7", 4, "ab") gives ab7 and then abab7,
		// five characters. Input already at length or longer is returned unchanged.
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) sb.insert(0, pad);
		return sb.toString();
	}

	/**
	 * 报文字段值，无此字段时为 null
	 */
	public static Object getFieldValue(Message message, String name) {
		MessageField field = message.getField(name);
		// The field's value may itself be null if it was set with null.
		return field == null ? null : field.getValue();
	}

	/**
	 * 报文字段值，无此字段或为空时为 defaultValue
	 */
	public static Object getFieldValue(Message message, String name, Object defaultValue) {
		Object value = getFieldValue(message, name);
		// A missing field and an empty string both give defaultValue.
		return value == null || "".equals(value) ? defaultValue : value;
	}
}
