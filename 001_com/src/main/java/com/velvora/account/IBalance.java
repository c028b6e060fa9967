/*
 * Contract for reading and changing an object's balances per account type, where an object is an
 * id plus a type; init must run before any other call, and changes go through a JBOHelper whose
 * holder commits.
 */
package com.velvora.account;

import com.velvora.utils.jbo.JBOHelper;

import java.util.HashMap;

/**
 * 对象账户余额操作
 */
public interface IBalance {

	/**
	 * 以自有的 JBOHelper（dbName 数据库）初始化
	 */
	void init(String objectId, String objectType, String transCode, String transSerialNo) throws Exception;

	void init(String objectId, String objectType, String transCode, String transSerialNo, JBOHelper jboHelper)
			throws Exception;

	/**
	 * 对象各账户类型的余额
	 */
	HashMap<String, Double> getObjectBalanceMap() throws Exception;

	/**
	 * 对象账户余额增加 amount（负数为减少）
	 */
	void modifyObjectBalance(String accountType, double amount, String remark) throws Exception;

	/**
	 * 从对象账户转 amount 到目标对象账户
	 */
	void moveObjectBalance(String accountType, String targetId, String targetType, String targetAccountType,
			double amount, String remark) throws Exception;

	JBOHelper getJboHelper();
}
