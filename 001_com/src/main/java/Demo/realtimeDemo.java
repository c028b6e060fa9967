/*
 * Replays stored transaction records. Each matching row of TRANSACTION_RECORD becomes a parameter
 * map, is overlaid with fixed test values and is sent through the transaction resolved from the
 * row's channel. Database work is committed only after a successful transaction, and the
 * connection is closed in the finally block whatever happens.
 */
package Demo;

import com.velvora.are.ARE;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TranscationFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

public class realtimeDemo {
	static{
		ARE.init();	//初始化ARE
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = ARE.getDBConnection("webLoan");
		try{
			// 查询SQL
			String sql = "select * from TRANSACTION_RECORD where serialno='2014062000000020' ";
			ResultSet rs = connection.createStatement().executeQuery(sql);
			while(rs.next()){
				HashMap<String ,Object> recordMap = getRecordMap(rs);
				// 获取交易渠道和交易代码
				String channel = rs.getString("TRANSCHANNEL");
				String transCode = rs.getString("TRANSTYPE");
				// The row's TRANSTYPE is replaced by 1020, and that code both selects the
				// transaction and is written back into the map.
				transCode = "1020";
				recordMap.put("BANK_CODE","TESTBANK"); 
				recordMap.put("PROJECTNO", "00000000000001");
				recordMap.put("FREEZENO", "201501192000041356300000000111");
				recordMap.put("TRANSTYPE", transCode); 
				recordMap.put("VALIDCODE","012321");// 验证码
				RealTimeTradeTranscation rttt = TranscationFactory.getRealTimeTradeTranscation(channel, transCode);
				rttt.init(recordMap);
				rttt.execute();
				if(rttt.getTemplet().isSuccess()){
					System.out.println("OKKKKKKKKKKKKKKKKKKK");
					connection.commit();
				}else{
					System.out.println(rttt.getTemplet().getFeedBackCode());
					System.out.println(rttt.getTemplet().getFeedBackMsg());
				}
			}
		}finally{
			// 关闭连接，其语句与结果集随之关闭
			connection.close();
		}
	}
	
	/**
	 * Copies every column of the current row into a map keyed by column name, using JDBC's
	 * one-based column indexes; the cursor must already be on a row.
	 */
	public static HashMap<String, Object> getRecordMap(ResultSet rsQuery)throws Exception{
		HashMap<String,Object> recordMap = new HashMap<String,Object>();
		ResultSetMetaData rsmd = rsQuery.getMetaData();
		for(int i=1;i<=rsmd.getColumnCount();i++){
			recordMap.put(rsmd.getColumnName(i),rsQuery.getObject(i));
		}
		return recordMap;
	}
}
