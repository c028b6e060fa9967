/*
 * Queries a hosted trade and, once the trade is finished, moves its amount between the user's
 * account and a fixed custody account id. DIRECTION decides which side is the source and which the
 * target. PAY_FINISHED and WAIT_PAY only mark the transaction processed, and any other status
 * changes nothing. The move runs on a separate JBOHelper connection, committed on success and
 * closed in finally.
 */
package com.velvora.transcation.sina.query;

import com.velvora.account.AccountFactory;
import com.velvora.account.IBalance;
import com.velvora.account.common.ObjectConstants;
import com.velvora.are.ARE;
import com.velvora.message.sinapay.utils.SinaPayUtils;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.entity.TranscationQueryResult;
import com.velvora.transcation.utils.TranscationUtils;
import com.velvora.utils.jbo.JBOHelper;

import java.sql.Connection;
import java.util.HashMap;

public class QueryHostTrade extends RealTimeTradeTranscation {

	@Override
	public void send(HashMap<String, Object> parameters) throws Exception {
	    String channelId = String.valueOf(parameters.get("TRANSCHANNEL"));
    	String transName = TranscationUtils.getChannelItemName(channelId, "TransNameConfig", "HostTradeQuery");
    	if(transName == null || "".equals(transName)){
    		throw new Exception("找不到渠道["+channelId+"] 交易代码[HostTradeQuery]的交易接口名！");
    	}
    	String userId = String.valueOf(parameters.get("USERID"));
    	String userAccountType = String.valueOf(parameters.get("USERACCOUNTTYPE"));
		String transCode = String.valueOf(parameters.get("TRANSCODE"));
		String remark = String.valueOf(parameters.get("REMARK"));
		String transSerialno = String.valueOf(parameters.get("TRANSSERIALNO"));
		// 收付款方向（付款C  收款P）
		String direction = String.valueOf(parameters.get("DIRECTION"));
		this.sendMessage(transName, parameters);
		if(this.getTemplet().isSuccess()){
			String tradeList = (String)InterfaceHelper.getFieldValue(this.getReponseMessage(), "trade_list","");
			TranscationQueryResult rqr = SinaPayUtils.getParseHostTrade(tradeList); 
			if("PAY_FINISHED".equals(rqr.getRtnCode()) ||
					"WAIT_PAY".equals(rqr.getRtnCode())){
				this.setProcessed(true);
			}
			// 交易成功,更新账户
			else if("TRADE_FINISHED".equals(rqr.getRtnCode())){
				double amount = rqr.getAmount();
				Connection connection = null;
				JBOHelper jboHelper = null;
				try{
					// P收款（转入）C付款（转出）
					String sourceObjectId = "";
					String sourceObjectType = "";
					String targetObjectId = "";
					String targetObjectType = "";
					// Only an exact P makes the user the target, so money comes in; any other
					// value, including the text null from a missing key, makes the user the source
					// paying into the custody account.
					if("P".equals(direction)){
						targetObjectId = userId;
						targetObjectType = userAccountType;
						sourceObjectId = "新浪托管账户";
						sourceObjectType = ObjectConstants.OBJECT_TYPE_004;
					}else{
						sourceObjectId = userId;
						sourceObjectType = userAccountType;
						targetObjectId = "新浪托管账户";
						targetObjectType = ObjectConstants.OBJECT_TYPE_004; 
					}
					// The helper is built from the dbName property and handed to the balance
					// object, so the move runs on the connection committed below.
					jboHelper = new JBOHelper(ARE.getProperty("dbName"));
					connection = jboHelper.getConnection();
					IBalance iBalance = AccountFactory.getIBalance();
					iBalance.init(sourceObjectId, sourceObjectType, transCode, transSerialno,jboHelper);
					// Both sides use the same account type constant, and the amount is the one
					// parsed from the trade list.
					iBalance.moveObjectBalance(ObjectConstants.ACCOUNT_TYPE_001,targetObjectId, targetObjectType,ObjectConstants.ACCOUNT_TYPE_001, amount, remark);
					connection.commit();
				}finally{
					if(connection != null){
						connection.close();
					}
					// The close runs only when a connection was obtained, so a failure in the
					// JBOHelper constructor skips it.
					jboHelper = null;
				}
			}
		}
		
	}

	@Override
	public void close() throws Exception{
		

	}
}
