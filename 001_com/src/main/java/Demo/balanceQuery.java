/*
 * Fetches one user's balances with the BalanceQuery transaction after ARE is initialized, and
 * prints both values only when the template reports success.
 */
package Demo;

import com.velvora.are.ARE;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TranscationFactory;

import java.sql.Connection;
import java.util.HashMap;

public class balanceQuery {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		HashMap<String ,Object> recordMap = new HashMap<String,Object>();
		recordMap.put("USERID", "111111111111111");
		RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation("3010", "BalanceQuery");
		rttt.init(recordMap);
		rttt.execute();
		if(rttt.getTemplet().isSuccess()){
			// Both fields are read from the response message as doubles; a failed query prints
			// nothing at all.
			System.out.println(rttt.getReponseMessage().getField("balance").getDoubleValue());	// 可取余额
			System.out.println(rttt.getReponseMessage().getField("available_balance").getDoubleValue());	// 可用余额
		}
	}

}
