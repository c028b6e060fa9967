package com.velvora.account.common;

/**
 * 账户常量
 */
public class ObjectConstants {
	// 可用余额账户
	public static final String ACCOUNT_TYPE_001 = "001";

	// 冻结余额账户
	public static final String ACCOUNT_TYPE_002 = "002";

	// 托管账户的对象类型
	public static final String OBJECT_TYPE_004 = "004";
}
