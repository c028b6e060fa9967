/*
 * Hands out serial numbers from a SERIAL_COUNTER row keyed by the upper-cased table, the
 * upper-cased column and the formatted date. It reads MAXNO under a row lock, then inserts 1 or
 * writes MAXNO+1, and returns the prefix, the date and the formatted count joined. Nothing is
 * committed, so the lock and the new count stay with the caller's transaction.
 */
package com.velvora.p2p.interfaces.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 流水号生成：前缀 + 日期 + 当日序号，序号按表、列、日期计于 SERIAL_COUNTER
 */
public class GenSerialNo {
	private static final String querySql = "select MAXNO from SERIAL_COUNTER where TABLENAME=? and COLUMNNAME=? and DATEVALUE=? for update";
	private static final String insertSql = "insert into SERIAL_COUNTER (TABLENAME,COLUMNNAME,DATEVALUE,MAXNO) values (?,?,?,?)";
	private static final String updateSql = "update SERIAL_COUNTER set MAXNO=? where TABLENAME=? and COLUMNNAME=? and DATEVALUE=?";

	/**
	 * 在给定连接上取下一个流水号，由调用方提交
	 */
	public static String getSerialNoByCon(String prefix, String table, String column, String dateFormat,
			String numberFormat, Date date, Connection connection) throws Exception {
		// The formatted date is part of both the key and the result, so the pattern decides how
		// often numbering restarts; yyyyMMdd restarts it each day.
		String dateValue = new SimpleDateFormat(dateFormat).format(date);
		Object[] key = new Object[] { table.toUpperCase(), column.toUpperCase(), dateValue };
		String maxNo = InterfaceHelper.getFirstStringValue(connection, querySql, key);
		// With no row, the first number is 1. For example, MAXNO 41 gives 42, which 00000000
		// formats as 00000042. A count longer than the pattern is printed in full.
		int next = maxNo == null ? 1 : Integer.parseInt(maxNo) + 1;
		String sql = maxNo == null ? insertSql : updateSql;
		Object[] params = maxNo == null ? new Object[] { key[0], key[1], key[2], next }
				: new Object[] { next, key[0], key[1], key[2] };
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			InterfaceHelper.setPreparedStatement(ps, params);
			ps.executeUpdate();
		}
		return prefix + dateValue + new DecimalFormat(numberFormat).format(next);
	}
}
