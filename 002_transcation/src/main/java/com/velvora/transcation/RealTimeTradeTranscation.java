/*
 * Base class for sending one real-time trade through a channel on its own connection. init builds
 * a JBOHelper from the dbName property and takes its connection. execute calls the subclass's
 * send, commits on success and always calls close. Subclasses can build the request with
 * sendMessage, which records the request, response, templet and log id on this object, and can
 * reject invalid or repeated sends with check.
 */
package com.velvora.transcation;

import com.velvora.are.ARE;
import com.velvora.message.Message;
import com.velvora.message.send.SendFactory;
import com.velvora.message.templet.InterfaceTemplet;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.utils.jbo.JBOHelper;

import java.sql.Connection;
import java.util.HashMap;

public abstract class RealTimeTradeTranscation {
	public HashMap<String, Object> parameters = new HashMap<String, Object>();

	public JBOHelper jboHelper = null;

	public Connection connection = null;

	private Message requestMessage = null;

	private Message reponseMessage = null;

	private InterfaceTemplet templet = null;

	private String logId = null;

	private boolean isProcessed = false;

	/**
	 * 初始化JBOHelper并取得数据库连接
	 * 
	 * @param parameters
	 * @throws Exception
	 */
	public void init(HashMap<String, Object> parameters) throws Exception {
		this.parameters = parameters;
		// init must run before execute or sendMessage, since both use the connection taken here.
		jboHelper = new JBOHelper(ARE.getProperty("dbName"));
		connection = jboHelper.getConnection();

	}

	/**
	 * 1. 继承类实现受理，成功受理交易即为JOB成功，事务结束，需要commit 2.
	 * jboHelper在1中生成并commit，问题是需要把错误信息更新到状态已，所以还需要新建一个jboHelper,立马commit
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {
		try {

			send(parameters);

			// The connection is committed before the helper, and both fields are then cleared so
			// the finally block skips closing the connection on success.
			if (connection != null)
				connection.commit();
			if (jboHelper != null)
				jboHelper.commit();

			connection = null;
			jboHelper = null;

		} finally {
			try {
				// If send threw, the fields are still set, so the connection is closed without a
				// commit; close() runs on both paths.
				if (connection != null)
					connection.close();
				jboHelper = null;
				close();

			} catch (Exception ex) {
				// Cleanup errors are only printed, so an exception from send is the one the caller
				// sees.
				ex.printStackTrace();
			}
		}

	}

	/**
	 * 发送报文
	 * @param parameters
	 * @throws Exception
	 */
	public abstract void send(HashMap<String, Object> parameters)
			throws Exception;

	/**
	 * 关闭连接（除了主连接）外
	 * 
	 * @throws Exception
	 */
	public abstract void close() throws Exception;

	/*
	 * set/get方法
	 */

	public Message getRequestMessage() {
		return requestMessage;
	}

	public Message getReponseMessage() {
		return reponseMessage;
	}

	public InterfaceTemplet getTemplet() {
		return templet;
	}

	public void setRequestMessage(Message requestMessage) {
		this.requestMessage = requestMessage;
	}

	public void setReponseMessage(Message reponseMessage) {
		this.reponseMessage = reponseMessage;
	}

	public void setTemplet(InterfaceTemplet templet) {
		this.templet = templet;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public boolean isProcessed() {
		return isProcessed;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public void sendMessage(String transName,
			HashMap<String, Object> parameters) throws Exception {
		SendFactory sendf = new SendFactory(transName, parameters, connection);
		sendf.sendMessage();

		setRequestMessage(sendf.getRequestMessage());
		setReponseMessage(sendf.getResponseMessage());
		setTemplet(sendf.getTemplet());
		// The templet must be non-null after sending, because the log id is read from it.
		setLogId(sendf.getTemplet().getLogId());
	}

	public boolean check(HashMap<String, Object> parameters, Connection connection) throws Exception {
		// String.valueOf turns a missing SERIALNO or STATUS into the text 'null', so a missing
		// status fails the check below.
		String recordSerialNo = String.valueOf(parameters.get("SERIALNO"));
		String status = String.valueOf(parameters.get("STATUS"));

		if (!InterfaceHelper.isInArray(status, new String[]{"00","01","02"}))
			throw new Exception("交易号[" + recordSerialNo
					+ "] 的状态[" + status + "]不正常,请校验后发送!");

		String result = InterfaceHelper
				.getFirstStringValue(
						connection,
						"select count(*) from TRANSACTION_LOG WHERE transserialno=? and status=?",
						new Object[] { recordSerialNo, "0000" });
		// Any log for this serial number already in status '0000' means an earlier send went
		// through; the method returns true or throws, and never returns false.
		if (Integer.parseInt(result) != 0) {
			throw new Exception("交易号[" + recordSerialNo + "] 已经发送成功,请勿重复发送!");
		}
		return true;
	}

}
