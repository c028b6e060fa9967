/*
 * Queries the result of a logged payment and reports one of three states. TRANSCHANNEL in the map
 * is read by the query's send to look up its interface name, so it must match the channel given to
 * the factory.
 */
package Demo;

import com.velvora.are.ARE;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TranscationFactory;

import java.sql.Connection;
import java.util.HashMap;

public class PayResultQuery {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		HashMap<String ,Object> recordMap = new HashMap<String,Object>();
		recordMap.put("USERID", "111111111111331");
		recordMap.put("LOGID", "201501212000041356300000100121");
		recordMap.put("TRANSCHANNEL", "3010");
		RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation("3010", "PayResultQuery");
		rttt.init(recordMap);
		rttt.execute();
		// Success is tested first, so a successful template wins over the processed flag; only
		// when neither holds is the trade reported as failed, with the feedback details.
		if(rttt.getTemplet().isSuccess()){
			System.out.println("交易成功！");
		}else if(rttt.isProcessed()){
			System.out.println("正在处理！");
		}else{
			System.out.println(rttt.getTemplet().getFeedBackCode());
			System.out.println(rttt.getTemplet().getFeedBackMsg());
			System.out.println("交易失败！");
		}
		
	}

}
