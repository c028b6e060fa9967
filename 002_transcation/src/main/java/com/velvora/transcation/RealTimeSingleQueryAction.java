/*
 * Runs a single real-time query for one transaction log and hands the result to a subclass. After
 * init, execute reads the log's channel and obtains that channel's RealTimeQueryTranscation from
 * TranscationFactory. It then queries by the log id on the same connection and passes the result
 * to updateRecord. The getters expose the state that execute leaves behind.
 */
package com.velvora.transcation;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.entity.TranscationQueryResult;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

/**
 * 单笔实时查询:按日志流水号查询渠道交易结果并更新记录
 *
 */
public abstract class RealTimeSingleQueryAction {
	private TranscationQueryResult queryResult = null;

	private String channel = "";

	private String logId = "";

	private String recordNo = "";

	private Connection connection = null;

	private String queryLogId = "select transChannel from TRANSACTION_LOG where logid=?";

	/**
	 * 
	 * @param recordNo
	 *            交易序列号
	 * @param logId
	 *            日志流水号
	 * @param conn
	 */
	public void init(String recordNo, String logId, Connection conn) {
		this.logId = logId;
		this.recordNo = recordNo;
		this.connection = conn;
	}

	/**
	 * 1. 查询交易流水,返回RealTimeQueryTranscation的实例子类 => 查询交易 2.
	 * 1中返回结果,若有更新交易业务表的,作进一步处理 => 更新记录
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {
		// The channel is kept in a field so that updateRecord can read it through getChannel.
		channel = InterfaceHelper.getFirstStringValue(connection, queryLogId,
				new Object[] { logId });
		RealTimeQueryTranscation rtqt = TranscationFactory
				.getRealTimeQueryTranscation(channel);
		// The query is keyed by logId, not recordNo; recordNo is only kept for subclasses, which
		// reach it through getRecordNo.
		queryResult = rtqt.queryTranscation(logId, connection);
		// updateRecord receives every result without any check here, so deciding what to write is
		// left entirely to the subclass.
		updateRecord(queryResult);
	}

	/**
	 * 对于表体记录的业务处理（在线和批次实时查询都需实现）
	 * 
	 * @param queryResult
	 * @throws Exception
	 */
	public abstract void updateRecord(TranscationQueryResult queryResult)
			throws Exception;

	@SuppressWarnings("unused")
	private HashMap<String, Object> getRecordMap(ResultSet rsQuery)
			throws Exception {
		HashMap<String, Object> recordMap = new HashMap<String, Object>();

		ResultSetMetaData rsmd = rsQuery.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			recordMap.put(rsmd.getColumnName(i), rsQuery.getObject(i));
		}
		return recordMap;
	}

	public TranscationQueryResult getQueryResult() {
		return queryResult;
	}

	public String getChannel() {
		return channel;
	}

	public String getLogId() {
		return logId;
	}

	public String getRecordNo() {
		return recordNo;
	}

	public Connection getConnection() {
		return connection;
	}

}
