/*
 * Runs each demo program's main against the gateway that TestEnv sets up, and checks its output,
 * the gateway balance and the local ledger. The environment is started once and shared by all
 * tests, so balance checks take readings before a demo runs and assert differences rather than
 * fixed values. Ledger reads use object type null for demos that send no user account type.
 */
package Demo;

import com.velvora.transcation.RealTimeTradeTranscation;
import com.velvora.transcation.TestEnv;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 各 Demo 程序对网关替身的运行结果
 */
class DemoTest {
	static final String USER = "111111111111111";
	static final String ESCROW = "新浪托管账户";

	@BeforeAll
	static void start() throws Exception {
		TestEnv.start("demo");
	}

	/**
	 * Reads the balance field of a fresh BalanceQuery reply for the user.
	 */
	static double gatewayBalance(String userId) throws Exception {
		return TestEnv.trade("BalanceQuery", "USERID", userId).getReponseMessage().getField("balance").getDoubleValue();
	}

	@Test
	void balanceDemosPrintBalanceAndAvailable() throws Exception {
		RealTimeTradeTranscation query = TestEnv.trade("BalanceQuery", "USERID", USER);
		// Both demos must print the balance and then the available balance, each followed by the
		// platform line separator.
		String lines = query.getReponseMessage().getField("balance").getDoubleValue() + System.lineSeparator()
				+ query.getReponseMessage().getField("available_balance").getDoubleValue() + System.lineSeparator();
		assertEquals(lines, TestEnv.output(() -> balanceQuery.main(new String[0])));
		assertEquals(lines, TestEnv.output(() -> singlehostpay.main(new String[0])));
	}

	@Test
	void hostCollectTakesFromUserIntoEscrow() throws Exception {
		double gateway = gatewayBalance(USER);
		double user = TestEnv.ledger(USER, "null", "001");
		double escrow = TestEnv.ledger(ESCROW, "004", "001");
		HostCollect.main(new String[0]);
		// Collecting 1 lowers the gateway balance and the user ledger by 1 and raises the escrow
		// by 1; a 100000 collect is refused with BALANCE_NOT_ENOUGH and leaves the gateway balance
		// as it was.
		assertEquals(gateway - 1, gatewayBalance(USER));
		assertEquals(user - 1, TestEnv.ledger(USER, "null", "001"));
		assertEquals(escrow + 1, TestEnv.ledger(ESCROW, "004", "001"));
		assertEquals("BALANCE_NOT_ENOUGH", TestEnv.trade("HostCollect", "USERID", USER, "AMOUNT", 100000).getTemplet().getFeedBackCode());
		assertEquals(gateway - 1, gatewayBalance(USER));
	}

	@Test
	void hostPayGivesFromEscrowToUser() throws Exception {
		double gateway = gatewayBalance(USER);
		double user = TestEnv.ledger(USER, "null", "001");
		double escrow = TestEnv.ledger(ESCROW, "004", "001");
		// The HostPay demo prints nothing; its effect is the reverse move of 1 from escrow to the
		// user.
		assertEquals("", TestEnv.output(() -> HostPay.main(new String[0])));
		assertEquals(gateway + 1, gatewayBalance(USER));
		assertEquals(user + 1, TestEnv.ledger(USER, "null", "001"));
		assertEquals(escrow - 1, TestEnv.ledger(ESCROW, "004", "001"));
	}

	@Test
	void payResultSuccessAndProcessing() throws Exception {
		assertTrue(TestEnv.output(() -> PayResultQuery.main(new String[0])).contains("交易成功！"));
		RealTimeTradeTranscation processing = TestEnv.trade("PayResultQuery", "TRANSCHANNEL", "3010", "LOGID", "201501212000041356300000100122");
		assertTrue(processing.isProcessed());
		RealTimeTradeTranscation unknown = TestEnv.trade("PayResultQuery", "TRANSCHANNEL", "3010", "LOGID", "000");
		assertEquals("ORDER_NOT_EXIST", unknown.getTemplet().getFeedBackCode());
	}

	@Test
	void depositSuccessCreditsLedgerAndProcessingCreditsNothing() throws Exception {
		double before = TestEnv.ledger("111111111111331", "null", "001");
		assertTrue(TestEnv.output(() -> DepsitQuery.main(new String[0])).contains("充值成功！"));
		assertEquals(before + 100, TestEnv.ledger("111111111111331", "null", "001"));
		// A processing query for the same user must credit nothing, so the ledger stays at before
		// plus 100.
		RealTimeTradeTranscation processing = TestEnv.trade("DepositResultQuery", "TRANSCHANNEL", "3010", "USERID", "111111111111331",
				"LOGID", "201501212000041356300000100122");
		assertTrue(processing.isProcessed());
		assertEquals(before + 100, TestEnv.ledger("111111111111331", "null", "001"));
	}

	@Test
	void withdrawSuccessDebitsLedger() throws Exception {
		// Deleting the available row first makes the result exact: with no row, the withdrawal
		// inserts -50 starting from zero.
		TestEnv.update("delete from OBJECT_BALANCE where OBJECTID=? and ACCOUNTTYPE='001'", "111111111111331");
		assertTrue(TestEnv.output(() -> WithdrawQuery.main(new String[0])).contains("提现成功！"));
		assertEquals(-50, TestEnv.ledger("111111111111331", "null", "001"));
	}

	@Test
	void realtimeDemoFreezesAndGatewayRefusesMoreThanAvailable() throws Exception {
		assertTrue(TestEnv.output(() -> realtimeDemo.main(new String[0])).contains("OKKKKKKKKKKKKKKKKKKK"));
		assertEquals("1", TestEnv.value("select count(*) from FREEZE_LOG where RELATIVESERIALNO='2014062000000020' and FREEZEAMOUNT=10"));
		// 990 and 10 reflect a freeze of 10 moving available into frozen for account type 001.
		assertEquals(990, TestEnv.ledger(USER, "001", "001"));
		assertEquals(10, TestEnv.ledger(USER, "001", "002"));
		// A freeze larger than the available balance must fail at the gateway and leave no
		// FREEZE_LOG row and the ledger unchanged.
		RealTimeTradeTranscation refused = TestEnv.trade("1020", "TRANSCHANNEL", "3010", "TRANSTYPE", "1020", "USERID", USER,
				"USERACCOUNTTYPE", "001", "SERIALNO", "2014062000000099", "AMOUNT", 100000);
		assertFalse(refused.getTemplet().isSuccess());
		assertEquals("0", TestEnv.value("select count(*) from FREEZE_LOG where RELATIVESERIALNO='2014062000000099'"));
		assertEquals(990, TestEnv.ledger(USER, "001", "001"));
	}
}
