/*
 * Queries escrow trades at the channel 3010 gateway, either by one log id or by a date range. Both
 * paths put their keys into the inherited parameters map and go through send, which resolves the
 * interface name, sends the message, keeps the request and response for the getters, and returns
 * the reply's trade_list. Only the single query sets isProcessed.
 */
package com.velvora.transcation.sina.query;

import com.velvora.message.Message;
import com.velvora.message.send.SendFactory;
import com.velvora.message.sinapay.utils.SinaPayUtils;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeQueryTranscation;
import com.velvora.transcation.entity.TranscationQueryResult;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * 新浪支付托管交易实时查询
 */
public class QueryRealTimeTrade extends RealTimeQueryTranscation {
	private Message request = null;

	private Message response = null;

	private boolean isProcessed = false;

	/**
	 * 按日志流水号查询托管交易，WAIT_PAY、PAY_FINISHED 为处理中
	 */
	@Override
	public TranscationQueryResult queryTranscation(String transSerialNo, Connection conn) throws Exception {
		parameters.put("LOGID", transSerialNo);
		TranscationQueryResult result = SinaPayUtils.getParseHostTrade(send(conn));
		// Any other code, including TRADE_FINISHED, sets the flag false.
		isProcessed = "WAIT_PAY".equals(result.getRtnCode()) || "PAY_FINISHED".equals(result.getRtnCode());
		return result;
	}

	/**
	 * 查询起止日期(yyyy/MM/dd)之间的托管交易，每笔一个结果
	 */
	@Override
	public ArrayList<TranscationQueryResult> queryMulTranscation(String beginDate, String endDate) throws Exception {
		ArrayList<TranscationQueryResult> results = new ArrayList<TranscationQueryResult>();
		parameters.put("BEGINDATE", beginDate);
		parameters.put("ENDDATE", endDate);
		// The range query opens, commits and closes its own connection; commit is skipped if send
		// throws, but close still runs.
		Connection conn = InterfaceHelper.getDBConnection();
		try {
			String tradeList = send(conn);
			conn.commit();
			// An empty trade_list splits into one empty string, which is skipped, so no trades
			// gives an empty list.
			for (String record : tradeList.split("\\|")) {
				if (!"".equals(record)) results.add(SinaPayUtils.getParseHostTrade(record));
			}
		} finally {
			conn.close();
		}
		return results;
	}

	private String send(Connection conn) throws Exception {
		String transName = TranscationUtils.getChannelItemName("3010", "TransNameConfig", "HostTradeQuery");
		if (transName == null || "".equals(transName)) {
			throw new Exception("找不到渠道[3010] 交易代码[HostTradeQuery]的交易接口名！");
		}
		SendFactory sendf = new SendFactory(transName, parameters, conn);
		sendf.sendMessage();
		request = sendf.getRequestMessage();
		response = sendf.getResponseMessage();
		// A failed reply throws with the gateway's feedback code and message, e.g.
		// ORDER_NOT_EXIST, so the caller gets no result.
		if (!sendf.getTemplet().isSuccess()) {
			throw new Exception("查询托管交易失败,失败信息[" + sendf.getTemplet().getFeedBackCode() + " "
					+ sendf.getTemplet().getFeedBackMsg() + "]");
		}
		return (String) InterfaceHelper.getFieldValue(response, "trade_list", "");
	}

	@Override
	public Message getRequest() throws Exception {
		return request;
	}

	@Override
	public Message getResponse() throws Exception {
		return response;
	}

	@Override
	public boolean isProcessed() throws Exception {
		return isProcessed;
	}
}
