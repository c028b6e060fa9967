/*
 * Sends a payment-result query on the channel named by the TRANSCHANNEL parameter, and marks the
 * transaction processed when the response says the payment is still in progress.
 */
package com.velvora.transcation.sina.query;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.util.HashMap;

/**
 * 交易查询
 */
public class PayResultQuery extends RealTimeTradeTranscation{

	@Override
	public void close()throws Exception {
		
		
	}
	
	@Override
	public void send(HashMap<String,Object> parameters) throws Exception{
		String channelId = String.valueOf(parameters.get("TRANSCHANNEL"));
		String transName = TranscationUtils.getChannelItemName(channelId, "TransNameConfig", "PayResultQuery");
		if(transName == null || "".equals(transName)){
			throw new Exception("找不到渠道["+channelId+"] 交易代码[PayResultQuery]的交易接口名！");
		}
		this.sendMessage(transName, parameters);
		// pay_status is given an empty-string default here, so only an explicit PROCESSING sets
		// the processed flag that callers test.
		String result = (String)InterfaceHelper.getFieldValue(this.getReponseMessage(), "pay_status", "");
		if("SUCCESS".equals(result)){
			result = "0000";
		}else if("PROCESSING".equals(result)){
			this.setProcessed(true);
		}
		
	}

}
