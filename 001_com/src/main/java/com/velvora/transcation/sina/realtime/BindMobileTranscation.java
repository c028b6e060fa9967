/*
 * Binds the user's authentication info with the channel: it reads phoneauthflag from user_account
 * and, when it is "2", sends the unbind message first, then sends the bind message.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;

import java.util.HashMap;

/**
 * 新浪绑定认证信息交易
 * 1. 首先查询当前用户认证信息 PHONEAUTHFLAG  2 已绑定
 * 2. 如果是已经绑定,则先执行解绑认证信息,再绑定认证信息
 *   否则直接绑定认证信息
 */
public class BindMobileTranscation extends RealTimeTradeTranscation {
	
    /**
	 * 绑定手机号信息
	 */
	private String queryBindSql = "select phoneauthflag from user_account where userid=?";
	
	/**
	 * @param varMap
	 *            发送报文时所需要的值存放在hashMap 参数 key SERIALNO / TRANSTYPE / TRANSCHANNEL
	 * @throws Exception
	 */
	public void send(HashMap<String, Object> varMap) throws Exception {
		String userId=String.valueOf(varMap.get("USERID"));
		
		//查询是否绑定认证信息
		String phoneFlag=InterfaceHelper.getFirstStringValue(connection, this.queryBindSql, new Object[]{userId});
		
		String transName="";
		if("2".equals(phoneFlag)){//已经绑定了认证信息
			transName="新浪_解绑认证信息";
			//绑定之前先执行解绑操作
			sendMessage(transName, varMap);
			// sendMessage refreshes the templet, so this checks the unbind reply. On failure the
			// bind is never sent and the channel's feedback text goes into the exception.
			if(!getTemplet().isSuccess()){
				throw new Exception("解绑认证信息失败,失败原因["+getTemplet().getFeedBackMsg()+"]");
			}
		}
		//绑定认证信息
		transName="新浪_绑定认证信息";
		// Any flag other than "2" skips the unbind. The bind outcome is left in the templet for
		// the caller to read.
		sendMessage(transName, varMap);
	}

	@Override
	public void close() throws Exception {
		
	}

}
