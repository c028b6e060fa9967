/*
 * Resolves the interface name configured for BalanceQuery on channel 3010 and sends the parameters
 * under that name; close releases nothing.
 */
package com.velvora.transcation.sina.query;

import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.util.HashMap;

/**
 * 余额查询
 */
public class BalanceQuery extends RealTimeTradeTranscation {
	public void close()throws Exception{
		
	}
	@Override
	public void send(HashMap<String,Object> parameters) throws Exception{
		String transName = TranscationUtils.getChannelItemName("3010", "TransNameConfig", "BalanceQuery");
		// A missing or empty configured name aborts before anything is sent.
		if(transName == null || "".equals(transName)){
			throw new Exception("找不到渠道[3010] 交易代码[BalanceQuery]的交易接口名！");
		}
		sendMessage(transName, parameters);
	}
	

}
