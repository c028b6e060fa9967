/*
 * Completes a card binding that the card-binding transaction left pending. It refuses users who
 * already hold a bound card, then fetches the ticket stored for this serial number under code 1070
 * with status 01. It adds the ticket to the message variables and sends the channel message
 * resolved from TransNameConfig. On success it marks the pending row 02 and stores the returned
 * card_id on the account_info row named by RELAACCOUNT, committing both on a separate connection.
 * Request, response, templet and log id are copied from the sender in both outcomes.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * 新浪支付卡绑定提前交易
 * 交易代码 1070
 *
 */
public class BindCardAdvance extends RealTimeTradeTranscation {
   
	
	/**
	 * 绑卡提前交易中间表
	 */
	private String checkAccountInfoSql = "select * from transcation_advance_log where serialno=? and transtype=? and status=?";
	
	/**
	 * 账户信息中间表
	 */
	private String accountInfoSql = "select count(*) from account_info where userid=? and status=?";
	
	/**
	 * 查询提前交易中间表的流水TICKET信息
	 */
	private String getAdvanceTicket = "select ticket from transcation_advance_log where serialno=? and transtype=? and status=?";
	
	/**
	 * 更新绑卡提前交易中间表信息
	 */
	private String updateAdvanceSql= InterfaceHelper.getUpdateSql("transcation_advance_log", 
			new String[]{"status","transDate","transTime"}, 
			new String[]{"serialno"});
	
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
			// String.valueOf turns a missing key into the text "null", so an absent value reaches
			// the queries and the message as that string instead of failing here.
			String channelId = String.valueOf(varMap.get("TRANSCHANNEL"));
            String transCode = String.valueOf(varMap.get("TRANSTYPE"));
            
            String userId=String.valueOf(varMap.get("USERID"));  //会员编号
            
            String serialNo=String.valueOf(varMap.get("SERIALNO"));
            
            String cardSerialNo = String.valueOf(varMap.get("RELAACCOUNT"));
            
            //判断当前用户是否已经有绑定卡
            int iCnt=InterfaceHelper.getFirstIntValue(connection, this.accountInfoSql, new Object[]{userId,"2"});
            // Any account_info row of this user with status "2" refuses the advance step,
            // so the card must be unbound before a new one is confirmed.
            if(iCnt>0){
            	throw new Exception("当前用户已经存在绑定卡,需要首先执行解绑操作!");
            }
            
            // Only a row still in status 01 for this serial number and code 1070 yields a ticket.
            // Once this step succeeds the row becomes 02, so a repeated call fails at the check
            // below.
            String ticket=InterfaceHelper.getFirstStringValue(connection, this.getAdvanceTicket, new Object[]{serialNo,"1070","01"});
            
            //如果不存在提前交易,则抛出异常
            if(ticket==null || "".equals(ticket)){
            	throw new Exception("TICKET存在或者已失效！");
            }
            
            //根据渠道和交易代码获取交易接口名称
            String transName = TranscationUtils.getChannelItemName(channelId,
                    "TransNameConfig", transCode);
            if (transName == null || "".equals(transName)) {
                throw new Exception("找不到渠道[" + channelId + "] 交易代码[" + transCode
                        + "]的交易接口名！");
            }
            // The ticket goes into the same map that SendFactory builds the outgoing message from.
            varMap.put("TICKET", ticket);//新浪提前交易生成的Ticket
            //发送报文
            SendFactory sendf = new SendFactory(transName, varMap, connection);
            sendf.sendMessage();
            
            //如果调用新浪接口绑卡成功
			if (sendf.getTemplet().isSuccess()) {
				
				// card_id defaults to "" when the response lacks it, and that empty value is then
				// written as channelCardId.
				String card_id = (String) InterfaceHelper.getFieldValue(sendf.getResponseMessage(), "card_id", "");
				
				// Both updates run on this separately obtained connection and are committed
				// together on it, apart from the connection used for sending. psInsert runs the
				// advance-log update here, not an insert.
				cInsert = InterfaceHelper.getDBConnection();
				psInsert = cInsert.prepareStatement(this.updateAdvanceSql);
				psUpdate = cInsert.prepareStatement(this.updateAccountInfo);
                
                //更新提前交易状态为成功
                InterfaceHelper.setPreparedStatement(psInsert, new Object[]{"02",InterfaceHelper.getToday("/"),InterfaceHelper.getNow(":"),serialNo});
                psInsert.executeUpdate();
                
                //更新账户的绑卡编号
                psUpdate.setString(1, card_id);
                psUpdate.setString(2, cardSerialNo);
                
                psUpdate.executeUpdate();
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
			// Each resource is null-checked because an exception may come before it was created,
			// and statements are closed before their connection.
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
