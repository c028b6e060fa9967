/*
 * Sends a channel 3010 escrow payment and mirrors a finished one in the local ledger. A successful
 * reply is read by trade_status: WAIT_PAY or PAY_FINISHED only marks the transaction processed,
 * while TRADE_FINISHED moves the amount from the escrow object's available account to the user's
 * available account and commits. Any other status, or a failed reply, changes nothing here.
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
 * 新浪支付托管代付交易
 * 流程：根据返回的交易状态字段trade_status处理代付结果
 *    交易完成时将托管账户的钱转入会员账户
 */
public class HostPayTranscation extends RealTimeTradeTranscation {

    @Override
    public void close() throws Exception {

    }

    @Override
    public void send(HashMap<String, Object> varMap) throws Exception {

        String transName = TranscationUtils.getChannelItemName("3010","TransNameConfig","HostPay");
        if(transName==null||"".equals(transName)) {
            throw new Exception("找不到渠道[3010] 交易代码[HostPay]的交易接口名！");
        }

        // String.valueOf turns a missing key into the text null, so a missing USERACCOUNTTYPE
        // credits an account whose object type is null, as the demo tests read it.
        String userId=String.valueOf(varMap.get("USERID"));      //会员编号

        String userAccountType=String.valueOf(varMap.get("USERACCOUNTTYPE"));      //会员账户类型

        String transCode=String.valueOf(varMap.get("TRANSCODE"));      //交易代码

        String remark=String.valueOf(varMap.get("REMARK"));      //备注

        String transSerialno=String.valueOf(varMap.get("TRANSSERIALNO"));      //流水号

        // A missing or non-numeric AMOUNT throws NumberFormatException before anything is sent.
        double amount  = Double.parseDouble(String.valueOf(varMap.get("AMOUNT"))); //转账金额

        sendMessage(transName, varMap);

        //发送成功
        if(getTemplet().isSuccess()) {
            String pay_status=(String) InterfaceHelper.getFieldValue(getReponseMessage(), "trade_status", "");

            //返回WAIT_PAY或者PAY_FINISHED时
            if("WAIT_PAY".equals(pay_status)||"PAY_FINISHED".equals(pay_status)) {
                //设置交易处理标志
                this.setProcessed(true);
            }
            //如果表示当前交易状态已经完成
            else if("TRADE_FINISHED".equals(pay_status)) {
            	JBOHelper jboHelper=null;
            	Connection connection = null;
                try{
                    // The ledger move runs on a fresh helper and is committed here; the finally
                    // block closes the connection even when the move throws.
                    jboHelper = new JBOHelper(ARE.getProperty("dbName"));
                    connection = jboHelper.getConnection();

                    IBalance iBalance= AccountFactory.getIBalance();
                    // The transaction code and serial number go into both balance log rows.
                    iBalance.init("新浪托管账户", ObjectConstants.OBJECT_TYPE_004, transCode,
                            transSerialno,jboHelper);

                    //金额从新浪中间账户转移到会员账户
                    iBalance.moveObjectBalance(ObjectConstants.ACCOUNT_TYPE_001,
                    		userId,userAccountType,ObjectConstants.ACCOUNT_TYPE_001,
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
