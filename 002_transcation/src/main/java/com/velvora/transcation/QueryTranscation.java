/*
 * Drives one pending batch through a channel-specific query and writes the results back. execute
 * loads the batch row in status '1', prepares the shared update statements and hands control to a
 * BatchExecuteTranscation subclass named in channel configuration, which calls back into the
 * update methods here. Detail updates are queued by the two single-detail methods and run by
 * executeDetailUpdate. updateRecord then rolls the detail amounts up into TRANSACTION_RECORD and
 * calls updateBusinessInfo for each record. The shared statements exist only while execute runs,
 * so every callback must happen inside sendQuery.
 */
package com.velvora.transcation;

import com.velvora.message.Message;
import com.velvora.message.templet.InterfaceTemplet;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.utils.TranscationUtils;
import com.velvora.utils.jbo.JBOHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public abstract class QueryTranscation {
	private final int commitNumber = 10000;

	private String serialNo;

	private Connection connection = null;

	private JBOHelper jboHelper = null;

	private String transCode = "";

	/*
	 * 后续处理的话 就用它
	 */
	private boolean isProcess = false;

	private final String querySql = "select * from TRANSCATION_BATCH_INFO where serialno=? and transCode=? and status=? ";

	private final String updateInfoSql = "update TRANSCATION_BATCH_INFO set status=? where serialNo=?";
	
	private final String updateDetailSql="update TRANSCATION_BATCH_DETAIL set status=?,RET_CODE=?,ERR_MSG=?,DEDUCTAMOUNT=? where serialNo=? and TRANSSN=?";
	
	private final String updateDetailSql2 = "update TRANSCATION_BATCH_DETAIL set status=? where serialno=?";
	
	private final String updateDetailSql3="update TRANSCATION_BATCH_DETAIL set status=?,RET_CODE=?,ERR_MSG=?,DEDUCTAMOUNT=? where serialNo=? and ORDERNO=?";
	
	private final String updateRecordSql="update TRANSACTION_RECORD set ACTUALAMOUNT=ACTUALAMOUNT+?,status=case when status='05' end where serialNo=? ";
	
	private final String updateNoLogDetail = "update TRANSCATION_BATCH_DETAIL set DeductAmount=0,status='4'  where serialNo=? and status='0'";

	String checkDetailSql = "select count(*) from TRANSCATION_BATCH_DETAIL TBD "
			+ " where serialno=? "
			+ "   and exists (select 1 from TRANSACTION_RECORD TTR "
			+ "   where TBD.TRANSSERIALNO = TTR.SERIALNO "
			+ "   and TTR.STATUS not in ('00','01','02','03') " + " ) ";

	/**
	 * This statement and the four below are prepared at the start of execute and closed in its
	 * finally block, so they are null before it and unusable after it.
	 */
	private PreparedStatement psUpdateDetail = null;

	PreparedStatement psUpdateDetail2 = null;
	
	PreparedStatement psUpdateDetail3 = null;
	
	PreparedStatement psUpdateInfo = null;
	
	PreparedStatement psUpdateNoLogDetail = null;

	/**
	 * Log id of the loaded batch row, set before dispatch so the subclass can read it through
	 * getquerySN.
	 */
	String querySN = "";

	private InterfaceTemplet templet = null;

	private Message requestMessage = null;

	private Message responseMessage = null;

	/**
	 * Must be called before execute, because the connection taken from the helper here is the one
	 * every statement is prepared on.
	 */
	public void init(String serialNo, String transCode, JBOHelper jboHelper) {
		this.serialNo = serialNo;
		this.transCode = transCode;
		this.jboHelper = jboHelper;
		this.connection = jboHelper.getConnection();
	}

	public void execute() throws Exception {
		PreparedStatement ps = null;

		try {
			ps = connection.prepareStatement(querySql);
			psUpdateInfo = connection.prepareStatement(updateInfoSql);
			psUpdateDetail = connection.prepareStatement(updateDetailSql);
			psUpdateDetail2 = connection.prepareStatement(updateDetailSql2);
			psUpdateDetail3 = connection.prepareStatement(updateDetailSql3);
			psUpdateNoLogDetail =connection.prepareStatement(updateNoLogDetail);
			ps.setString(1, serialNo);
			ps.setString(2, transCode);
			// Only batches in status '1' are picked, and if several rows match, only the first is
			// processed.
			ps.setString(3, "1");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				querySN = rs.getString("LogId");
				execute(rs,connection);
			}else{
				throw new Exception("未找到待发送的批量交易，流水号=["+serialNo+"]");
			}
		} finally {
			// Closing here ends the window for callbacks: queued detail rows that
			// executeDetailUpdate has not run by now are never executed.
			if (ps != null)
				ps.close();
			if (psUpdateInfo != null)
				psUpdateInfo.close();
			if (psUpdateDetail != null)
				psUpdateDetail.close();
			if (psUpdateDetail2 != null)
				psUpdateDetail2.close();
			if (psUpdateDetail3 != null)
				psUpdateDetail3.close();
			if (psUpdateNoLogDetail != null)
				psUpdateNoLogDetail.close();
		}
	}

	/**
	 * Reads LogId, TRANSCHANNEL and the date and time from the current row. A row with TRANSDATE
	 * 'D' and TRANSTIME 'T' gives a TRANSTIME parameter of 'D T'. The SendFactory returned by
	 * sendQuery is discarded, so subclasses report outcomes only through the update callbacks.
	 */
	public void execute(ResultSet rs,Connection connection) throws Exception {
		String querySN = rs.getString("LogId");
		String channelId = rs.getString("TRANSCHANNEL");
		String transTime = rs.getString("TRANSDATE")+" "+ rs.getString("TRANSTIME");
		// A null or empty channel cannot be resolved to an implementation class, so it is rejected
		// before any lookup.
		if ("".equals(channelId) || channelId == null)
			throw new Exception("交易流水号[" + querySN + "]交易渠道号为空,不能发起查询交易!");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SERIALNO", getInfoSerialNo());
		parameters.put("TRANSTIME", transTime);
		parameters.put("LOGID", querySN);

		// 按渠道配置取批量查询交易的实现类
		String queryTransClass = TranscationUtils.getChannelAttribute1(
				channelId, "QueryTransConfig", "BatchQueryTrans");
		
		// The configured name must be a class with a no-argument constructor that extends
		// BatchExecuteTranscation; otherwise the reflection call or the cast throws.
		BatchExecuteTranscation bet = (BatchExecuteTranscation) Class.forName(
				queryTransClass).newInstance();
		bet.init(this, channelId, parameters, connection);

		bet.sendQuery();
	}

	/**
	 * 对重复的交易进行校验
	 * 
	 * @return
	 * @throws Exception
	 */
	private final boolean check() throws Exception {
		int cnt = Integer.parseInt(InterfaceHelper.getFirstStringValue(
				connection, checkDetailSql, new Object[] { serialNo }));
		if (cnt != 0) {
			throw new Exception("批次[" + serialNo + "]涉嫌重复回盘处理,本笔交易失败!");
		}
		return true;
	}

	/**
	 * 按子表序号登记一条子表更新(批量执行见executeDetailUpdate),批次流水号取本对象的serialNo
	 * 
	 * @param status
	 *            处理结果
	 * @param rtnCode
	 *            返回码
	 * @param errMsg
	 *            错误信息
	 * @param deductAmount
	 *            扣款金额
	 * @param serialNo
	 *            批次流水号
	 * @param sn
	 *            子表序号
	 * @throws Exception
	 */
	public void updateSingleDetail(String status, String rtnCode,
			String errMsg, double deductAmount, String serialNo, int sn)
			throws Exception {
		psUpdateDetail.setString(1, status);
		psUpdateDetail.setString(2, rtnCode);
		psUpdateDetail.setString(3, errMsg);
		psUpdateDetail.setDouble(4, deductAmount);
		psUpdateDetail.setString(5, this.serialNo);
		// Rows are matched by TRANSSN; a sn that matches no detail of this batch updates nothing
		// and raises no error.
		psUpdateDetail.setInt(6, sn);
		psUpdateDetail.addBatch();
	}
	
	public void updateSingleDetailWithOrderNo(String status, String rtnCode,
			String errMsg, double deductAmount, String serialNo, String orderNo)
			throws Exception {
		// Works like updateSingleDetail but matches rows by ORDERNO; the batch serial it binds is
		// this.serialNo, not the serialNo argument.
		psUpdateDetail3.setString(1, status);
		psUpdateDetail3.setString(2, rtnCode);
		psUpdateDetail3.setString(3, errMsg);
		psUpdateDetail3.setDouble(4, deductAmount);
		psUpdateDetail3.setString(5, this.serialNo);
		psUpdateDetail3.setString(6, orderNo);
		psUpdateDetail3.addBatch();
	}
	
	/**
	 * 提交子表的更新
	 * @throws Exception
	 */
	public void executeDetailUpdate() throws Exception {
		// Runs both queues, TRANSSN-keyed first and ORDERNO-keyed second, so if both match the
		// same row, the ORDERNO update is applied last and its values remain.
		psUpdateDetail.executeBatch();
		psUpdateDetail3.executeBatch();
	}
	/**
	 * 更新所有子表交易状态
	 * 
	 * @param status
	 * @param serialNo
	 * @throws Exception
	 */
	public void updateAllDetail(String status, String serialNo)
			throws Exception {
		// Unlike the single-detail methods, this method and updateBatchInfo bind the serialNo
		// argument and run at once instead of being queued.
		psUpdateDetail2.setString(1, status);
		psUpdateDetail2.setString(2, serialNo);
		psUpdateDetail2.executeUpdate();
	}

	/**
	 * 更新批次状态
	 * 
	 * @param status
	 * @param serialNo
	 * @throws Exception
	 */
	public void updateBatchInfo(String status, String serialNo)
			throws Exception {
		psUpdateInfo.setString(1, status);
		psUpdateInfo.setString(2, serialNo);
		psUpdateInfo.executeUpdate();
		
		
	}

	/****
	 * 按子表汇总的扣款金额更新流水表状态及实扣金额,并更新业务表
	 * 
	 * @param status
	 *            流水状态
	 * @throws Exception
	 */
	public void updateRecord(String status) throws Exception {
		PreparedStatement psUpdateRecord = null;
		PreparedStatement ps = null;

		String updateSql = "update TRANSACTION_RECORD set status=?,ACTUALAMOUNT=? where serialno=?";
		// Sums the deducted amounts for each originating record, counting null as 0 and using only
		// details in status 2, 3 or 4. For example, details of 100, null and 50 in those statuses
		// give 150, while rows still in 0 or 1 are left out.
		String querySql = "select TRANSSERIALNO,sum(nvl(DEDUCTAMOUNT,0)) as Amount "
				+ "\tfrom TRANSCATION_BATCH_DETAIL  where serialno=? and status in ('2','3','4') group by TRANSSERIALNO ";

		try {
			ps = connection.prepareStatement(querySql);
			psUpdateRecord = connection.prepareStatement(updateSql);
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
			int rowCount = 0;
			while (rs.next()) {
				rowCount++;
				double amount = rs.getDouble("Amount");
				String recordSerialNo = rs.getString("TRANSSERIALNO");
				
				// ACTUALAMOUNT is overwritten with the sum rather than added to, and every record
				// in the batch gets the same status.
				InterfaceHelper.setPreparedStatement(psUpdateRecord, new Object[]{status,amount,recordSerialNo});
				psUpdateRecord.executeUpdate();

				// Called once per record, after that record's row is updated, on the same
				// connection.
				updateBusinessInfo(recordSerialNo, amount, status, connection);
			}
			rs.close();

		} finally {
			 if (ps != null)
				 ps.close();
			 if(psUpdateRecord!=null)
				 psUpdateRecord.close();
		}
	}

	public final String getquerySN() {
		return querySN;
	}

	public String getInfoSerialNo() {
		return serialNo;
	}

	public JBOHelper getJboHelper() {
		return jboHelper;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * 更新其他业务表(等同于后续交易)
	 * 
	 * @param transSerialNo
	 * @param deductAmount
	 * @param status
	 * @param conn
	 * @throws Exception
	 */
	public abstract void updateBusinessInfo(String transSerialNo,
			double deductAmount, String status, Connection conn)
			throws Exception;

	public InterfaceTemplet getTemplet() throws Exception {
		return templet;
	}

	public void setTemplet(InterfaceTemplet templet) throws Exception {
		this.templet = templet;
	}

	public Message getRequestMessage() {
		return requestMessage;
	}

	public void setRequestMessage(Message requestMessage) {
		this.requestMessage = requestMessage;
	}

	public Message getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(Message responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean isProcessed() throws Exception {
		return isProcess;
	}

	public void setProcess(boolean isProcess) {
		this.isProcess = isProcess;
	}
	
	/**
	 * Marks details still in status '0' as '4' with a zero amount; if this runs before
	 * updateRecord, those rows are counted in its sum as 0.
	 */
	public void updateNoLogDetail(String serialNo) throws SQLException {
		psUpdateNoLogDetail.setString(1, serialNo);
		psUpdateNoLogDetail.executeUpdate();

	}

}
