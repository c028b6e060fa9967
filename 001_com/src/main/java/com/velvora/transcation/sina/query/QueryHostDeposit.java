/*
 * Queries a deposit's result and, when the reported status is final success, credits the deposited
 * amount to the user's balance. The parameters supply the channel, serial number, transaction
 * type, account type and user id. A PROCESSING status only marks the transaction processed, and
 * other statuses leave balances untouched.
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
 * 充值结果查询
 */
public class QueryHostDeposit extends RealTimeTradeTranscation{
	@Override
	public void close()throws Exception{
		
		
	}
	@Override
	public void send(HashMap<String,Object> parameters) throws Exception{
		String channelId = String.valueOf(parameters.get("TRANSCHANNEL"));
		// These use String.valueOf, so an absent key becomes the text null rather than a null
		// reference.
		String serialNo = String.valueOf(parameters.get("SERIALNO"));
		String transCode = String.valueOf(parameters.get("TRANSTYPE"));
		String userAccountType = String.valueOf(parameters.get("USERACCOUNTTYPE"));
		String userId = String.valueOf(parameters.get("USERID"));
		String transName = TranscationUtils.getChannelItemName(channelId, "TransNameConfig", "DepositResultQuery");
		if(transName == null || "".equals(transName)){
			throw new Exception("找不到渠道["+channelId+"] 交易代码[DepositResultQuery]的交易接口名！");
		}
		this.sendMessage(transName,parameters);
		if(this.getTemplet().isSuccess()){
			String deposit_list = (String)InterfaceHelper.getFieldValue(this.getReponseMessage(), "deposit_list");
			// An empty or missing list ends the method before parsing, with neither the processed
			// flag set nor any balance changed.
			if(deposit_list == null || "".equals(deposit_list)){
				return;
			}
			TranscationQueryResult tqr = SinaPayUtils.getParseDepositList(deposit_list);
			if("PROCESSING".equals(tqr.getRtnCode())){
				this.setProcessed(true);
			}else if("SUCCESS".equals(tqr.getRtnCode())){
				IBalance iBalance = AccountFactory.getIBalance();
				// The balance object is bound to the user, account type, transaction type and
				// serial number before the credit, and its JBO helper commits the change.
				iBalance.init(userId, userAccountType,transCode,serialNo);
				iBalance.modifyObjectBalance(ObjectConstants.ACCOUNT_TYPE_001, tqr.getAmount()
						, "充值交易["+serialNo+"]");
				iBalance.getJboHelper().commit();
			}
		}
		
	}
}
