/*
 * Freezes funds for a user. It sends the channel freeze message resolved from TransNameConfig, and
 * only when that succeeds does it write a freeze_log row keyed by the message log id with status
 * 01. It also freezes the same amount on the user's object balance through ObjectBalanceUtils.
 * Request, response, templet and log id are copied from the sender in both outcomes.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.account.common.ObjectBalanceUtils;
import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/** 新浪冻结资金 */
public class FreezeBalance extends RealTimeTradeTranscation {
    //插入冻结表所需要的SQL
    private String insertSql = InterfaceHelper.getInsertSql("freeze_log",
            new String[]{"freezeNo","objectId","objectType","freezeDate","freezeTime",
                          "freezeAmount","freezeRemark","relativeSerialNo","status"});
	
	public void send(HashMap<String, Object> varMap) throws Exception {
		PreparedStatement psInsert = null;
		Connection cInsert = null;
		try{
            //渠道和交易代码
            String channelId = String.valueOf(varMap.get("TRANSCHANNEL"));
            String transCode = String.valueOf(varMap.get("TRANSTYPE"));
            
            String userId     = String.valueOf(varMap.get("USERID"));              //会员编号
            String relativeSerialNo = String.valueOf(varMap.get("SERIALNO"));                 //交易流水
            String userAccountType  = String.valueOf(varMap.get("USERACCOUNTTYPE")); //账户类型
            // AMOUNT is parsed before anything is sent, so a missing value (which becomes "null")
            // or non-numeric text throws and no message goes out.
            double amount  = Double.parseDouble(String.valueOf(varMap.get("AMOUNT"))); //冻结资金交易 冻结金额
           
            //根据渠道和交易代码获取交易接口名称
            String transName = TranscationUtils.getChannelItemName(channelId,"TransNameConfig",transCode);
            if(transName==null||"".equals(transName)) {
                throw new Exception("找不到渠道["+channelId+"] 交易代码["+transCode+"]的交易接口名！");
            }
            
            //发送报文
            SendFactory sendf = new SendFactory(transName,varMap,connection);
            sendf.sendMessage();
            
            //插入冻结日志表
            if(sendf.getTemplet().isSuccess()) {
            	cInsert = InterfaceHelper.getDBConnection();
            	psInsert = cInsert.prepareStatement(this.insertSql);
            	
            	String logId = sendf.getTemplet().getLogId();
            	
            	// Values follow the column list. Because the remark concatenates a double, an
            	// amount of 500 gives "资金冻结[500.0]".
            	InterfaceHelper.setPreparedStatement(psInsert, 
            			new Object[]{logId,userId,userAccountType,InterfaceHelper.getToday("/"),
            			InterfaceHelper.getNow(":"),amount,"资金冻结["+amount+"]",relativeSerialNo,"01"});
            	//冻结会员账户金额
                ObjectBalanceUtils.freezeObjectBalance(userId, userAccountType, amount, "关联流水号["+relativeSerialNo+"]资金冻结["+amount+"]");
            	
            	psInsert.executeUpdate();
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
			if(psInsert!=null)
				psInsert.close();
			if(cInsert!=null)
				cInsert.close();
		}
	}
	public void close() throws Exception {

	}
}
