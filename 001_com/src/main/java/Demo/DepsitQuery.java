/*
 * Runs one deposit-result query from the command line and prints the outcome. The static block
 * initializes ARE before main runs. The record map is passed to the transaction from
 * TranscationFactory, and init must run before execute. On success, the response's deposit_list is
 * parsed and its return code is mapped to a message; otherwise the feedback code and message are
 * printed.
 */
package Demo;

import com.velvora.are.ARE;
import com.velvora.message.sinapay.utils.SinaPayUtils;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TranscationFactory;
import com.velvora.transcation.entity.TranscationQueryResult;

import java.sql.Connection;
import java.util.HashMap;

public class DepsitQuery {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		HashMap<String ,Object> recordMap = new HashMap<String,Object>();
		recordMap.put("USERID", "111111111111331");
		recordMap.put("LOGID", "201501212000041356300000100121");
		recordMap.put("TRANSCHANNEL", "3010");
		RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation("3010", "DepositResultQuery");
		rttt.init(recordMap);
		rttt.execute();
		// This check stands on its own, so an in-progress result prints here and can still reach
		// the success branch below.
		if( rttt.isProcessed()){
	    	System.out.println("中间状态！");
	    }
		if(rttt.getTemplet().isSuccess()){
			String deposit_list = (String)InterfaceHelper.getFieldValue(rttt.getReponseMessage(), "deposit_list");
			TranscationQueryResult tqr = SinaPayUtils.getParseDepositList(deposit_list);
			if("SUCCESS".equals(tqr.getRtnCode())){
				System.out.println("充值成功！");
			}
			else if("FAILED".equals(tqr.getRtnCode())){
				System.out.println("充值失败！");
			}
		}else{
			System.out.println(rttt.getTemplet().getFeedBackCode());
			System.out.println(rttt.getTemplet().getFeedBackMsg());
		}
		
	}

}
