/*
 * Freezes part of an object's available balance on its own connection: moves amount from account
 * 001 to 002 of the same object, then commits, logging empty transaction code and serial.
 */
package com.velvora.account.common;

import com.velvora.account.AccountFactory;
import com.velvora.account.IBalance;

/**
 * 账户余额工具
 */
public class ObjectBalanceUtils {

	/**
	 * 以自有连接把 amount 从可用余额（001）转入冻结余额（002）并提交
	 */
	public static void freezeObjectBalance(String objectId, String objectType, double amount, String remark)
			throws Exception {
		IBalance iBalance = AccountFactory.getIBalance();
		iBalance.init(objectId, objectType, "", "");
		iBalance.moveObjectBalance(ObjectConstants.ACCOUNT_TYPE_001, objectId, objectType,
				ObjectConstants.ACCOUNT_TYPE_002, amount, remark);
		iBalance.getJboHelper().commit();
	}
}
