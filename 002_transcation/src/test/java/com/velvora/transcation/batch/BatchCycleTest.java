/*
 * Runs the batch deduction cycle end to end against the gateway double. MakeTransBatch turns
 * BATCH_DEDUCT rows into TRANSACTION_RECORD rows and then into batches with details,
 * SendBatchTranscation sends a batch, and QueryTranscation fetches and applies its result.
 * Accounts inserted in start stay for the whole class, while the batch tables are emptied before
 * each test. Other tests check how batches split under amount and count limits, and the refusals
 * for a bad code, wrong record states and an unknown batch.
 */
package com.velvora.transcation.batch;

import com.velvora.are.ARE;
import com.velvora.transcation.QueryTranscation;
import com.velvora.transcation.SendBatchTranscation;
import com.velvora.transcation.TestEnv;
import com.velvora.transcation.TranscationFactory;
import com.velvora.utils.jbo.JBOHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;

import static com.velvora.transcation.TestEnv.update;
import static com.velvora.transcation.TestEnv.value;
import static org.junit.jupiter.api.Assertions.*;

/**
 * 批量代扣：生成、拆批、发送、结果查询，按调度程序的方式调用
 */
class BatchCycleTest {
	/**
	 * Every row is for business B1 on 2014/06/20 with DEDUCTSTATUS 0. The parameters are serial,
	 * loan serial, LUFAXREQID (given a user id here), pay amount and frozen amount.
	 */
	static final String DEDUCT = "insert into BATCH_DEDUCT (SERIALNO,LOANSERIALNO,LUFAXREQID,PAYAMOUNT,FROZENAMT,INPUTDATE,BUSINESSNO,DEDUCTSTATUS) values (?,?,?,?,?,'2014/06/20','B1','0')";
	/**
	 * A record for user U1 and account A1, with type 2001 and status 01; the parameters are the
	 * serial and the amount.
	 */
	static final String RECORD = "insert into TRANSACTION_RECORD (SERIALNO,USERID,AMOUNT,TRANSTYPE,RELAACCOUNT,STATUS) values (?,'U1',?,'2001','A1','01')";

	@BeforeAll
	static void start() throws Exception {
		TestEnv.start("batch");
		// U1 and U2 get accounts and U3 gets none, and only U1 also gets a USER_ACCOUNT row.
		update("insert into ACCOUNT_INFO (SERIALNO,USERID,STATUS,ISRETURNCARD,ACCOUNTBELONG,ACCOUNTNO,ACCOUNTNAME) values ('A1','U1','2','1','0102','6222000011112222','张一'),('A2','U2','2','1','0103','6228000011113333','李二')");
		update("insert into ACCOUNT_DETAIL values ('U1','0','110101199001010011'),('U2','0','110101199001010022')");
		update("insert into USER_ACCOUNT (USERID) values ('U1')");
	}

	@BeforeEach
	void clear() throws Exception {
		// Only the batch-related tables are emptied; the account rows from start remain.
		clearTables();
	}

	static void clearTables() throws Exception {
		for (String table : new String[] { "TRANSACTION_RECORD", "TRANSCATION_BATCH_INFO", "TRANSCATION_BATCH_DETAIL", "BATCH_DEDUCT" })
			update("delete from " + table);
	}

	@Test
	void cycleDeductsAndWritesResultBack() throws Exception {
		// D1 asks for 500 with 200 frozen, and the test expects its record to carry 300, the
		// difference.
		update(DEDUCT, "D1", "L1", "U1", 500, 200);
		update(DEDUCT, "D2", "L2", "U2", 100, 0);
		update(DEDUCT, "D3", "L3", "U3", 100, 0);
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			MakeTransBatch make = new MakeTransBatch("2001", connection);
			make.initBatch("B1", "2014/06/20");
			connection.commit();
			// The record takes TRANSACTIONSERIALNO in the form loan serial@deduct serial, L1@D1,
			// which QueryBatchExecute later splits at @.
			assertEquals("01 300.0 3010 L1@D1", value("select STATUS||' '||AMOUNT||' '||TRANSCHANNEL||' '||TRANSACTIONSERIALNO from TRANSACTION_RECORD where USERID='U1'"));
			// D1 stays 0 while D2 and D3 are marked 2; the batch below counts only one item.
			assertEquals("0 2 2", value("select listagg(DEDUCTSTATUS,' ') within group (order by SERIALNO) from BATCH_DEDUCT"));

			// execute groups the 01 records into batches and moves each grouped record to 02.
			make.execute();
			connection.commit();
			String serialNo = value("select SERIALNO from TRANSCATION_BATCH_INFO");
			assertEquals("1 300.0 0", value("select TRANSCOUNT||' '||TRANSAMOUNTSUM||' '||STATUS from TRANSCATION_BATCH_INFO"));
			// The detail's order number is the batch serial followed by a four-digit item number,
			// here 0000 for the first item.
			assertEquals(serialNo + "0000", value("select ORDERNO from TRANSCATION_BATCH_DETAIL"));
			assertEquals("02", value("select STATUS from TRANSACTION_RECORD"));

			// Sending marks the batch 1, stores a LOGID and stamps the record's TRANSDATE.
			SendBatchTranscation send = TranscationFactory.getSendBatchTranscation("3010", "2001");
			send.init(serialNo, connection);
			send.execute();
			connection.commit();
			assertEquals("1", value("select STATUS from TRANSCATION_BATCH_INFO"));
			assertNotNull(value("select LOGID from TRANSCATION_BATCH_INFO"));
			assertNotNull(value("select TRANSDATE from TRANSACTION_RECORD"));
			// A second send on the same batch finds no batch waiting to be sent and names its
			// serial.
			Exception again = assertThrows(Exception.class, send::execute);
			assertEquals("未找到待发送的批量交易，流水号=[" + serialNo + "]", again.getMessage());
		}
		String serialNo = value("select SERIALNO from TRANSCATION_BATCH_INFO");
		QueryTranscation query = TranscationFactory.getQueryTranscation("3010", "2001");
		JBOHelper jboHelper = new JBOHelper("webLoan");
		// The query runs on a JBOHelper for the same database rather than on the JDBC connection
		// above.
		query.init(serialNo, "2001", jboHelper);
		query.execute();
		// The query's updates are visible to value only after this commit.
		jboHelper.commit();
		assertTrue(query.isProcessed());
		// The gateway reports the order as SUCCESS, so the detail gets state 2 with the stored
		// 300. The batch also goes to 2, the record to 10 with ACTUALAMOUNT 300, and D1 to
		// DEDUCTSTATUS 1.
		assertEquals("2 300.0", value("select STATUS||' '||DEDUCTAMOUNT from TRANSCATION_BATCH_DETAIL"));
		assertEquals("2", value("select STATUS from TRANSCATION_BATCH_INFO"));
		assertEquals("10 300.0", value("select STATUS||' '||ACTUALAMOUNT from TRANSACTION_RECORD"));
		assertEquals("1 300.0", value("select DEDUCTSTATUS||' '||BANKCARDAMT from BATCH_DEDUCT where SERIALNO='D1'"));
	}


	/** 以给定的批量金额上限与笔数上限，对给定金额的交易记录生成批次 */
	static void split(double limitAmount, int maxNumber, int... amounts) throws Exception {
		// Each call starts from empty tables, so the assertions after it see only its own batches.
		// The amounts become records R0, R1 and so on.
		clearTables();
		for (int i = 0; i < amounts.length; i++) update(RECORD, "R" + i, amounts[i]);
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			MakeTransBatch make = new MakeTransBatch("2001", connection);
			// The setters override the batch amount and count limits before execute.
			make.setLIMIT_AMOUNT(limitAmount);
			make.setMAX_BATCH_NUMBER(maxNumber);
			make.execute();
			connection.commit();
		}
	}

	@Test
	void batchesSplitPastItemLimitAmountLimitAndMaxNumber() throws Exception {
		// A single 120000 record is cut into details of 50000, 50000 and 20000 in one batch, so
		// one detail holds at most 50000 even under a 10000000 batch limit.
		split(10000000, 950, 120000);
		assertEquals("50000.0 50000.0 20000.0", value("select listagg(AMOUNT,' ') within group (order by TRANSSN) from TRANSCATION_BATCH_DETAIL"));
		assertEquals("3", value("select TRANSCOUNT from TRANSCATION_BATCH_INFO"));

		// Two 300 records cannot share a batch under a 500 limit, so each gets a one-item batch.
		split(500, 950, 300, 300);
		assertEquals("2", value("select count(*) from TRANSCATION_BATCH_INFO where TRANSCOUNT=1"));

		// With at most two items per batch, three records give batches of 2 and 1, and all three
		// records move to 02.
		split(10000000, 2, 10, 10, 10);
		assertEquals("2 1", value("select listagg(TRANSCOUNT,' ') within group (order by SERIALNO) from TRANSCATION_BATCH_INFO"));
		assertEquals("3", value("select count(*) from TRANSACTION_RECORD where STATUS='02'"));
	}

	@Test
	void refusals() throws Exception {
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			// An unknown transaction code is refused in the constructor.
			Exception code = assertThrows(Exception.class, () -> new MakeTransBatch("9999", connection));
			assertEquals("未找到交易码[9999]", code.getMessage());

			update(RECORD, "R7", 10);
			update(RECORD, "R8", 10);
			update("update TRANSACTION_RECORD set STATUS='10' where SERIALNO='R8'");
			SendBatchTranscation send = TranscationFactory.getSendBatchTranscation("3010", "2001");
			// check looks records up by their own serial, so an empty batch serial is enough here.
			send.init("", connection);
			assertTrue(send.check("R7", 10));
			// A record already at status 10 is refused as a possible duplicate send. A missing
			// record gets a message that begins with a space.
			Exception status = assertThrows(Exception.class, () -> send.check("R8", 10));
			assertEquals("记录流水号[R8] 提现交易状态[10]不正确，本笔交易涉嫌重复发盘,本次交易失败!", status.getMessage());
			Exception missing = assertThrows(Exception.class, () -> send.check("R9", 10));
			assertEquals(" 未找到记录流水号[R9]!", missing.getMessage());

			// A batch marked sent under a LOGID the gateway replies BATCH_NOT_EXIST to, so
			// processed stays false and the detail remains 0.
			update("insert into TRANSCATION_BATCH_INFO (SERIALNO,TRANSCODE,TRANSCHANNEL,STATUS,LOGID) values ('S1','2001','3010','1','NOPE')");
			update("insert into TRANSCATION_BATCH_DETAIL (SERIALNO,ORDERNO,STATUS) values ('S1','S10000','0')");
			QueryTranscation query = TranscationFactory.getQueryTranscation("3010", "2001");
			JBOHelper jboHelper = new JBOHelper("webLoan");
			query.init("S1", "2001", jboHelper);
			query.execute();
			jboHelper.commit();
			assertFalse(query.isProcessed());
			assertEquals("BATCH_NOT_EXIST", query.getTemplet().getFeedBackCode());
			assertEquals("0", value("select STATUS from TRANSCATION_BATCH_DETAIL"));
			// A serial with no batch row passes init and fails only in execute.
			QueryTranscation unknown = TranscationFactory.getQueryTranscation("3010", "2001");
			unknown.init("S2", "2001", new JBOHelper("webLoan"));
			assertEquals("未找到待发送的批量交易，流水号=[S2]", assertThrows(Exception.class, unknown::execute).getMessage());
		}
	}
}
