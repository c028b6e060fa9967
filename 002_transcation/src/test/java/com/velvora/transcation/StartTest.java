/*
 * Checks the channel configuration loaded at startup against the demo data. The factory must hand
 * out the configured classes and reject an unknown channel or code with exact messages. Startup
 * must fail when a configured class cannot be loaded, and the lookup utilities must give the
 * expected values for present and absent items.
 */
package com.velvora.transcation;

import com.velvora.are.AREException;
import com.velvora.transcation.service.TransServices;
import com.velvora.transcation.utils.TranscationUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {
	@BeforeAll
	static void start() throws Exception {
		// The name gives this class its own in-memory database.
		TestEnv.start("start");
	}

	@Test
	void factoryHandsOutConfiguredClassAndNamesUnknownChannelOrCode() throws Exception {
		assertEquals("com.velvora.transcation.sina.query.BalanceQuery",
				TranscationFactory.getRealTimeTradeTranscation("3010", "BalanceQuery").getClass().getName());
		assertEquals("com.velvora.transcation.batch.SendBatchExecute",
				TranscationFactory.getSendBatchTranscation("3010", "2001").getClass().getName());
		// The messages are compared word for word, so any change to the factory's wording breaks
		// these assertions.
		Exception channel = assertThrows(Exception.class, () -> TranscationFactory.getRealTimeTradeTranscation("9999", "BalanceQuery"));
		assertEquals("交易渠道[9999]不存在或者无批量查询权限!", channel.getMessage());
		Exception code = assertThrows(Exception.class, () -> TranscationFactory.getRealTimeTradeTranscation("3010", "9999"));
		assertEquals("交易渠道[3010] 不存在交易代码[9999]的实时交易配置!", code.getMessage());
	}

	@Test
	void startFailsOnConfiguredClassThatIsMissing() throws Exception {
		// A row naming a class that does not exist makes TransServices.init throw an AREException
		// carrying the ClassNotFoundException text.
		TestEnv.update("insert into CHANNEL_DETAIL (CHANNELID,CHANNELCODE,CHANNELITEMNO,ISINUSE,ATTRIBUTE1) values ('3010','RealTimeTransClass','9990','1','com.velvora.NoSuchClass')");
		try {
			AREException missing = assertThrows(AREException.class, () -> new TransServices().init());
			assertEquals("加载渠道配置信息失败：java.lang.ClassNotFoundException: com.velvora.NoSuchClass", missing.getMessage());
		} finally {
			TestEnv.update("delete from CHANNEL_DETAIL where CHANNELITEMNO='9990'");
			new TransServices().init();
		}
	}

	@Test
	void utilsLookUpShippedConfiguration() {
		assertEquals("新浪_查询余额", TranscationUtils.getChannelItemName("3010", "TransNameConfig", "BalanceQuery"));
		assertEquals("com.velvora.transcation.sina.realtime.FreezeBalance",
				TranscationUtils.getChannelAttribute1("3010", "RealTimeTransClass", "1020"));
		assertEquals("ICBC", TranscationUtils.getChannelBankNo("3010", "0102"));
		// The account type selects the bank code: 002 gives ICBC_B2B and 001 gives plain ICBC.
		assertEquals("ICBC_B2B", TranscationUtils.getBankNoWithAccType("3010", "0102", "002"));
		assertEquals("ICBC", TranscationUtils.getBankNoWithAccType("3010", "0102", "001"));
		// Absent items give the empty string, not null.
		assertEquals("", TranscationUtils.getChannelItemName("3010", "TransNameConfig", "NoSuchItem"));
		assertEquals("", TranscationUtils.getChannelBankNo("3010", "9999"));
		assertEquals("", TranscationUtils.getChannelAttribute1("9999", "RealTimeTransClass", "1020"));
	}
}
