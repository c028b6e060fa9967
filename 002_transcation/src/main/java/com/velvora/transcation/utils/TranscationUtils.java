/*
 * Static lookups into per-channel code tables, each fetched from TransChannelConfig by channel id
 * and table type. Each method rejects a null or empty key, fetches the table, then scans its items
 * in turn for the first one whose bank number or item number equals the key, and returns one field
 * of that item. Bad input, a missing table and a missing entry all yield an empty string rather
 * than null, so callers cannot tell these cases apart.
 */
package com.velvora.transcation.utils;

import com.velvora.transcation.channel.ChannelCodes;
import com.velvora.transcation.channel.ChannelItem;
import com.velvora.transcation.channel.TransChannelConfig;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @category 交易通用工具
 *
 */
public class TranscationUtils {

	/**
	 * 根据总行行号获取渠道行号
	 * 
	 * @param channelId  渠道
	 * @param bankNo  总行行号
	 * @return 渠道行号，未找到时为空串
	 */
	public static String getChannelBankNo(String channelId,String bankNo) {

		// Checked before the table lookup so an empty bank number never reaches the config.
		if(bankNo == null || "".equals(bankNo)){
			return  "";
		}
		String sReturn = "";
		// Uses the fixed "BankNo" table, so this gives the same result as getChannelItemWithBankNo
		// called with that type.
		ChannelCodes codes = TransChannelConfig.getChannelCode(channelId, "BankNo");
		if(codes == null){
			return "";
		}
		HashMap<String, ChannelItem> items = codes.getChannelItems();
		// Keys are read only to fetch the values, and matching uses the item's bank number, not
		// the map key. HashMap order is unspecified, so if two items share a bank number either
		// one may be returned.
		Iterator i = items.keySet().iterator();
        while (i.hasNext()) {
        	String key = (String)i.next();
        	ChannelItem item = items.get(key);
        	// Calling equals on the argument means an item whose bank number is null simply does
        	// not match.
        	if(bankNo.equals(item.getBankno())){
        		sReturn = item.getChannelItemno();
        		break;
        	}
        }
		
		return sReturn;
		
	}
	/**
	 * 根据总行行号、交易账户类型获取渠道行号
	 * 
	 * @param channelId  渠道
	 * @param bankNo  总行行号
	 * @param accoutType  交易账户类型
	 * @return 渠道行号，未找到时为空串
	 */
	public static String getBankNoWithAccType(String channelId,String bankNo,String accoutType) {

		if(bankNo == null || "".equals(bankNo)){
			return  "";
		}
		String codeNo = "BankNo";
		// Only the exact code "002" switches to the "EntBankNo" table, and any other type, null
		// included, uses "BankNo".
		if("002".equals(accoutType)){//若为企业账户则获取额外的行号
			codeNo = "EntBankNo";
		}
		// A bank number absent from "EntBankNo" gives an empty string here, with no second try
		// against "BankNo".
		return getChannelItemWithBankNo(channelId, codeNo, bankNo);
		
	}
	
	/** 获取配置信息中,行号为bankNo的配置
	 * @param channelId  渠道
	 * @param codeno  配置类型
	 * @param bankNo  总行行号
	 * @return 配置项代码，未找到时为空串
	 */
	public static String getChannelItemWithBankNo(String channelId,String codeno,String bankNo){
		if(codeno == null || "".equals(codeno)){
			return  "";
		}
		if(bankNo == null || "".equals(bankNo)){
			return  "";
		}
		String sReturn = "";
		ChannelCodes codes = TransChannelConfig.getChannelCode(channelId, codeno);
		if(codes == null){
			return "";
		}
		HashMap<String, ChannelItem> items = codes.getChannelItems();
		Iterator i = items.keySet().iterator();
        while (i.hasNext()) {
        	String key = (String)i.next();
        	ChannelItem item = items.get(key);
        	if(bankNo.equals(item.getBankno())){
        		sReturn = item.getChannelItemno();
        		break;
        	}
        }
		
		return sReturn;
	}
	
	/** 获取配置的名称信息
	 * @param channelId  渠道
	 * @param codeno  配置类型
	 * @param itemNo  配置项代码
	 * @return 配置项名称，未找到时为空串
	 */
	public static String getChannelItemName(String channelId,String codeno,String itemNo){
		if(codeno == null || "".equals(codeno)){
			return  "";
		}
		if(itemNo == null || "".equals(itemNo)){
			return  "";
		}
		String sReturn = "";
		ChannelCodes codes = TransChannelConfig.getChannelCode(channelId, codeno);
		if(codes == null){
			return "";
		}
		HashMap<String, ChannelItem> items = codes.getChannelItems();
		Iterator i = items.keySet().iterator();
        while (i.hasNext()) {
        	String key = (String)i.next();
        	ChannelItem item = items.get(key);
			// Searches in the reverse direction from the bank-number lookups: it matches on the
			// item number and returns that item's name.
			if(itemNo.equals(item.getChannelItemno())){
        		sReturn = item.getChannelItemname();
        		break;
        	}
        }
		return sReturn;
	}
	
	/** 获取配置的Attribute1 信息
	 * @param channelId  渠道
	 * @param codeno  配置类型
	 * @param itemNo  配置项代码
	 * @return 配置项的Attribute1，未找到时为空串
	 */
	public static String getChannelAttribute1(String channelId,String codeno,String itemNo){
		if(codeno == null || "".equals(codeno)){
			return  "";
		}
		if(itemNo == null || "".equals(itemNo)){
			return  "";
		}
		String sReturn = "";
		ChannelCodes codes = TransChannelConfig.getChannelCode(channelId, codeno);
		if(codes == null){
			return "";
		}
		HashMap<String, ChannelItem> items = codes.getChannelItems();
		Iterator i = items.keySet().iterator();
        while (i.hasNext()) {
        	String key = (String)i.next();
        	ChannelItem item = items.get(key);
			if(itemNo.equals(item.getChannelItemno())){
        		// Same item-number search as getChannelItemName, but it returns the item's
        		// Attribute1 value as the item holds it.
        		sReturn = item.getAttribute1();
        		break;
        	}
        }
		return sReturn;
	}
	
	
}
