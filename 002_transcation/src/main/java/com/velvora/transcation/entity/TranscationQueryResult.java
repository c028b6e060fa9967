/*
 * A mutable holder that starts as an empty code and 0.0 until the setters run.
 */
package com.velvora.transcation.entity;

/**
 * 交易查询结果：渠道返回的交易状态与金额
 */
public class TranscationQueryResult {
	private String rtnCode = "";

	private double amount = 0.0;

	public String getRtnCode() {
		return rtnCode;
	}

	public void setRtnCode(String rtnCode) {
		this.rtnCode = rtnCode;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
