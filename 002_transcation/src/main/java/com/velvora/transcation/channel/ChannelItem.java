/*
 * Holds one channel_detail row, copied column by column from the result set's current row at
 * construction and exposed read-only through getters.
 */
package com.velvora.transcation.channel;

import java.sql.ResultSet;

/**
 * 渠道对象属性<k1,v1>
 */
public class ChannelItem {

	private String channelId	= "";
	private String	channelCode	= "";
	private String	channelItemno	= "";
	private String	channelItemname	= "";
	private String	isinuse	= "";
	private String	bankno	= "";
	/**
	 * TransServices loads the class named by this value through Class.forName.
	 */
	private String	attribute1	= "";
	private String	attribute2	= "";
	/**
	 * The caller must have positioned the result set on a row. A SQL NULL column replaces the
	 * empty-string default with null, since getString returns null for it.
	 */
	public ChannelItem(ResultSet rsQuery) throws Exception{
		this.channelId = rsQuery.getString("channelId");
		this.channelCode = rsQuery.getString("channelCode");
		this.channelItemno = rsQuery.getString("channelItemno");
		this.channelItemname = rsQuery.getString("channelItemname");
		this.isinuse = rsQuery.getString("isinuse");
		this.bankno = rsQuery.getString("bankno");
		this.attribute1 = rsQuery.getString("attribute1");
		this.attribute2 = rsQuery.getString("attribute2");
	}
	public String getChannelId() {
		return channelId;
	}
	public String getChannelCode() {
		return channelCode;
	}
	public String getChannelItemno() {
		return channelItemno;
	}
	public String getChannelItemname() {
		return channelItemname;
	}
	public String getIsinuse() {
		return isinuse;
	}
	public String getBankno() {
		return bankno;
	}
	public String getAttribute1() {
		return attribute1;
	}
	public String getAttribute2() {
		return attribute2;
	}

}
