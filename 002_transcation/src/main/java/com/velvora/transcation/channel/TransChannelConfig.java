/*
 * Builds the process-wide channel table. Constructing an instance immediately queries code_library
 * for channels in use, loads each ChannelInfo with its codes and items, and stores it in a static
 * map. The static getters read that map, so they return empty results or null until an instance
 * has been constructed on an open connection.
 */
package com.velvora.transcation.channel;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 交易渠道配置主类<k1,v1>
 */

public class TransChannelConfig {

	/**
	 * Shared by all instances; a later construction adds or replaces entries by channel id but
	 * never removes ids that the new query no longer returns.
	 */
	private static HashMap<String,ChannelInfo> channels = new HashMap<String,ChannelInfo>();
	private final String queryChannelSql = "select itemno as channelid,itemname as channelName from code_library where codeno=? and isinuse=?";
	private Connection connection = null;

	public TransChannelConfig(Connection connection) throws Exception {
		this.connection = connection;
		init();
	}

	private final void init() throws Exception {
		PreparedStatement psQuery = null;
		try {
			psQuery = connection.prepareStatement(queryChannelSql);
			InterfaceHelper.setPreparedStatement(psQuery, new Object[] { "TransChannel", "1" });
			ResultSet rsQuery = psQuery.executeQuery();
			while (rsQuery.next()) {
				String channelId = rsQuery.getString("channelid");
				ChannelInfo channel = new ChannelInfo(channelId, connection);
				channel.setChannelName(rsQuery.getString("channelName"));
				channel.init();
				// A channel is stored only after its own init succeeds, so an exception leaves
				// earlier channels in the map and skips the rest.
				channels.put(channelId, channel);
			}
			rsQuery.close();
		} finally {
			if (psQuery != null) {
				psQuery.close();
			}
		}
	}
	
	public static final HashMap<String,ChannelInfo> getChannels() {
		return channels;
	}
	
	public static final ChannelInfo getChannelInfo(String channelId) {
		return channels.get(channelId);
	}
	
	public static ChannelCodes getChannelCode(String channelId,String codeNo){
		ChannelInfo channel = getChannelInfo(channelId);
		if (channel != null) {
			return channel.getChannelCode(codeNo);
		}
		return null;
	}
	
	public static ChannelItem getChannelItem(String channelId,String codeNo,String itemNo) {
		ChannelCodes codes = getChannelCode(channelId, codeNo);
		if (codes != null) {
			return codes.getChannelItem(itemNo);
		}
		return null;
	}
}
