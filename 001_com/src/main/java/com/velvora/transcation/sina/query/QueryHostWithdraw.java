/*
 * Queries a withdrawal's result and, on final success, debits the withdrawn amount from the user's
 * balance. It follows the deposit query's structure, but it negates the amount before applying it.
 */
package com.velvora.transcation.sina.query;

import com.velvora.account.AccountFactory;
import com.velvora.account.IBalance;
import com.velvora.account.common.ObjectConstants;
import com.velvora.message.sinapay.utils.SinaPayUtils;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.entity.TranscationQueryResult;
import com.velvora.transcation.utils.TranscationUtils;

import java.util.HashMap;

/**
 * 提现结果查询
 */
public class QueryHostWithdraw extends RealTimeTradeTranscation{
	@Override
	public void close()throws Exception{
		
		
	}
	@Override
	public void send(HashMap<String,Object> parameters) throws Exception{
		String channelId = String.valueOf(parameters.get("TRANSCHANNEL"));
		String serialNo = String.valueOf(parameters.get("SERIALNO"));
		String transCode = String.valueOf(parameters.get("TRANSTYPE"));
		String userAccountType = String.valueOf(parameters.get("USERACCOUNTTYPE"));
		String userId = String.valueOf(parameters.get("USERID"));
		String transName = TranscationUtils.getChannelItemName(channelId, "TransNameConfig", "WithDrawResultQuery");
		if(transName == null || "".equals(transName)){
			throw new Exception("找不到渠道[3010] 交易代码[WithDrawResultQuery]的交易接口名！");
		}
		this.sendMessage(transName,parameters);
		if(this.getTemplet().isSuccess()){
			String withdraw_list = (String)InterfaceHelper.getFieldValue(this.getReponseMessage(), "withdraw_list");
			TranscationQueryResult tqr = SinaPayUtils.getParseWithdrawList(withdraw_list);
			// PROCESSING marks the transaction processed for callers; statuses other than
			// PROCESSING and SUCCESS leave the balance unchanged.
			if("PROCESSING".equals(tqr.getRtnCode())){
				this.setProcessed(true);
			}else if("SUCCESS".equals(tqr.getRtnCode())){
				// 交易成功,更新账户
				IBalance iBalance = AccountFactory.getIBalance();
				iBalance.init(userId,userAccountType,transCode,serialNo);
				// Negating turns the reported amount into a debit: a withdrawal of 50.0 becomes a
				// change of -50.0, recorded under the serial-number remark.
				iBalance.modifyObjectBalance(ObjectConstants.ACCOUNT_TYPE_001,-1*tqr.getAmount(), "提现交易["+serialNo+"]");
				// The commit goes through the JBO helper held by the balance object that made the
				// change.
				iBalance.getJboHelper().commit(); 
			}
		}
		
	}

}
