/*
 * Interprets one gateway exchange. Success means the response_code equals APPLY_SUCCESS. The
 * feedback code and message read as empty when missing or empty, and getLogId returns the
 * request's request_no, or null if it is absent.
 */
package com.velvora.message.templet;

import com.velvora.message.Message;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;

/**
 * 接口模板：按网关应答判断受理结果
 */
public class InterfaceTemplet {
	public static final String SUCCESS_CODE = "APPLY_SUCCESS";

	private final Message requestMessage;

	private final Message responseMessage;

	public InterfaceTemplet(Message requestMessage, Message responseMessage) {
		this.requestMessage = requestMessage;
		this.responseMessage = responseMessage;
	}

	public boolean isSuccess() {
		return SUCCESS_CODE.equals(getFeedBackCode());
	}

	public String getLogId() {
		return (String) InterfaceHelper.getFieldValue(requestMessage, "request_no");
	}

	/**
	 * Returns "" rather than null, so SendFactory logs an empty STATUS when the reply has no code.
	 */
	public String getFeedBackCode() {
		return (String) InterfaceHelper.getFieldValue(responseMessage, "response_code", "");
	}

	public String getFeedBackMsg() {
		return (String) InterfaceHelper.getFieldValue(responseMessage, "response_message", "");
	}
}
