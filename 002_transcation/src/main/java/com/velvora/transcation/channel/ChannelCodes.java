/*
 * Loads the items of one channel code from channel_detail and keeps them in memory keyed by item
 * number. The constructor only stores the channel id, code and connection. init must run before
 * getChannelItems or getChannelItem return anything, since the map starts empty.
 */
package com.velvora.transcation.channel;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 交易渠道所属<k1,v1>
 */
public class ChannelCodes {

	private HashMap<String,ChannelItem> channelItems = new HashMap<String,ChannelItem>();
	private String channelId = "";
	private String codeno = "";
	/**
	 * Only rows whose isinuse equals "1" are loaded; init binds channelId, codeno and "1" to the
	 * three placeholders in that order.
	 */
	private String queryItemSql = "select * from channel_detail where channelId=? and channelCode=? and isinuse=?";
	private Connection connection = null;
	public ChannelCodes(String channelId,String codeno,Connection connection){
		this.channelId = channelId;
		this.codeno = codeno;
		this.connection = connection;
	}
	
    public final void init() throws Exception {
        PreparedStatement psQuery = null;
        try {
            psQuery = connection.prepareStatement(queryItemSql);
            InterfaceHelper.setPreparedStatement(psQuery, new Object[]{channelId,codeno,"1"});
            ResultSet rsQuery = psQuery.executeQuery();
            while (rsQuery.next()) {
            	ChannelItem items = new ChannelItem(rsQuery);
            	// Rows with the same item number replace earlier ones, so the last row read wins.
            	channelItems.put(items.getChannelItemno(), items);
            }
            rsQuery.close();
        } finally {
            if (psQuery != null) {
                psQuery.close();
            }
        }
    }

    public HashMap<String, ChannelItem> getChannelItems() {
		return channelItems;
	}

    public final ChannelItem getChannelItem(String itemNo) {
    	return channelItems.get(itemNo);
    }
}
