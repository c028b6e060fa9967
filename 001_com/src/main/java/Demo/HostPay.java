/*
 * Sends one HostPay transaction built from a fixed user, trade code and amount of 1, after the
 * static block has initialized ARE; init takes the map before execute runs.
 */
package Demo;

import com.velvora.are.ARE;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TranscationFactory;

import java.sql.Connection;
import java.util.HashMap;

public class HostPay {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		HashMap<String ,Object> recordMap = new HashMap<String,Object>();
		recordMap.put("USERID", "111111111111111");
		recordMap.put("TRADECODE", "1001");
		recordMap.put("AMOUNT", 1);
		RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation("3010", "HostPay");
		rttt.init(recordMap);
		rttt.execute();
		// Only a failed template prints anything, first its feedback code and then its message;
		// success is silent.
		if(!rttt.getTemplet().isSuccess()){
			System.out.println(rttt.getTemplet().getFeedBackCode());
			System.out.println(rttt.getTemplet().getFeedBackMsg());
		}
	}

}
