/*
 * Handles a recharge callback. It finds the transaction_record row whose translogid equals
 * outer_trade_no, whose status is 03 or 01 and whose date and time are later than thirty minutes
 * ago. It then sends the ChargeCallBack message resolved for that row's channel. On success it
 * recomputes the user's balance through IBalance and sets the row to status 10 with the update
 * time, that balance and the request's deposit_amount. addDateFormat supplies the cutoff time.
 */
package com.velvora.transcation.sina.realtime;

import com.velvora.account.AccountFactory;
import com.velvora.account.IBalance;
import com.velvora.account.common.ObjectConstants;
import com.velvora.are.util.StringFunction;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 新浪支付充值回调 交易流水金额同步
 */
public class ChargeCallBackTranscation extends RealTimeTradeTranscation {
	
	/**
	 * The time check compares text, so it orders correctly only when stored dates and times use
	 * the same zero-padded "yyyy/MM/dd HH:mm:ss" layout as the cutoff.
	 */
	String querySql = "select * from transaction_record where translogid=? and status in (?,?) and TransDate||' '||TransTime >?";
	
	String updateSql = "update transaction_record set status=?,updatetime=?,balance=?,actualAmount=? where serialno=?";
	/**
	 * @param varMap
	 *            发送报文时所需要的值存放在hashMap 参数 key SERIALNO / TRANSTYPE / TRANSCHANNEL
	 * @throws Exception
	 */
	public void send(HashMap<String, Object> varMap) throws Exception {
				
		PreparedStatement psQuery = null;
		PreparedStatement psUpdate = null;
		
		try{
			String logId = (String)varMap.get("outer_trade_no");
			
			String channelId = "";
			String userId = "";
			String userAccountType = "";
			String serialNo = "";
			String transCode = "";
			
			Date d = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			//当前时间往前30分钟
			String time = addDateFormat(sdf1.format(d), 1, -30, "yyyy/MM/dd HH:mm:ss");
			
			psQuery = connection.prepareStatement(querySql);
			psQuery.setString(1, logId);
			psQuery.setString(2, "03");
			psQuery.setString(3, "01");
			psQuery.setString(4, time);
			ResultSet rsQuery = psQuery.executeQuery();
			// With no match no message is sent; with several, only the first row returned is used.
			if(!rsQuery.next()){
				throw new Exception("找不到相关记录！");
			}
			channelId = rsQuery.getString("TRANSCHANNEL");
			userId = rsQuery.getString("userId");
			userAccountType = rsQuery.getString("userAccountType");
			serialNo = rsQuery.getString("serialNo");
			transCode = rsQuery.getString("transtype");
			rsQuery.close();

            //根据渠道和交易代码获取交易接口名称
            String transName = TranscationUtils.getChannelItemName(channelId,
                    "TransNameConfig", "ChargeCallBack");
            if (transName == null || "".equals(transName)) {
                throw new Exception("找不到渠道[" + channelId + "] 交易代码[ChargeCallBack]的交易接口名！");
            }
            
            // sendMessage stores the request, response and templet that the code below reads back.
            this.sendMessage(transName, varMap);
            
            //如果调用新浪接口充值成功
			if (getTemplet().isSuccess()) {
				
				//新浪充值成功,需要组装交易后金额
				double b = 0;//余额
				IBalance iBalance = AccountFactory.getIBalance();
				//如果异常，这里会将异常抛出
				iBalance.init(userId, userAccountType, transCode, serialNo, jboHelper);
				HashMap<String, Double> balances = iBalance.getObjectBalanceMap();
				if(balances.containsKey(ObjectConstants.ACCOUNT_TYPE_001)) {
					b += balances.get(ObjectConstants.ACCOUNT_TYPE_001).doubleValue();
				}
				if(balances.containsKey(ObjectConstants.ACCOUNT_TYPE_002)) {
					b += balances.get(ObjectConstants.ACCOUNT_TYPE_002).doubleValue();
				}
				
				// The amount is read from the request message, not the response. A missing field
				// gives 0.0, and non-numeric text throws NumberFormatException before the update.
				double amount = Double.parseDouble((String) InterfaceHelper.getFieldValue(getRequestMessage(), "deposit_amount", "0"));
				
				psUpdate = connection.prepareStatement(updateSql);
				
				// Placeholders are, in order: status 10, the update timestamp, the
				// post-transaction balance, the actual amount and the serialno key.
				psUpdate.setString(1,  "10");
				psUpdate.setString(2,  StringFunction.getToday("") + " " + StringFunction.getNow());
				psUpdate.setDouble(3, b);//交易后余额
				psUpdate.setDouble(4, amount);
				psUpdate.setString(5, serialNo);
				
				psUpdate.executeUpdate();
            }
		}
		finally{
			if(psQuery!=null)
				psQuery.close();
			if(psUpdate!=null)
				psUpdate.close();
		}
	}

	/**
	 * Shifts a "yyyy/MM/dd HH:mm:ss" time by x units and formats it with fmt. ft 1 means minutes,
	 * 2 hours, 3 days, 4 months, and any other value years.
	 */
	static public String addDateFormat(String day, int ft, int x, String fmt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat(fmt);

		int caft = 0;
		if (ft == 1) {
			caft = Calendar.MINUTE;
		} else if (ft == 2) {
			caft = Calendar.HOUR;
		} else if (ft == 3) {
			caft = Calendar.DATE;
		} else if (ft == 4) {
			caft = Calendar.MONTH;
		} else {
			caft = Calendar.YEAR;
		}

		// Dashes become slashes, so dash-separated input still matches the fixed parse pattern;
		// only the output uses fmt.
		day = day.replaceAll("-", "/");

		Date date = null;
		try {
			date = format.parse(day);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Input that cannot be parsed has its stack trace printed and yields "" instead of an
		// exception.
		if (date == null)
			return "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(caft, x);
		date = cal.getTime();
		cal = null;
		return format1.format(date);
	}
	
	@Override
	public void close() throws Exception {
		
	}

}
