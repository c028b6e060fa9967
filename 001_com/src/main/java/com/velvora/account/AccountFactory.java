/*
 * Hands out the balance implementation: each call returns a new ObjectBalance.
 */
package com.velvora.account;

/**
 * 账户处理工厂
 */
public class AccountFactory {

	public static IBalance getIBalance() {
		return new ObjectBalance();
	}
}
