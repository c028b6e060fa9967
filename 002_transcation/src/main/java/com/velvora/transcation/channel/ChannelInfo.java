/*
 * Holds one channel's configuration. init reads the channel_config rows in use for the channel id
 * and, for each row, builds and initializes a ChannelCodes on the same connection, so one call
 * loads the whole tree of codes and items. Lookups then go by code number and item number,
 * returning null when either is absent.
 */
package com.velvora.transcation.channel;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 渠道配置主类<k1,v1>
 */
public class ChannelInfo {

	private String channelId = "";
	/**
	 * Stays empty unless setChannelName is called; init does not read it.
	 */
	private String channelName = "";
	private final String querySql = "select * from channel_config where channelId=? and isinuse='1'";
	private HashMap<String,ChannelCodes> channelCodes = new HashMap<String,ChannelCodes>();
	private Connection connection = null;
	public ChannelInfo(String channelId,Connection connection){
		this.channelId = channelId;
		this.connection = connection;
	}

	public final void init() throws Exception {
		PreparedStatement psQuery = null;
		try {
			psQuery = connection.prepareStatement(querySql);
			InterfaceHelper.setPreparedStatement(psQuery, new Object[] { channelId });
			ResultSet rsQuery = psQuery.executeQuery();
			while (rsQuery.next()) {
				String channelId = rsQuery.getString("channelid");
				String codeno = rsQuery.getString("channelCode");
				// The nested query runs on the shared connection while this result set is still
				// open, and a failure in it propagates and stops the loop.
				ChannelCodes channel = new ChannelCodes(channelId, codeno, this.connection);
				channel.init();
				channelCodes.put(codeno, channel);
			}
			rsQuery.close();
		} finally {
			if (psQuery != null) {
				psQuery.close();
			}
		}
	}

	public ChannelCodes getChannelCode(String codeNo){
		return channelCodes.get(codeNo);
	}
	
	public ChannelItem getChannelItem(String codeNo,String itemNo) {
		ChannelCodes codes = getChannelCode(codeNo);
		if (codes != null) {
			return codes.getChannelItem(itemNo);
		}
		return null;
	}

	public String getChannelId() {
		return channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

}
