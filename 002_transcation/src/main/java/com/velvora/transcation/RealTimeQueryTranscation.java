/*
 * Declares the contract for a channel's real-time transaction query: look up one transaction by
 * serial number on a caller's connection, or a range between a begin and an end date, and expose
 * the request and response messages and whether the request was processed.
 */
package com.velvora.transcation;

import com.velvora.message.Message;
import com.velvora.transcation.entity.TranscationQueryResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class RealTimeQueryTranscation {

	public HashMap<String, Object> parameters = new HashMap<String, Object>();

	/**
	 * 实时交易查询(可能会有几次请求报文->使用同一个连接)
	 * 
	 * @param transSerialNo
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public abstract TranscationQueryResult queryTranscation(
			String transSerialNo, Connection conn) throws Exception;

	/**
	 * 多条查询
	 * 
	 * @param beginDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public abstract ArrayList<TranscationQueryResult> queryMulTranscation(
			String beginDate, String endDate) throws Exception;

	public abstract Message getRequest() throws Exception;

	public abstract Message getResponse() throws Exception;

	public abstract boolean isProcessed() throws Exception; // 请求报文是否已发出并处理

}
