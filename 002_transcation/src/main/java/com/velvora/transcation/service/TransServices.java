/*
 * Service start-up hook that loads channel configuration from the database and registers the
 * implementation classes it names with TranscationFactory. init opens a connection, builds
 * TransChannelConfig to fill its static channel map, then walks every channel and passes it to
 * initTransClass. initTransClass reads six known channel codes and turns each item's attribute1
 * into a Class. The connection is closed only after all loading ends, because every query runs
 * inside that construction. shutdown does nothing.
 */
package com.velvora.transcation.service;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.log.Log;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.TranscationFactory;
import com.velvora.transcation.channel.ChannelCodes;
import com.velvora.transcation.channel.ChannelInfo;
import com.velvora.transcation.channel.ChannelItem;
import com.velvora.transcation.channel.TransChannelConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 接口交易初始化类Services
 */
public class TransServices implements AREService{

	private final Log logger = ARE.getLog();
	private String serviceId = "接口交易初始化类Services";
	private String serviceDescribe = "接口交易初始化类Services";
	private String serviceVersion = "1.0";
	private String serviceProvider = "Velvora";
	/**
	 * These six values are the channelCode keys looked up in each channel's ChannelInfo; a channel
	 * without a given code simply skips that group.
	 */
	private final String REAL_TIME_TRADE_CONFIG = "RealTimeTransClass";
	private final String QUERY_BATCH_TRADE_CONFIG = "QueryBatchTransClass";
	private final String SEND_BATCH_TRADE_CONFIG = "SendBatchTransClass";
	private final String QUERY_REAL_TIME_TRADE_CONFIG = "QueryRealTimeTransClass";
	private final String QUERY_STATEMENT_TRADE_CONFIG = "QueryStatementTransClass";
	private final String QUERY_DELAY_TRADE_CONFIG = "QueryDelayTransClass";
	@Override
	public String getServiceDescribe() {
		return serviceDescribe;
	}

	@Override
	public String getServiceId() {
		return serviceId;
	}

	@Override
	public String getServiceProvider() {
		return serviceProvider;
	}

	@Override
	public String getServiceVersion() {
		return serviceVersion;
	}

	@Override
	public void init() throws AREException {
		logger.info("开始加载渠道配置信息！");
		Connection connection = null;
		try {
			connection = InterfaceHelper.getDBConnection();
			// The instance itself is discarded; construction runs all queries and leaves the
			// result in TransChannelConfig's static map, which the next line reads.
			new TransChannelConfig(connection);
			HashMap<String, ChannelInfo> channels = TransChannelConfig.getChannels();
			// HashMap iteration gives no fixed channel order, so registration order across
			// channels can vary between runs.
			Iterator<String> i = channels.keySet().iterator();
			while (i.hasNext()) {
				String channelId = i.next();
				ChannelInfo channelInfo = channels.get(channelId);
				logger.debug("开始加载渠道[" + channelInfo.getChannelId() + "] [" + channelInfo.getChannelName() + "]的相关信息!");
				// 加载相关渠道关联交易信息
				initTransClass(channelInfo);
				logger.debug("加载渠道[" + channelInfo.getChannelId() + "] [" + channelInfo.getChannelName() + "]的相关信息完成!");
			}
			logger.info("加载渠道配置信息完成！");
		}catch(Exception e) {
			logger.error("加载渠道配置信息失败！");
			e.printStackTrace();
			throw new AREException("加载渠道配置信息失败：" + e);
		}finally{
			// Closing errors are only printed, so they cannot replace the exception thrown by the
			// loading above.
			try {
				if(connection != null) connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化各个渠道相关交易信息类
	 * @param channelInfo
	 * @throws Exception
	 */
	private final void initTransClass(ChannelInfo channelInfo) throws Exception {
		// Holds the item number currently being registered; it is reused across all six loops.
		String itemNo = "";
		//初始化实时交易类
		ChannelCodes realTimeCodes = channelInfo.getChannelCode(REAL_TIME_TRADE_CONFIG);
		if(realTimeCodes != null) {
			HashMap<String, ChannelItem> realTimeItems = realTimeCodes.getChannelItems();
			if(realTimeItems != null) {
				Iterator<String> i = realTimeItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = realTimeItems.get(itemNo);
					// The channel id and item number together key the registration. attribute1
					// must hold a fully qualified class name that Class.forName can load,
					// otherwise ClassNotFoundException ends initialization.
					TranscationFactory.putRealTimeTradeTranscation(channelInfo.getChannelId(), itemNo, Class.forName(item.getAttribute1()));
				}
			}
		}
		
		//初始化批量请求类
		ChannelCodes queryBatchCodes = channelInfo.getChannelCode(QUERY_BATCH_TRADE_CONFIG);
		if (queryBatchCodes != null) {
			HashMap<String, ChannelItem> queryBatchItems = queryBatchCodes.getChannelItems();
			if (queryBatchItems != null) {
				Iterator<String> i = queryBatchItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = queryBatchItems.get(itemNo);
					// Batch query classes register under the same channel and item key pair.
					TranscationFactory.putQueryTranscation(channelInfo.getChannelId(), itemNo, Class.forName(item.getAttribute1()));
				}
			}
		}
		//初始化批量交易类
		ChannelCodes batchTradeCodes = channelInfo.getChannelCode(SEND_BATCH_TRADE_CONFIG);
		if (batchTradeCodes != null) {
			HashMap<String, ChannelItem> batchTradeItems = batchTradeCodes.getChannelItems();
			if (batchTradeItems != null) {
				Iterator<String> i = batchTradeItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = batchTradeItems.get(itemNo);
					TranscationFactory.putSendBatchTranscation(channelInfo.getChannelId(), itemNo, Class.forName(item.getAttribute1()));
				}
			}
		}
		//初始化实时查询交易类
		ChannelCodes queryRealTimeCodes = channelInfo.getChannelCode(QUERY_REAL_TIME_TRADE_CONFIG);
		if (queryRealTimeCodes != null) {
			HashMap<String, ChannelItem> queryRealTimeItems = queryRealTimeCodes.getChannelItems();
			if (queryRealTimeItems != null) {
				Iterator<String> i = queryRealTimeItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = queryRealTimeItems.get(itemNo);
					// Only the channel id is passed here, so the item number takes no part in the
					// key for real-time query classes.
					TranscationFactory.putRealTimeQueryTranscation(channelInfo.getChannelId(), Class.forName(item.getAttribute1()));
				}
			}
		}
		//初始化对账单类
		ChannelCodes statementCodes = channelInfo.getChannelCode(QUERY_STATEMENT_TRADE_CONFIG);
		if (statementCodes != null) {
			HashMap<String, ChannelItem> statementItems = statementCodes.getChannelItems();
			if (statementItems != null) {
				Iterator<String> i = statementItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = statementItems.get(itemNo);
					// Statement classes are likewise registered per channel with no item number.
					TranscationFactory.putStatementQueryTranscation(channelInfo.getChannelId(), Class.forName(item.getAttribute1()));
				}
			}
		}
		//初始化延迟通知交易类
		ChannelCodes delayCodes = channelInfo.getChannelCode(QUERY_DELAY_TRADE_CONFIG);
		if (delayCodes != null) {
			HashMap<String, ChannelItem> delayItems = delayCodes.getChannelItems();
			if (delayItems != null) {
				Iterator<String> i = delayItems.keySet().iterator();
				while (i.hasNext()) {
					itemNo = i.next();
					ChannelItem item = delayItems.get(itemNo);
					// Delay notification items go through the same registration call as the
					// real-time trade items above, sharing that channel and item key space.
					TranscationFactory.putRealTimeTradeTranscation(channelInfo.getChannelId(), itemNo, Class.forName(item.getAttribute1()));
				}
			}
		}
	}

	@Override
	public void shutdown() {
	}

}
