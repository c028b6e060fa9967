/*
 * Starts a card binding with the payment channel. After refusing users who already have a bound
 * card (account_info status 2), it loads the account row in status 1 named by RELAACCOUNT and
 * copies its phone, account, location and bank fields into the message variables. It then sends
 * the channel message from TransNameConfig. On success a returned ticket is recorded in
 * transcation_advance_log as a 1070 entry in status 01, which the advance step later looks up by
 * the same serial number, and the returned card_id is written to the account row. Request,
 * response, templet and log id are copied from the sender in both outcomes.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

/**
 * 新浪支付卡绑定交易
 */
public class BindCardTranscation extends RealTimeTradeTranscation {
   
	
	/**
	 * 判断当前用户是否已经绑卡
	 */
	private String checkAccountInfoSql = "select count(*) from account_info where userid=? and status=?";
	
	/**
	 * 查询账户表信息
	 */
	private String accountInfoSql = "select * from account_info where serialno=? and status=?";
	
	/**
	 * 插入新浪绑卡提前交易中间表
	 */
	private String insertAdvanceSql = InterfaceHelper.getInsertSql("transcation_advance_log", 
			new String[]{"serialno","transType","inputdate","inputtime","status","ticket"});
	
	/**
	 * 绑卡信息同步到会员管理
	 */
	private String updateAccountInfo= InterfaceHelper.getUpdateSql("account_info", 
			new String[]{"channelCardId"}, 
			new String[]{"serialno"});
	
	/**
	 * @param varMap
	 *            发送报文时所需要的值存放在hashMap 参数 key SERIALNO / TRANSTYPE / TRANSCHANNEL
	 * @throws Exception
	 */
	public void send(HashMap<String, Object> varMap) throws Exception {
		PreparedStatement psInsert = null;//提前交易中间表
		PreparedStatement psUpdate = null;//账户信息表
		Connection cInsert = null;
		try{
			
			String channelId = String.valueOf(varMap.get("TRANSCHANNEL"));
            String transCode = String.valueOf(varMap.get("TRANSTYPE"));
            
            String userId=String.valueOf(varMap.get("USERID"));  //会员编号
            String serialNo=String.valueOf(varMap.get("SERIALNO"));  //交易流水号
            String relaAccountNo = String.valueOf(varMap.get("RELAACCOUNT"));//账户Serialno
            
            // The ticket stays "" unless the success branch reads one from the response.
            String ticket  = "";
            //判断当前用户是否已经有绑定卡
            int iCnt=InterfaceHelper.getFirstIntValue(connection, this.checkAccountInfoSql, new Object[]{userId,"2"});
            if(iCnt>0){
            	throw new Exception("当前用户已经存在绑定卡,需要首先执行解绑操作!");
            }
            // The row is read with upper-case column keys and must still be in status 1; status 2
            // is the bound state rejected above.
            Map<String, Object> accountMap=InterfaceHelper.getValueMap(connection, this.accountInfoSql, new Object[]{relaAccountNo,"1"});
            
            //重新赋值交易参数
            varMap.put("PHONENO", accountMap.get("PHONENO"));
            varMap.put("ACCOUNT_NO", accountMap.get("ACCOUNTNO"));
            varMap.put("ACCOUNT_NAME", accountMap.get("ACCOUNTNAME"));
            varMap.put("ACCOUNT_TYPE", accountMap.get("USERACCOUNTTYPE"));
            varMap.put("PROVINCE", accountMap.get("PROVINCE"));
            varMap.put("CITY", accountMap.get("CITY"));
            varMap.put("BANK_CODE", accountMap.get("ACCOUNTBELONG"));
            
            //根据渠道和交易代码获取交易接口名称
            String transName = TranscationUtils.getChannelItemName(channelId,
                    "TransNameConfig", transCode);
            if (transName == null || "".equals(transName)) {
                throw new Exception("找不到渠道[" + channelId + "] 交易代码[" + transCode
                        + "]的交易接口名！");
            }
            
            //发送报文
            SendFactory sendf = new SendFactory(transName, varMap, connection);
            sendf.sendMessage();
            
            //如果调用新浪接口绑卡成功
			if (sendf.getTemplet().isSuccess()) {
				String is_verified=(String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "is_verified", "N");
				// An empty or missing ticket means no advance row is written, so a later 1070 call
				// for this serial number finds nothing and fails.
				ticket=(String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "ticket", "");
				String card_id=(String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "card_id", "");
				
				cInsert = InterfaceHelper.getDBConnection();
				psInsert = cInsert.prepareStatement(this.insertAdvanceSql);
				psUpdate = cInsert.prepareStatement(this.updateAccountInfo);
				
				//返回ticket时插入一条提前交易(由绑卡推进交易1070按此交易代码查找)
				if(!InterfaceHelper.isEmpty(ticket)) {
	                // Values are the serial number, code 1070, today with "/", now with ":",
	                // status 01 and the ticket. These are the same serial number, 1070 and 01 that
	                // the advance transaction queries for.
	                InterfaceHelper.setPreparedStatement(psInsert, new Object[]{serialNo,"1070",InterfaceHelper.getToday("/"),InterfaceHelper.getNow(":"),"01",ticket});
	                psInsert.executeUpdate();     
				}
				
				//更新账户的绑卡编号
                psUpdate.setString(1, card_id);
                psUpdate.setString(2, (String) accountMap.get("SERIALNO"));
                
                psUpdate.executeUpdate();
                // The optional insert and the account update are committed together on the
                // separate connection.
                cInsert.commit();
            }

            //设置RequestMessage和ResponseMessage
            setRequestMessage(sendf.getRequestMessage());
            setReponseMessage(sendf.getResponseMessage());
          
            setTemplet(sendf.getTemplet());

            //把Log返回
            setLogId(sendf.getTemplet().getLogId());		
		}
		finally{
			// Resources are null-checked because failures before the success branch leave them
			// unset.
			if(psUpdate!=null)
				psUpdate.close();
			if(psInsert!=null)
				psInsert.close();
			if(cInsert!=null)
				cInsert.close();
		}
	}

	@Override
	public void close() throws Exception {
		
	}

}
