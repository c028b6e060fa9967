/*
 * Downloads one day's statement for a merchant from channel 3010 and stores it as a header row
 * plus one detail row per record. execute must run first: it keeps the date, merchant and
 * connection that insert2DB uses, and replaces the parsed rows. insert2DB can be rerun for the
 * same key, since it deletes earlier rows before inserting, and it leaves committing to the
 * caller.
 */
package com.velvora.transcation.sina.query;

import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.GenSerialNo;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.QueryStatementTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 新浪支付对账单下载
 */
public class QueryStatement extends QueryStatementTranscation {
	private Connection conn = null;

	private String queryDate = "";

	private String merId = "";

	private String recordId = "";

	private ArrayList<String[]> rows = new ArrayList<String[]>();

	/**
	 * 下载 queryDate(yyyy/MM/dd) 的对账单，每行为 编号^金额^状态^网关序号^方向(R代收 P代付)^用户^时间
	 */
	@Override
	public void execute(String queryDate, String merId, Connection conn) throws Exception {
		this.queryDate = queryDate;
		this.merId = merId;
		this.conn = conn;
		String transName = TranscationUtils.getChannelItemName(getChannelId(), "TransNameConfig", "Statement");
		if (transName == null || "".equals(transName)) {
			throw new Exception("找不到渠道[" + getChannelId() + "] 交易代码[Statement]的交易接口名！");
		}
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("QUERYDATE", queryDate);
		parameters.put("MERID", merId);
		SendFactory sendf = new SendFactory(transName, parameters, conn);
		sendf.sendMessage();
		if (!sendf.getTemplet().isSuccess()) {
			throw new Exception("对账单下载失败,失败信息[" + sendf.getTemplet().getFeedBackCode() + " "
					+ sendf.getTemplet().getFeedBackMsg() + "]");
		}
		// Cleared before parsing so a reused instance does not keep an earlier day's rows.
		rows.clear();
		for (String record : ((String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "statement_list", "")).split("\\|")) {
			// insert2DB reads indexes 0 to 6, so each record needs at least seven fields; limit -1
			// keeps empty trailing ones.
			if (!"".equals(record)) rows.add(record.split("\\^", -1));
		}
	}

	/**
	 * 先删除该日、该渠道、该商户之前的对账单，再登记汇总与明细；由调用方提交
	 */
	@Override
	public void insert2DB() throws Exception {
		// Both deletes take the date, channel and merchant in this order.
		Object[] key = new Object[] { queryDate, getChannelId(), merId };
		update(deleteDetailSql, key);
		update(deleteSql, key);
		recordId = GenSerialNo.getSerialNoByCon("", "STATEMENT_RECORD", "RECORDID", "yyyyMMdd", "00000000", new Date(), conn);
		int rNumber = 0, pNumber = 0;
		double rAmount = 0, pAmount = 0;
		try (PreparedStatement ps = conn.prepareStatement(insertDetail)) {
			for (int i = 0; i < rows.size(); i++) {
				String[] fields = rows.get(i);
				double amount = Double.parseDouble(fields[1]);
				// Only R counts as a collection; every other direction goes to the payment totals,
				// e.g. records R 7, P 8 and R 2 give count 2, sum 9 for R and count 1, sum 8 for
				// P.
				if ("R".equals(fields[4])) {
					rNumber++;
					rAmount += amount;
				} else {
					pNumber++;
					pAmount += amount;
				}
				// Sequence numbers start at 1; the binding order must match insertDetail's
				// columns.
				InterfaceHelper.setPreparedStatement(ps, new Object[] { recordId, i + 1, fields[0], fields[3], fields[4],
						fields[2], amount, fields[5], fields[6], queryDate, 0 });
				ps.addBatch();
			}
			ps.executeBatch();
		}
		// The header goes in last, with the counts and with the sums passed through round with 2;
		// detail rows keep each parsed amount.
		update(insertRecord, new Object[] { recordId, queryDate, getChannelId(), InterfaceHelper.getToday("/"), merId,
				rNumber, InterfaceHelper.round(rAmount, 2), pNumber, InterfaceHelper.round(pAmount, 2), null });
	}

	private void update(String sql, Object[] params) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			InterfaceHelper.setPreparedStatement(ps, params);
			ps.executeUpdate();
		}
	}

	@Override
	public String getRecordId() {
		return recordId;
	}

	@Override
	public String getChannelId() {
		return "3010";
	}
}
