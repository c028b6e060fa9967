/*
 * Collects a hosted payment. It sends the message named for channel 3010 and code HostCollect,
 * then acts on trade_status from the response. WAIT_PAY or PAY_FINISHED only marks the transaction
 * processed. TRADE_FINISHED moves the amount from the user's 001 account to the 001 account of
 * object type 004 under a new JBOHelper and commits it. Any other status, or a failed send,
 * changes nothing here.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.account.AccountFactory;
import com.velvora.account.IBalance;
import com.velvora.account.common.ObjectConstants;
import com.velvora.are.ARE;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;
import com.velvora.utils.jbo.JBOHelper;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 新浪支付受托支付扣款交易
 * 流程：根据返回的交易状态字段trade_status处理扣款结果
 *    当新浪账户扣款成功的时候将托管账户的钱转入我方的中间账户
 */
public class HostCollectTranscation extends RealTimeTradeTranscation {

    @Override
    public void close() throws Exception {

    }

    @Override
    public void send(HashMap<String, Object> varMap) throws Exception {

        // The name lookup comes first, so a missing configuration fails before any variables are
        // read.
        String transName = TranscationUtils.getChannelItemName("3010","TransNameConfig","HostCollect");
        if(transName==null||"".equals(transName)) {
            throw new Exception("找不到渠道[3010] 交易代码[HostCollect]的交易接口名！");
        }

        String userId=String.valueOf(varMap.get("USERID"));      //会员编号

        String userAccountType=String.valueOf(varMap.get("USERACCOUNTTYPE"));      //会员账户类型

        String transCode=String.valueOf(varMap.get("TRANSCODE"));      //交易代码

        String remark=String.valueOf(varMap.get("REMARK"));      //备注

        String transSerialno=String.valueOf(varMap.get("TRANSSERIALNO"));      //流水号

        // AMOUNT is parsed before the send, so a missing or non-numeric value throws before the
        // message goes out.
        double amount  = Double.parseDouble(String.valueOf(varMap.get("AMOUNT"))); //转账金额


        sendMessage(transName, varMap);

        //发送成功
        if(getTemplet().isSuccess()) {
            // This is read from the response. A missing field gives "", which matches no branch.
            String pay_status=(String) InterfaceHelper.getFieldValue(getReponseMessage(), "trade_status", "");

            //返回WAIT_PAY或者PAY_FINISHED时
            if("WAIT_PAY".equals(pay_status)||"PAY_FINISHED".equals(pay_status)) {
                //设置交易处理标志
                this.setProcessed(true);
            }
            //如果表示当前交易状态已经完成
            else if("TRADE_FINISHED".equals(pay_status)) {
            	
            	JBOHelper jboHelper=null;
            	// This local variable hides the inherited connection inside this block, so the
            	// commit applies to the connection obtained from the JBOHelper that is given to
            	// iBalance.init.
            	Connection connection = null;
            	
                try{
                    jboHelper = new JBOHelper(ARE.getProperty("dbName"));
                    connection = jboHelper.getConnection();

                    //如果交易完成
                    IBalance iBalance= AccountFactory.getIBalance();
                    // If init or the move throws, the commit is skipped and the finally block
                    // still closes the connection.
                    iBalance.init(userId, userAccountType, transCode,
                            transSerialno,jboHelper);

                    //金额从新浪支付转移到新浪中间账户
                    iBalance.moveObjectBalance(ObjectConstants.ACCOUNT_TYPE_001,
                    		"新浪托管账户",ObjectConstants.OBJECT_TYPE_004,ObjectConstants.ACCOUNT_TYPE_001,
                    		amount,remark);
                    
                    connection.commit();
                }
                finally{
                    if(connection!=null)
                        connection.close();
                    jboHelper = null;
                }
            }
        }
    }
}
