/*
 * Queries the gateway for a batch deduction's result and applies it. The BatchQuery call goes
 * through SendFactory on the transaction's connection, and the templet and both messages are
 * copied to the QueryTranscation. On an accepted reply, each returned order is passed on as
 * deducted or failed, using amounts from TRANSCATION_BATCH_DETAIL, before the batch and record
 * statuses are updated.
 */
package com.velvora.transcation.batch;

import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.BatchExecuteTranscation;
import com.velvora.transcation.QueryTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 批量代扣结果查询的发送与处理
 */
public class BatchQueryExecute extends BatchExecuteTranscation {
	private final String queryDetailSql = "select ORDERNO,AMOUNT from TRANSCATION_BATCH_DETAIL where SERIALNO=?";

	/**
	 * 应答 batch_list 每笔为 订单号^金额^状态，成功(SUCCESS)的明细按其金额扣款(状态2)，其余失败(状态3)；
	 * 未返回的明细由 updateNoLogDetail 处理。网关未受理时不做处理，processed 为 false
	 */
	@Override
	public SendFactory sendQuery() throws Exception {
		QueryTranscation qtrans = getQtrans();
		// A missing or empty interface name stops the query before anything is sent.
		String transName = TranscationUtils.getChannelItemName(getChannelId(), "TransNameConfig", "BatchQueryName");
		if (transName == null || "".equals(transName)) {
			throw new Exception("找不到渠道[" + getChannelId() + "] 交易代码[BatchQueryName]的交易接口名！");
		}
		SendFactory sendf = new SendFactory(transName, getParams(), getConnection());
		sendf.sendMessage();
		qtrans.setTemplet(sendf.getTemplet());
		qtrans.setRequestMessage(sendf.getRequestMessage());
		qtrans.setResponseMessage(sendf.getResponseMessage());
		// On a refused reply nothing else is updated and setProcess is not called, but the
		// SendFactory log row is still written.
		if (!sendf.getTemplet().isSuccess()) {
			return sendf;
		}
		String serialNo = qtrans.getInfoSerialNo();
		HashMap<String, Double> amounts = new HashMap<String, Double>();
		try (PreparedStatement ps = getConnection().prepareStatement(queryDetailSql)) {
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Keyed by ORDERNO; a repeated order number keeps the last row's amount.
				amounts.put(rs.getString("ORDERNO"), rs.getDouble("AMOUNT"));
			}
		}
		// For example, O1^300^SUCCESS|O2^100^FAIL gives O1 state 2 with its stored detail amount,
		// and O2 state 3 with amount 0.
		String batchList = (String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "batch_list", "");
		for (String record : batchList.split("\\|")) {
			// Limit -1 keeps trailing empty fields, so O1^^ still has three parts. Records with
			// fewer parts are skipped, including the single empty record an empty batch_list
			// gives.
			String[] fields = record.split("\\^", -1);
			if (fields.length < 3) continue;
			// An order reported as SUCCESS but not among this batch's details counts as failed,
			// with amount 0.
			boolean success = "SUCCESS".equals(fields[2]) && amounts.containsKey(fields[0]);
			qtrans.updateSingleDetailWithOrderNo(success ? "2" : "3", fields[2], sendf.getTemplet().getFeedBackMsg(),
					success ? amounts.get(fields[0]) : 0, serialNo, fields[0]);
		}
		// Only on an accepted reply, after the returned orders are handled, are the batch set to
		// state 2 and the record to 10.
		qtrans.executeDetailUpdate();
		qtrans.updateNoLogDetail(serialNo);
		qtrans.updateBatchInfo("2", serialNo);
		qtrans.updateRecord("10");
		qtrans.setProcess(true);
		return sendf;
	}
}
