/*
 * Keeps balances in OBJECT_BALANCE, one row per object id, object type and account type, and
 * writes one OBJECT_BALANCE_LOG row for every change. init binds the object, the transaction code
 * and serial number stamped on each log row, and the JBOHelper whose connection every statement
 * uses, so every other method depends on it having run. Modifications and moves all funnel into
 * change, which updates or creates the row and then logs. Nothing here commits or rolls back.
 */
package com.velvora.account;

import com.velvora.are.ARE;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.utils.jbo.JBOHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 对象账户余额（OBJECT_BALANCE），每次变动登记 OBJECT_BALANCE_LOG；不提交，由 JBOHelper 的持有者提交
 */
public class ObjectBalance implements IBalance {
	private final String queryBalanceSql = "select ACCOUNTTYPE,BALANCE from OBJECT_BALANCE where OBJECTID=? and OBJECTTYPE=?";

	private final String updateBalanceSql = "update OBJECT_BALANCE set BALANCE=BALANCE+? where OBJECTID=? and OBJECTTYPE=? and ACCOUNTTYPE=?";

	private final String insertBalanceSql = InterfaceHelper.getInsertSql("OBJECT_BALANCE",
			new String[] { "OBJECTID", "OBJECTTYPE", "ACCOUNTTYPE", "BALANCE" });

	private final String insertLogSql = InterfaceHelper.getInsertSql("OBJECT_BALANCE_LOG",
			new String[] { "OBJECTID", "OBJECTTYPE", "ACCOUNTTYPE", "AMOUNT", "TRANSCODE", "TRANSSERIALNO", "REMARK",
					"INPUTTIME" });

	private String objectId = "";

	private String objectType = "";

	private String transCode = "";

	private String transSerialNo = "";

	private JBOHelper jboHelper = null;

	public void init(String objectId, String objectType, String transCode, String transSerialNo) throws Exception {
		// Opens a helper on the database named by the dbName property; the caller commits through
		// getJboHelper, as freezeObjectBalance does.
		init(objectId, objectType, transCode, transSerialNo, new JBOHelper(ARE.getProperty("dbName")));
	}

	public void init(String objectId, String objectType, String transCode, String transSerialNo, JBOHelper jboHelper)
			throws Exception {
		this.objectId = objectId;
		this.objectType = objectType;
		this.transCode = transCode;
		this.transSerialNo = transSerialNo;
		this.jboHelper = jboHelper;
	}

	public HashMap<String, Double> getObjectBalanceMap() throws Exception {
		HashMap<String, Double> balances = new HashMap<String, Double>();
		// Empty when the object has no rows; keys are account types, so a later row with the same
		// type would overwrite an earlier one.
		try (PreparedStatement ps = jboHelper.getConnection().prepareStatement(queryBalanceSql)) {
			InterfaceHelper.setPreparedStatement(ps, new Object[] { objectId, objectType });
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				balances.put(rs.getString("ACCOUNTTYPE"), rs.getDouble("BALANCE"));
			}
		}
		return balances;
	}

	public void modifyObjectBalance(String accountType, double amount, String remark) throws Exception {
		change(objectId, objectType, accountType, amount, remark);
	}

	public void moveObjectBalance(String accountType, String targetId, String targetType, String targetAccountType,
			double amount, String remark) throws Exception {
		// Debits the source first, then credits the target, each with its own log row and the same
		// remark; e.g. freezing 10 from an available 1000 leaves 001 at 990 and creates 002 at 10.
		change(objectId, objectType, accountType, -amount, remark);
		change(targetId, targetType, targetAccountType, amount, remark);
	}

	/**
	 * 对象无此账户时从 0 起记
	 */
	private void change(String id, String type, String accountType, double amount, String remark) throws Exception {
		Connection connection = jboHelper.getConnection();
		try (PreparedStatement ps = connection.prepareStatement(updateBalanceSql)) {
			InterfaceHelper.setPreparedStatement(ps, new Object[] { amount, id, type, accountType });
			// Zero rows updated means the account row does not exist yet, so it is inserted with
			// amount as its balance; e.g. debiting 50 from a missing row stores -50, since nothing
			// here stops a balance going below zero.
			if (ps.executeUpdate() == 0) {
				try (PreparedStatement psInsert = connection.prepareStatement(insertBalanceSql)) {
					InterfaceHelper.setPreparedStatement(psInsert, new Object[] { id, type, accountType, amount });
					psInsert.executeUpdate();
				}
			}
		}
		try (PreparedStatement ps = connection.prepareStatement(insertLogSql)) {
			InterfaceHelper.setPreparedStatement(ps, new Object[] { id, type, accountType, amount, transCode,
					transSerialNo, remark, InterfaceHelper.getToday("/") + " " + InterfaceHelper.getNow(":") });
			ps.executeUpdate();
		}
	}

	public JBOHelper getJboHelper() {
		return jboHelper;
	}
}
