/*
 * Queries the outcome of a withdrawal and prints it, with the same init-then-execute order as the
 * deposit demo. A set processed flag prints an intermediate-state notice independently of the
 * later checks. A successful template only means the query worked; the withdrawal's own outcome
 * comes from the parsed withdraw_list return code.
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

public class WithdrawQuery {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		HashMap<String ,Object> recordMap = new HashMap<String,Object>();
		recordMap.put("USERID", "111111111111331");
		recordMap.put("LOGID", "111111111111111");
		recordMap.put("TRANSCHANNEL", "3010");
		RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation("3010", "WithDrawResultQuery");
		rttt.init(recordMap);
		rttt.execute();
		if( rttt.isProcessed()){
	    	System.out.println("中间状态！");
	    }
		if(rttt.getTemplet().isSuccess()){
			String withdraw_list = (String)InterfaceHelper.getFieldValue(rttt.getReponseMessage(), "withdraw_list");
			TranscationQueryResult tqr = SinaPayUtils.getParseWithdrawList(withdraw_list);
			if("SUCCESS".equals(tqr.getRtnCode())){
				System.out.println("提现成功！");
			}
			else if("FAILED".equals(tqr.getRtnCode()) || "RETURNT_TICKET".equals(tqr.getRtnCode())){
				System.out.println("提现失败！");
			}
		}else{
			System.out.println(rttt.getTemplet().getFeedBackCode());
			System.out.println(rttt.getTemplet().getFeedBackMsg());
		}
	}
}
