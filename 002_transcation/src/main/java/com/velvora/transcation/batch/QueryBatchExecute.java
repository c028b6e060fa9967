/*
 * Writes a batch query result back to BATCH_DEDUCT. The deduction serial is the part of the
 * record's TRANSACTIONSERIALNO after @, and that row gets a status and a bank card amount.
 */
package com.velvora.transcation.batch;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.QueryTranscation;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 批量代扣结果查询：扣款结果回写批量扣款表
 */
public class QueryBatchExecute extends QueryTranscation {
	private final String querySql = "select TRANSACTIONSERIALNO from TRANSACTION_RECORD where SERIALNO=?";

	private final String updateDeductSql = "update BATCH_DEDUCT set DEDUCTSTATUS=?,BANKCARDAMT=? where SERIALNO=?";

	/**
	 * 交易记录的 TRANSACTIONSERIALNO 为 借据流水号@批量扣款流水号；扣到钱为成功(1)，否则失败(2)
	 */
	@Override
	public void updateBusinessInfo(String transSerialNo, double deductAmount, String status, Connection conn)
			throws Exception {
		// With no record, String.valueOf yields the text "null", which then serves as the serial.
		String transactionSerialNo = String.valueOf(InterfaceHelper.getFirstStringValue(conn, querySql,
				new Object[] { transSerialNo }));
		// For example, L1@D1 gives D1; with no @, the whole value is used.
		String deductSerialNo = transactionSerialNo.substring(transactionSerialNo.indexOf('@') + 1);
		try (PreparedStatement ps = conn.prepareStatement(updateDeductSql)) {
			// Any positive amount gives status 1, so a partial deduction also counts as success;
			// zero or less gives 2.
			InterfaceHelper.setPreparedStatement(ps, new Object[] { deductAmount > 0 ? "1" : "2", deductAmount,
					deductSerialNo });
			ps.executeUpdate();
		}
	}
}
