/*
 * Carries the context of one batch query into a channel-specific subclass whose sendQuery does the
 * sending. That context is the owning QueryTranscation, the channel id, the request parameters and
 * the connection. QueryTranscation.execute creates the subclass reflectively, then calls init and
 * then sendQuery. Until init has run, the getters return null or the defaults below.
 */
package com.velvora.transcation;

import com.velvora.message.send.SendFactory;

import java.sql.Connection;
import java.util.HashMap;

public abstract class BatchExecuteTranscation {
	private QueryTranscation qtrans = null;

	private Connection conn = null;

	private HashMap<String, Object> params = new HashMap<String, Object>();

	private String channelId = "";

	public final void init(QueryTranscation qtrans, String channelId, HashMap<String, Object> params, Connection conn) {
		this.qtrans = qtrans;
		this.conn = conn;
		this.params = params;
		this.channelId = channelId;
	}

	/**
	 * 1. 发送获取报文及日志流水号; 2. 改变日志状态为已发送待返回; 3. 设置templet(并随之获取报文) - 获取templet 4.
	 * 设置是否以processed状态完成; 5. 提交事件.
	 * 
	 * @throws Exception
	 */
	public abstract SendFactory sendQuery() throws Exception;

	public QueryTranscation getQtrans() {
		return qtrans;
	}

	public Connection getConnection() {
		return conn;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public String getChannelId() {
		return channelId;
	}

}
