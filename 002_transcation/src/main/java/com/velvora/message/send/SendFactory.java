/*
 * Performs one gateway call and records it. sendMessage draws a LOGID on the caller's connection,
 * builds a request from service, request_no and each non-null parameter, and posts it as a form to
 * the InterfaceURL setting. It parses the form-encoded reply into responseMessage, wraps both
 * messages in an InterfaceTemplet and inserts a TRANSACTION_LOG row on the same connection.
 * Nothing is committed here, so the caller owns the transaction. Until sendMessage runs, the
 * getters return empty messages and a null templet.
 */
package com.velvora.message.send;

import com.velvora.are.ARE;
import com.velvora.message.Message;
import com.velvora.message.MessageField;
import com.velvora.message.templet.InterfaceTemplet;
import com.velvora.p2p.interfaces.utils.GenSerialNo;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 报文发送：取日志流水号，以表单字段 POST 到 InterfaceURL，解析应答并登记 TRANSACTION_LOG
 */
public class SendFactory {
	/**
	 * Seven placeholders, filled in this column order by the array built in sendMessage.
	 */
	private final String insertLog = InterfaceHelper.getInsertSql("TRANSACTION_LOG",
			new String[] { "LOGID", "TRANSSERIALNO", "TRANSCHANNEL", "TRANSNAME", "TRANSDATE", "TRANSTIME", "STATUS" });

	private String interfaceName = "";

	private HashMap<String, Object> parameters = null;

	private Connection connection = null;

	private Message requestMessage = new Message();

	private Message responseMessage = new Message();

	private InterfaceTemplet templet = null;

	public SendFactory(String interfaceName, HashMap<String, Object> parameters, Connection connection) {
		this.interfaceName = interfaceName;
		this.parameters = parameters;
		this.connection = connection;
	}

	public void sendMessage() throws Exception {
		// The prefix is empty, so the result is the yyyyMMdd date followed by an eight-digit daily
		// count. For example, the third call on a day ends in 00000003. GenSerialNo does not
		// commit, so the counter update stays in the caller's transaction.
		String logId = GenSerialNo.getSerialNoByCon("", "TRANSACTION_LOG", "LOGID", "yyyyMMdd", "00000000",
				new Date(), connection);
		// These two fields go in first. A parameter with either key overwrites the value but keeps
		// the leading position.
		requestMessage.setField("service", interfaceName);
		requestMessage.setField("request_no", logId);
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			// Null values are skipped because URLEncoder cannot encode null. Every other value is
			// sent as its String.valueOf text.
			if (entry.getValue() != null)
				requestMessage.setField(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// post throws on any status other than 200, so no log row is written for that call.
		responseMessage = post(requestMessage);
		templet = new InterfaceTemplet(requestMessage, responseMessage);
		try (PreparedStatement ps = connection.prepareStatement(insertLog)) {
			// Values follow the insertLog column order. STATUS is 0000 on APPLY_SUCCESS and
			// otherwise the reply's response_code, which is empty when the reply has none.
			// SERIALNO and TRANSCHANNEL come from the parameters and may be null.
			InterfaceHelper.setPreparedStatement(ps, new Object[] { logId, parameters.get("SERIALNO"),
					parameters.get("TRANSCHANNEL"), interfaceName, InterfaceHelper.getToday("/"),
					InterfaceHelper.getNow(":"), templet.isSuccess() ? "0000" : templet.getFeedBackCode() });
			ps.executeUpdate();
		}
	}

	private Message post(Message request) throws Exception {
		// Fields become name=value pairs joined by &, each side UTF-8 form-encoded, in the
		// message's insertion order.
		StringBuilder body = new StringBuilder();
		for (MessageField field : request.getFields().values()) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(field.getName(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(ARE.getProperty("InterfaceURL")).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Only exactly 200 counts as sent; other 2xx codes also throw.
		if (http.getResponseCode() != 200)
			throw new Exception("接口[" + interfaceName + "]发送失败,HTTP状态[" + http.getResponseCode() + "]");
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(answer);
		}
		Message response = new Message();
		// Each pair is split at its first = and both sides are decoded. A pair with no = or an
		// empty name is dropped, and a repeated name keeps its last value. For example,
		// a=1&&b=x%3Dy gives a=1 and b=x=y. An empty body gives an empty message.
		for (String pair : answer.toString(StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				response.setField(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return response;
	}

	public Message getRequestMessage() {
		return requestMessage;
	}

	public Message getResponseMessage() {
		return responseMessage;
	}

	public InterfaceTemplet getTemplet() {
		return templet;
	}
}
