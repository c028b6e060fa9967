/*
 * Exercises other channel 3010 real-time trades through the factory or TestEnv.trade, as a caller
 * would: escrow trade queries, card binding with an advance ticket, mobile binding, the charge
 * callback and the pre-send check. Tests share one database started once, so each uses its own
 * serial numbers or users and compares ledgers against readings taken within the test.
 */
package com.velvora.transcation.sina;

import com.velvora.are.ARE;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TestEnv;
import com.velvora.transcation.TranscationFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.velvora.transcation.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * 渠道 3010 的其他实时交易，按调用方的方式经工厂执行
 */
class RealTimeTradesTest {
	static final String USER = "111111111111331";
	static final String ESCROW = "新浪托管账户";
	/**
	 * Inserts one ACCOUNT_INFO row; serial number, user id and status are bound, and the bank and
	 * card fields are fixed.
	 */
	static final String ACCOUNT = "insert into ACCOUNT_INFO (SERIALNO,USERID,STATUS,ACCOUNTBELONG,USERACCOUNTTYPE,ACCOUNTNO,ACCOUNTNAME,PHONENO) values (?,?,?,'0102','001','6222000011112222','张三','13800000000')";

	@BeforeAll
	static void start() throws Exception {
		TestEnv.start("realtime");
	}

	@Test
	void hostTradeQueryMovesFinishedTradeAsDirectionSays() throws Exception {
		String logId = trade("HostCollect", "USERID", USER, "USERACCOUNTTYPE", "001", "AMOUNT", 5).getLogId();
		double user = ledger(USER, "001", "001");
		double escrow = ledger(ESCROW, "004", "001");
		// Each query of a finished trade moves the amount again in the direction given: P credits
		// the user from escrow, C takes it back, so two queries return the user to the first
		// reading.
		trade("HostTradeQuery", "TRANSCHANNEL", "3010", "LOGID", logId, "USERID", USER, "USERACCOUNTTYPE", "001", "DIRECTION", "P");
		assertEquals(user + 5, ledger(USER, "001", "001"));
		assertEquals(escrow - 5, ledger(ESCROW, "004", "001"));
		trade("HostTradeQuery", "TRANSCHANNEL", "3010", "LOGID", logId, "USERID", USER, "USERACCOUNTTYPE", "001", "DIRECTION", "C");
		assertEquals(user, ledger(USER, "001", "001"));

		// A trade reported as waiting only sets the processed flag and moves nothing.
		RealTimeTradeTranscation waiting = trade("HostTradeQuery", "TRANSCHANNEL", "3010", "LOGID",
				"201501212000041356300000100131", "USERID", USER, "USERACCOUNTTYPE", "001", "DIRECTION", "P");
		assertTrue(waiting.isProcessed());
		assertEquals(user, ledger(USER, "001", "001"));
		// An unknown order comes back as a feedback code rather than an exception.
		RealTimeTradeTranscation unknown = trade("HostTradeQuery", "TRANSCHANNEL", "3010", "LOGID", "000", "USERID", USER);
		assertEquals("ORDER_NOT_EXIST", unknown.getTemplet().getFeedBackCode());
	}

	@Test
	void bindCardKeepsTicketAndAdvanceConfirmsIt() throws Exception {
		update(ACCOUNT, "1001", USER, "1");
		RealTimeTradeTranscation bind = trade("1060", "TRANSCHANNEL", "3010", "TRANSTYPE", "1060", "USERID", USER,
				"SERIALNO", "B0001", "RELAACCOUNT", "1001");
		// Binding keeps an advance log at status 01 and stores the gateway's card_id on the
		// account.
		assertTrue(bind.getTemplet().isSuccess());
		assertEquals("01", value("select STATUS from TRANSCATION_ADVANCE_LOG where SERIALNO='B0001'"));
		assertEquals(InterfaceHelper.getFieldValue(bind.getReponseMessage(), "card_id"),
				value("select CHANNELCARDID from ACCOUNT_INFO where SERIALNO='1001'"));

		// Without VALIDCODE the gateway refuses the ticket and the advance log stays at 01.
		RealTimeTradeTranscation noCode = trade("1070", "TRANSCHANNEL", "3010", "TRANSTYPE", "1070", "USERID", USER,
				"SERIALNO", "B0001", "RELAACCOUNT", "1001");
		assertEquals("TICKET_INVALID", noCode.getTemplet().getFeedBackCode());
		assertEquals("01", value("select STATUS from TRANSCATION_ADVANCE_LOG where SERIALNO='B0001'"));

		// Clearing the card id lets the next assertion show that confirming writes it again.
		update("update ACCOUNT_INFO set CHANNELCARDID=null");
		RealTimeTradeTranscation advance = trade("1070", "TRANSCHANNEL", "3010", "TRANSTYPE", "1070", "USERID", USER,
				"SERIALNO", "B0001", "RELAACCOUNT", "1001", "VALIDCODE", "012321");
		assertTrue(advance.getTemplet().isSuccess());
		assertEquals("02", value("select STATUS from TRANSCATION_ADVANCE_LOG where SERIALNO='B0001'"));
		assertEquals(InterfaceHelper.getFieldValue(bind.getReponseMessage(), "card_id"),
				value("select CHANNELCARDID from ACCOUNT_INFO where SERIALNO='1001'"));

		// After a successful confirm the ticket cannot be used again.
		Exception used = assertThrows(Exception.class, () -> trade("1070", "TRANSCHANNEL", "3010", "TRANSTYPE", "1070",
				"USERID", USER, "SERIALNO", "B0001", "RELAACCOUNT", "1001", "VALIDCODE", "012321"));
		assertEquals("TICKET存在或者已失效！", used.getMessage());
	}

	@Test
	void bindCardRefusesUserWithBoundCard() throws Exception {
		// An account row with status 2 makes both the bind code 1060 and the confirm code 1070
		// throw the same already-bound message.
		update(ACCOUNT, "1002", "111111111111332", "2");
		for (String code : new String[] { "1060", "1070" }) {
			Exception bound = assertThrows(Exception.class, () -> trade(code, "TRANSCHANNEL", "3010", "TRANSTYPE", code,
					"USERID", "111111111111332", "SERIALNO", "B0002", "RELAACCOUNT", "1002"));
			assertEquals("当前用户已经存在绑定卡,需要首先执行解绑操作!", bound.getMessage());
		}
	}

	@Test
	void bindMobileUnbindsFirstWhenBound() throws Exception {
		// A USER_ACCOUNT flag of 2 makes 1080 unbind first; here the unbind succeeds.
		update("insert into USER_ACCOUNT values ('111111111111332','2')");
		assertTrue(trade("1080", "USERID", "111111111111332").getTemplet().isSuccess());

		update("insert into USER_ACCOUNT values (?,'1')", USER);
		assertTrue(trade("1080", "USERID", USER).getTemplet().isSuccess());
		// Binding twice is refused by the gateway with a feedback code, not an exception.
		assertEquals("ALREADY_BOUND", trade("1080", "USERID", USER).getTemplet().getFeedBackCode());

		update("insert into USER_ACCOUNT values ('111111111111111','2')");
		// For this user the unbind step fails, and the failure surfaces as an exception carrying
		// the gateway's reason.
		Exception notBound = assertThrows(Exception.class, () -> trade("1080", "USERID", "111111111111111"));
		assertEquals("解绑认证信息失败,失败原因[用户未绑定认证信息]", notBound.getMessage());
	}

	@Test
	void chargeCallBackFinishesRecordWithBalanceAfterTrade() throws Exception {
		// 回调只找 30 分钟内的记录；当天 23:59:59 使测试不受运行时刻影响
		String record = "insert into TRANSACTION_RECORD (SERIALNO,USERID,USERACCOUNTTYPE,TRANSTYPE,TRANSLOGID,STATUS,TRANSCHANNEL,TRANSDATE,TRANSTIME) values (?,'111111111111332','001','1010',?,'01','3010',?,'23:59:59')";
		update(record, "C0001", "201501212000041356300000100123", InterfaceHelper.getToday("/"));
		update("insert into OBJECT_BALANCE values ('111111111111332','001','001',40),('111111111111332','001','002',5)");
		assertTrue(trade("ChargeCallBack", "outer_trade_no", "201501212000041356300000100123", "deposit_amount", "60.00")
				.getTemplet().isSuccess());
		assertEquals("10", value("select STATUS from TRANSACTION_RECORD where SERIALNO='C0001'"));
		// The recorded BALANCE is 45, the sum of the two seeded accounts 40 and 5, and
		// ACTUALAMOUNT is the callback's 60.
		assertEquals(45, Double.parseDouble(value("select BALANCE from TRANSACTION_RECORD where SERIALNO='C0001'")));
		assertEquals(60, Double.parseDouble(value("select ACTUALAMOUNT from TRANSACTION_RECORD where SERIALNO='C0001'")));

		update(record, "C0002", "201501212000041356300000100121", InterfaceHelper.getToday("/"));
		// A callback amount that does not match the record is refused with AMOUNT_NOT_MATCH and
		// leaves the status at 01.
		assertEquals("AMOUNT_NOT_MATCH", trade("ChargeCallBack", "outer_trade_no", "201501212000041356300000100121",
				"deposit_amount", "99.00").getTemplet().getFeedBackCode());
		assertEquals("01", value("select STATUS from TRANSACTION_RECORD where SERIALNO='C0002'"));
		Exception missing = assertThrows(Exception.class, () -> trade("ChargeCallBack", "outer_trade_no", "000", "deposit_amount", "1"));
		assertEquals("找不到相关记录！", missing.getMessage());

		// 本地时间 00:05 时，一分钟前的记录仍在 30 分钟内
		TimeZone zone = TimeZone.getDefault();
		// Chosen so that now plus offset is 00:05 modulo one day; e.g. at 10:00 UTC, 00:05 minus
		// 10:00 is -9:55, floorMod gives 14:05, and the next line turns that back into -9:55.
		long offset = Math.floorMod(5 * 60000L - System.currentTimeMillis(), 86400000L);
		// Offsets above 12 hours are shifted down a day to stay in the -12 to +12 hour range.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "00:05"));
		try {
			// getToday runs after the zone change, so the record carries the shifted local date at
			// 00:04:00.
			update(record.replace("'23:59:59'", "?"), "C0003", "201501212000041356300000100123", InterfaceHelper.getToday("/"), "00:04:00");
			assertTrue(trade("ChargeCallBack", "outer_trade_no", "201501212000041356300000100123", "deposit_amount", "60.00")
					.getTemplet().isSuccess());
			assertEquals("10", value("select STATUS from TRANSACTION_RECORD where SERIALNO='C0003'"));
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void checkRefusesAbnormalStatusAndAlreadySentTransaction() throws Exception {
		RealTimeTradeTranscation trade = TranscationFactory.getRealTimeTradeTranscation("3010", "HostCollect");
		// X2 already has a log with status 0000; X1 has only one that failed with
		// BALANCE_NOT_ENOUGH.
		update("insert into TRANSACTION_LOG (LOGID,TRANSSERIALNO,STATUS) values ('L1','X2','0000'),('L2','X1','BALANCE_NOT_ENOUGH')");
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			// X1 may be sent again at status 02 but not at 05; X2 is refused as already sent.
			assertTrue(trade.check(parameters("X1", "02"), connection));
			Exception status = assertThrows(Exception.class, () -> trade.check(parameters("X1", "05"), connection));
			assertEquals("交易号[X1] 的状态[05]不正常,请校验后发送!", status.getMessage());
			Exception sent = assertThrows(Exception.class, () -> trade.check(parameters("X2", "01"), connection));
			assertEquals("交易号[X2] 已经发送成功,请勿重复发送!", sent.getMessage());
		}
	}

	static HashMap<String, Object> parameters(String serialNo, String status) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SERIALNO", serialNo);
		parameters.put("STATUS", status);
		return parameters;
	}
}
