/*
 * Builds and drives the test setup. start loads the two scripts into an H2 in-memory database in
 * Oracle mode, replaces the gateway double, points InterfaceURL at it and calls ARE.init. The
 * other helpers run a channel 3010 trade, run or query SQL on a fresh connection that commits its
 * own work, read a ledger balance and capture standard output.
 */
package com.velvora.transcation;

import com.velvora.are.ARE;
import gateway.SinaPayGateway;
import org.h2.tools.RunScript;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 测试环境：每个测试类一个新的内存库（schema.sql、demo.sql）与一个按数据文件新启动的网关替身；ARE 在首次调用时启动
 */
public class TestEnv {
	private static SinaPayGateway gateway = null;

	public static void start(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this connection closes,
		// so later connections opened by URL see the loaded data.
		System.setProperty("webLoan.url", "jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Connection connection = ARE.getDBConnection("webLoan")) {
			for (String script : new String[] { "db/schema.sql", "db/demo.sql" })
				RunScript.execute(connection, new InputStreamReader(
						TestEnv.class.getClassLoader().getResourceAsStream(script), StandardCharsets.UTF_8));
			// Committed before closing so the loaded rows are visible to other connections.
			connection.commit();
		}
		// The previous class's gateway is stopped first, so one double runs at a time.
		if (gateway != null) gateway.stop();
		gateway = new SinaPayGateway(0, TestEnv.class.getResourceAsStream("/gateway/sinapay-state.txt"));
		// SendFactory reads InterfaceURL, so every send in the tests reaches this gateway on the
		// port it reports.
		System.setProperty("InterfaceURL", "http://localhost:" + gateway.getPort() + "/gateway");
		ARE.init();
	}

	/** 按 Demo 程序的方式从工厂取渠道 3010 的实时交易并执行，参数为键、值交替 */
	public static RealTimeTradeTranscation trade(String code, Object... keyValues) throws Exception {
		java.util.HashMap<String, Object> parameters = new java.util.HashMap<String, Object>();
		// Arguments alternate key and value, so trade("BalanceQuery", "USERID", "U1") builds
		// {USERID=U1}. An odd count fails on the missing last value, and a non-String key fails
		// the cast.
		for (int i = 0; i < keyValues.length; i += 2) parameters.put((String) keyValues[i], keyValues[i + 1]);
		RealTimeTradeTranscation trade = TranscationFactory.getRealTimeTradeTranscation("3010", code);
		trade.init(parameters);
		trade.execute();
		return trade;
	}

	/** 执行一条 SQL 并提交 */
	public static void update(String sql, Object... params) throws Exception {
		try (Connection connection = ARE.getDBConnection("webLoan");
				PreparedStatement ps = connection.prepareStatement(sql)) {
			// Parameters bind by position from index 1.
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
			connection.commit();
		}
	}

	/** 首行首列，无记录为 null */
	public static String value(String sql, Object... params) throws Exception {
		try (Connection connection = ARE.getDBConnection("webLoan");
				PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			// Only the first row's first column is returned, as text.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** 本地账户余额，无此账户为 0 */
	public static double ledger(String objectId, String objectType, String accountType) throws Exception {
		String balance = value("select BALANCE from OBJECT_BALANCE where OBJECTID=? and OBJECTTYPE=? and ACCOUNTTYPE=?",
				objectId, objectType, accountType);
		// A missing account reads as 0, so it cannot be told apart from a zero balance.
		return balance == null ? 0 : Double.parseDouble(balance);
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions.
	 */
	public interface Program {
		void run() throws Exception;
	}

	/** 运行程序并返回其标准输出 */
	public static String output(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make sure all printed text, including Chinese, is in the buffer when
		// it is decoded below.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			program.run();
		} finally {
			// System.out is restored even when the program throws; the exception then propagates
			// and the captured output is lost.
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}
}
