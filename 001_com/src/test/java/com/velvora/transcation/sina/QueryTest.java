/*
 * Checks the channel 3010 single and range trade queries and the statement download against a
 * database and gateway prepared by TestEnv. Trades are created through collect, then queried as a
 * caller would, through the factory or a RealTimeSingleQueryAction subclass that records what
 * reaches updateRecord. The statement test runs the download twice to prove the second run
 * replaces the first.
 */
package com.velvora.transcation.sina;

import com.velvora.are.ARE;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.QueryStatementTranscation;
import com.velvora.transcation.RealTimeQueryTranscation;
import com.velvora.transcation.RealTimeSingleQueryAction;
import com.velvora.transcation.TestEnv;
import com.velvora.transcation.TranscationFactory;
import com.velvora.transcation.entity.TranscationQueryResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.ArrayList;

import static com.velvora.transcation.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * 渠道 3010 的实时单笔查询与对账单下载
 */
class QueryTest {
	static final String USER = "111111111111331";

	@BeforeAll
	static void start() throws Exception {
		TestEnv.start("query");
	}

	/**
	 * Runs the given trade code for USER on account type 001 and returns its log id; it serves
	 * HostPay as well as HostCollect.
	 */
	static String collect(String code, int amount) throws Exception {
		return trade(code, "TRANSCHANNEL", "3010", "USERID", USER, "USERACCOUNTTYPE", "001", "AMOUNT", amount).getLogId();
	}

	/** 调用方的单笔查询：记下交给 updateRecord 的结果 */
	static class Action extends RealTimeSingleQueryAction {
		TranscationQueryResult updated = null;

		public void updateRecord(TranscationQueryResult queryResult) {
			updated = queryResult;
		}
	}

	@Test
	void singleQueryHandsTradeResultToUpdateRecord() throws Exception {
		String logId = collect("HostCollect", 3);
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			Action action = new Action();
			action.init("R1", logId, connection);
			action.execute();
			assertEquals("TRADE_FINISHED", action.updated.getRtnCode());
			assertEquals(3, action.updated.getAmount());

			Action unknown = new Action();
			unknown.init("R1", "000", connection);
			assertThrows(Exception.class, unknown::execute);
			// L0 exists locally but not at the gateway, so its failure must carry ORDER_NOT_EXIST
			// from the query reply and updateRecord must not be called; the other log id is one
			// the gateway reports as WAIT_PAY.
			update("insert into TRANSACTION_LOG (LOGID,TRANSCHANNEL,STATUS) values ('201501212000041356300000100131','3010','0000'),('L0','3010','0000')");
			Action notAtGateway = new Action();
			notAtGateway.init("R1", "L0", connection);
			assertTrue(assertThrows(Exception.class, notAtGateway::execute).getMessage().contains("ORDER_NOT_EXIST"));
			assertNull(notAtGateway.updated);

			RealTimeQueryTranscation waiting = TranscationFactory.getRealTimeQueryTranscation("3010");
			assertEquals("WAIT_PAY", waiting.queryTranscation("201501212000041356300000100131", connection).getRtnCode());
			assertTrue(waiting.isProcessed());
		}
	}

	@Test
	void mulQueryListsTradesBetweenDates() throws Exception {
		collect("HostCollect", 2);
		collect("HostPay", 4);
		String today = InterfaceHelper.getToday("/");
		ArrayList<TranscationQueryResult> trades = TranscationFactory.getRealTimeQueryTranscation("3010").queryMulTranscation(today, today);
		// Amounts are whole numbers, so exact double comparison holds; the HostPay trade's status
		// is not checked.
		assertTrue(trades.stream().anyMatch(t -> t.getAmount() == 2 && "TRADE_FINISHED".equals(t.getRtnCode())));
		assertTrue(trades.stream().anyMatch(t -> t.getAmount() == 4));
		// A range with no trades yields an empty list rather than an error.
		assertEquals(0, TranscationFactory.getRealTimeQueryTranscation("3010").queryMulTranscation("2000/01/01", "2000/01/31").size());
	}

	@Test
	void statementIsWrittenAndReplacedOnRerun() throws Exception {
		String collected = collect("HostCollect", 7);
		String paid = collect("HostPay", 8);
		String today = InterfaceHelper.getToday("/");
		String first = null;
		// The second run must produce a new record id while leaving only one header and no details
		// from the first run.
		for (int run = 0; run < 2; run++) {
			try (Connection connection = ARE.getDBConnection("webLoan")) {
				QueryStatementTranscation statement = TranscationFactory.getStatementQueryTranscation("3010");
				statement.execute(today, "M1", connection);
				statement.insert2DB();
				// Committed before checking, since insert2DB leaves committing to the caller.
				connection.commit();
				if (first == null) first = statement.getRecordId();
				else assertNotEquals(first, statement.getRecordId());
				assertEquals("1", value("select count(*) from STATEMENT_RECORD"));
				String recordId = statement.getRecordId();
				assertEquals("0", value("select count(*) from STATEMENT_DETAIL where RECORDID<>?", recordId));
				assertEquals("R 7.0", value("select TRANSTYPE||' '||AMOUNT from STATEMENT_DETAIL where LOGID=?", collected));
				assertEquals("P 8.0", value("select TRANSTYPE||' '||AMOUNT from STATEMENT_DETAIL where LOGID=?", paid));
				// Header totals must equal the count and sum of the detail rows for each
				// direction.
				assertEquals(value("select count(*)||' '||sum(AMOUNT) from STATEMENT_DETAIL where TRANSTYPE='R'"),
						value("select R_NUMBER||' '||R_AMOUNT from STATEMENT_RECORD"));
				assertEquals(value("select count(*)||' '||sum(AMOUNT) from STATEMENT_DETAIL where TRANSTYPE='P'"),
						value("select P_NUMBER||' '||P_AMOUNT from STATEMENT_RECORD"));
			}
		}
	}
}
