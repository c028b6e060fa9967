/*
 * Turns a gateway list reply into one query result; all three entry points parse only the first
 * record.
 */
package com.velvora.message.sinapay.utils;

import com.velvora.transcation.entity.TranscationQueryResult;

/**
 * 新浪支付应答列表解析：记录以 | 分隔，字段以 ^ 分隔（编号^金额^状态），取第一条记录
 */
public class SinaPayUtils {

	public static TranscationQueryResult getParseDepositList(String depositList) {
		return parseFirst(depositList);
	}

	public static TranscationQueryResult getParseWithdrawList(String withdrawList) {
		return parseFirst(withdrawList);
	}

	public static TranscationQueryResult getParseHostTrade(String tradeList) {
		return parseFirst(tradeList);
	}

	/**
	 * 空列表得到状态为空、金额为 0 的结果
	 */
	private static TranscationQueryResult parseFirst(String list) {
		TranscationQueryResult result = new TranscationQueryResult();
		if (list == null || "".equals(list)) return result;
		// Limit -1 keeps trailing empty fields; e.g. "T1^12.50^TRADE_FINISHED|T2^3^WAIT_PAY" gives
		// amount 12.5 and code TRADE_FINISHED, and the record id is ignored.
		String[] fields = list.split("\\|")[0].split("\\^", -1);
		if (fields.length > 1 && !"".equals(fields[1])) result.setAmount(Double.parseDouble(fields[1]));
		if (fields.length > 2) result.setRtnCode(fields[2]);
		return result;
	}
}
