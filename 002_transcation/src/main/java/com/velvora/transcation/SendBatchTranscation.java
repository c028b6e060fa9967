/*
 * Sends one pending batch payment task to its channel and records the result in the database. A
 * caller first supplies the task serial number and a JDBC connection through init(String,
 * Connection). execute then loads the batch row with status "0" and passes it to send. send
 * resolves the channel's sending interface, sends the batch totals through SendFactory, and on
 * success moves the batch to status "1" with the returned log ID. After that, execute stamps the
 * current date and time on the linked transaction records, while check is a separate guard on a
 * single record's status.
 */
package com.velvora.transcation;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 批量支付任务处理
 *
 */
public class SendBatchTranscation {
	private Log logger = ARE.getLog();
	
	/**
	 * Both fields are set by init(String, Connection), and every query method reads connection, so
	 * that init must run before execute, check or any update.
	 */
	public String serialNo = "";
	public Connection connection = null;
	
	/**
	 * The second parameter is always bound to "0", so only batches that have not yet been sent are
	 * matched.
	 */
	private final String sql = "select * from TRANSCATION_BATCH_INFO where serialno=? and status=? ";
	private final String updateSql = "update TRANSCATION_BATCH_INFO set status=?,LogID=? where serialNo=?";
	/**
	 * Updates every TRANSACTION_RECORD whose SERIALNO appears as TRANSSERIALNO in a detail row of
	 * this batch; e.g. a batch with three detail rows stamps those three records.
	 */
	private final String updateRecordSql = "update TRANSACTION_RECORD ttr set transDate=?,transTime=?  where exists (select 1 from TRANSCATION_BATCH_DETAIL ttbd  where ttr.SERIALNO = ttbd.TRANSSERIALNO and ttbd.SERIALNO=?)";
	
    /**
     * 设置任务流水号和数据库连接
     */
	public void init(String serialNo,Connection connection) {
		this.serialNo = serialNo;
		this.connection = connection;
	}
	
	/**
	 * 子类实现具体交易处理方法
	 * @throws Exception 
	 *
	 */
	public void execute( ) throws Exception {
		PreparedStatement psQuery = null;
		
		try{
			String bankNo = "";
			psQuery = connection.prepareStatement(sql);
			logger.info("开始发送批量任务,任务编号["+serialNo+"]");
			psQuery.setString(1, serialNo);
            psQuery.setString(2, "0");
            ResultSet rsQuery = psQuery.executeQuery();
            
            // Only the first matching row is used, and the cursor stays on it for send to read. If
            // send throws, updateTransTransTime is skipped, so record times change only after a
            // successful send.
            if(!rsQuery.next()){
            	throw new Exception("未找到待发送的批量交易，流水号=["+serialNo+"]");
            }
        	bankNo = rsQuery.getString("BANK_CODE");
        	
        	//发送信息
    		send(rsQuery);
    		
    		//更新子任务交易时间
    		updateTransTransTime();
            
    		rsQuery.close();
		}finally{
			if(psQuery!=null)
				psQuery.close();
		}
	}
	
	/**
	 * 更新任务状态信息
	 * @param status
	 * @param LogID
	 * @throws Exception 
	 */
	public void updateInfoStatus(String status,String LogID) throws Exception{
		PreparedStatement psUpdateSql = null;
		try{
		  // The update is keyed on serialNo alone, so it changes every batch row carrying that
		  // serial number.
		  psUpdateSql = connection.prepareStatement(updateSql);
		  psUpdateSql.setString(1, status);
		  psUpdateSql.setString(2, LogID);
		  psUpdateSql.setString(3, serialNo);
		  psUpdateSql.executeUpdate();
		}finally{
		  if(psUpdateSql!=null)
			 psUpdateSql.close();
		}
	}
	
	/**
     * 更新子任务交易时间
     * @return 更新的记录数
     * @throws Exception 
     */
    public final int updateTransTransTime() throws Exception {
        PreparedStatement psUpdate = null;
        try {
        	psUpdate = connection.prepareStatement(updateRecordSql);
        	// Date and time come from InterfaceHelper with "/" and ":" separators. The return
        	// value is the number of records touched, which is zero when the batch has no detail
        	// rows.
        	psUpdate.setString(1, InterfaceHelper.getToday("/"));
        	psUpdate.setString(2, InterfaceHelper.getNow(":"));
        	psUpdate.setString(3, serialNo);
            return psUpdate.executeUpdate();
        } finally {
            if(psUpdate!=null)
                psUpdate.close();
        }
    }
    
    /**
	 * 校验提现交易状态
	 * @return
	 * @throws Exception
	 */
	public boolean check(String transSerialNo,double amount) throws Exception{
		String status = "";
		String checkRecordStatus = " select status"
								  +" 	from USER_ACCOUNT TUA,TRANSACTION_RECORD TTR "
								  +"   where TTR.USERID=TUA.USERID"
								  +"       and TTR.SERIALNO=? ";
		
		PreparedStatement psCheck = null;
    	try{
    		psCheck = connection.prepareStatement(checkRecordStatus);
    		psCheck.setString(1, transSerialNo);
            ResultSet rsCheck = psCheck.executeQuery();
           
            if(!rsCheck.next()){
            	throw new Exception(" 未找到记录流水号["+transSerialNo+"]!");
            }
            
            status = rsCheck.getString("status");
            //校验该笔提现交易是否重复划、发送
            if(!InterfaceHelper.isInArray(status, new String[]{"01", "02"})){
            	throw new Exception("记录流水号["+transSerialNo+"] 提现交易状态["+status+"]不正确，本笔交易涉嫌重复发盘,本次交易失败!");
            }
    	}finally{
    		if(psCheck!=null)
    			psCheck.close();
    	}
    	
    	return true;
	}

	/**
	 * 发送交易信息
	 */
	public void send(ResultSet rsQuery) throws Exception{
		//获取交易渠道
		String channelId=rsQuery.getString("ChannelId");
		//找到对应交易类型的处理类
		String transName = TranscationUtils.getChannelItemName(channelId, "TransNameConfig", "BatchQueryName");
		
		// A null or empty interface name skips this block and ends in the exception naming the
		// channel.
		if(transName!=null&&!"".equals(transName)){
			HashMap<String,Object> parameters = new HashMap<String,Object>();
			parameters.put("SERIALNO", rsQuery.getString("serialNo"));
			// The count is read as an int, while the amount sum is passed as a string.
			parameters.put("TOTALNUMBER", rsQuery.getInt("TRANSCOUNT"));
			parameters.put("TOTALAMOUNT", rsQuery.getString("TRANSAMOUNTSUM"));
			
			SendFactory sendf = new SendFactory(transName,parameters,getConnection());
			
			sendf.sendMessage();
			//判断发送成功后设置为发送中状态
			if(sendf.getTemplet().isSuccess()){
				this.updateInfoStatus("1",sendf.getTemplet().getLogId());
				return;
			}
			throw new Exception("发送通联交易失败,失败信息["+sendf.getTemplet().getFeedBackCode()+" "+sendf.getTemplet().getFeedBackMsg()+"]");
		}
		throw new Exception("找不到渠道["+channelId+"]的交易接口");
	}

	/**
     * 子类初始化方法
     * @throws Exception 
	 *
	 */
	public void init() throws Exception{
		
	}
	
	/**
     * 子类回收资源
     * @throws Exception 
	 *
	 */
	public void close() throws Exception{
		
	}

	public String getSerialNo() {
		return serialNo;
	}

	public Connection getConnection() {
		return connection;
	}
}
