/*
 * Keeps JVM-wide static registries that map a channel ID to a handler class and hand out new
 * handler instances on request. Batch query, batch send and real-time trade use a two-level map
 * (channel, then transaction code), so one channel can hold many codes. Real-time query, statement
 * download and single query hold one class per key. Each get method looks up the key, then builds
 * a new object through the class's no-argument constructor and casts it to the expected handler
 * type. Registration for a channel must therefore happen before any lookup for it.
 */
package com.velvora.transcation;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 交易处理工厂类
 *
 */
public class TranscationFactory {
	//批量任务查询
	private static HashMap<String,HashMap<String,Class>> query_batch_map= new HashMap<String,HashMap<String,Class>>();
	//批量任务发送
	private static HashMap<String,HashMap<String,Class>> send_batch_map= new HashMap<String,HashMap<String,Class>>();
	//实时交易
	private static HashMap<String,HashMap<String,Class>> realTime_trans_map= new HashMap<String,HashMap<String,Class>>();
	//实时查询
	private static HashMap<String,Class> realTime_query_map= new HashMap<String,Class>();
	//对账
	private static HashMap<String,Class> statement_query_map= new HashMap<String,Class>();
	//单笔查询
	private static HashMap<String,Class> trans_query_map= new HashMap<String,Class>();
	
	/**
	 * 设置查询任务对象
	 * @param channelId
	 * @param transCode
	 * @param clasz
	 */
	public static final void putQueryTranscation(String channelId,String transCode,Class clasz){
		// Reuses the channel's existing inner map so codes registered earlier are kept.
		// Registering the same code again replaces its class.
		HashMap<String,Class> putObject = new HashMap<String,Class>();
		if(query_batch_map.containsKey(channelId)){
			putObject = query_batch_map.get(channelId);
		}
		putObject.put(transCode, clasz);
		query_batch_map.put(channelId, putObject);
	}
	
	/**
	 * 获取查询任务对象
	 * @param channelId
	 * @param transCode
	 * @return
	 * @throws Exception
	 */
	public static final QueryTranscation getQueryTranscation(String channelId,String transCode)throws Exception{
		QueryTranscation qt = null;
		if(query_batch_map.containsKey(channelId)){
			// A missing channel and a missing code fail differently. With only ("C1","Q1")
			// registered, asking for ("C1","Q2") throws the configuration message, while asking
			// for ("C2","Q1") throws the channel message.
			Class cReturn = query_batch_map.get(channelId).get(transCode);
	        if(cReturn==null){
			    throw new Exception("无法获取交易渠道["+channelId+"]的查询配置信息!");
			}
		        
		    // Each call creates a new instance, so callers never share handler state. A registered
		    // class that is not a QueryTranscation fails here with a ClassCastException.
		    qt = (QueryTranscation) cReturn.newInstance();
		    return qt;
		}else
			throw new Exception("交易渠道["+channelId+"]不存在或者无批量查询权限!");
	}
	
	/**
	 * 设置发送任务对象
	 * @param channelId
	 * @param transCode
	 * @param clasz
	 */
	public static final void putSendBatchTranscation(String channelId,String transCode,Class clasz){
		// Same merge as putQueryTranscation: codes accumulate per channel, and a repeated code
		// overwrites the earlier class.
		HashMap<String,Class> putObject = new HashMap<String,Class>();
		if(send_batch_map.containsKey(channelId)){
			putObject = send_batch_map.get(channelId);
		}
		putObject.put(transCode, clasz);
		send_batch_map.put(channelId, putObject);
	}
	
	/**
	 * 获取批量发送任务对象
	 * @param channelId
	 * @param transCode
	 * @return
	 * @throws Exception
	 */
	public static final SendBatchTranscation getSendBatchTranscation(String channelId,String transCode)throws Exception{
		SendBatchTranscation qt = null;
		if(send_batch_map.containsKey(channelId)){
			Class cReturn = send_batch_map.get(channelId).get(transCode);
	        if(cReturn==null){
			    throw new Exception("无法获取交易渠道["+channelId+"]批量发送交易处理!");
			}
		        
		    // A new SendBatchTranscation is returned each time, and its caller must still call
		    // init(String, Connection) before execute.
		    qt = (SendBatchTranscation) cReturn.newInstance();
		    return qt;
		}else
			throw new Exception("交易渠道["+channelId+"]交易代码["+transCode+"]不存在或者无批量发送权限!");
	}
	
	/**
	 * 设置实时交易
	 * @param channelId
	 * @param transCode
	 * @param clasz
	 */
	public static final void putRealTimeTradeTranscation(String channelId,String transCode,Class clasz){
		HashMap<String,Class> putObject = new HashMap<String,Class>();
		if(realTime_trans_map.containsKey(channelId)){
			putObject = realTime_trans_map.get(channelId);
		}
		putObject.put(transCode, clasz);
		realTime_trans_map.put(channelId, putObject);
	}
	
	/**
	 * 获取实时交易处理对象
	 * @param channelId
	 * @param transCode
	 * @return
	 * @throws Exception
	 */
	public static final RealTimeTradeTranscation getRealTimeTradeTranscation(String channelId,String transCode)throws Exception{
		RealTimeTradeTranscation qt = null;
		if(realTime_trans_map.containsKey(channelId)){
			Class cReturn = realTime_trans_map.get(channelId).get(transCode);
			if(cReturn == null){
				throw new Exception("交易渠道["+channelId+"] 不存在交易代码["+transCode+"]的实时交易配置!");
			}
			// Same instantiation rule as the batch lookups: a new object per call, cast to
			// RealTimeTradeTranscation.
			qt = (RealTimeTradeTranscation) cReturn.newInstance();
		    return qt;
		}else
			throw new Exception("交易渠道["+channelId+"]不存在或者无批量查询权限!");
	}
	
	/**
	 * 设置实时查询
	 * @param channelId
	 * @param clasz
	 */
	public static final void putRealTimeQueryTranscation(String channelId,Class clasz){
		// Only one class per channel is kept, so registering a channel again replaces the previous
		// class.
		realTime_query_map.put(channelId, clasz);
	}
	
	/**
	 * 获取实时查询处理对象
	 * @param channelId
	 * @return
	 * @throws Exception
	 */
	public static final RealTimeQueryTranscation getRealTimeQueryTranscation(String channelId)throws Exception{
		RealTimeQueryTranscation qt = null;
		if(realTime_query_map.containsKey(channelId)){
			Class cReturn = realTime_query_map.get(channelId);
			// Unlike the two-level lookups, a channel registered with a null class returns null
			// here instead of throwing, so callers must check the result.
			if(cReturn != null){
				qt = (RealTimeQueryTranscation) cReturn.newInstance();
			}
		    return qt;
		}
		else
			throw new Exception("交易渠道["+channelId+"]不存在或者无批量查询权限!");
	}
	
	/**
	 * 设置对账下载
	 * @param channelId
	 * @param clasz
	 */
	public static final void putStatementQueryTranscation(String channelId,Class clasz){
		statement_query_map.put(channelId, clasz);
	}
	
	/**
	 * 获取对账查询处理对象
	 * @param channelId
	 * @return
	 * @throws Exception
	 */
	public static final QueryStatementTranscation getStatementQueryTranscation(String channelId)throws Exception{
		QueryStatementTranscation qst = null;
		if(statement_query_map.containsKey(channelId)){
			Class cReturn = statement_query_map.get(channelId);
			if(cReturn != null){
				// Same null case as the real-time query lookup: a key mapped to null yields null
				// rather than an exception.
				qst = (QueryStatementTranscation) cReturn.newInstance();
			}
		    return qst;
		}
		else
			throw new Exception("交易渠道["+channelId+"]不存在或者无对账单下载权限!");
	}
	
	/**
	 * 设置单笔交易查询对象
	 * @param channelId
	 * @param clasz
	 */
	public static final void putSingleQueryAction(String channelId,Class clasz){
		trans_query_map.put(channelId, clasz);
	}
	
	/**
	 * 获取单笔交易查询处理对象
	 * @param transCode
	 * @return
	 * @throws Exception
	 */
	public static final RealTimeSingleQueryAction getSingleQueryAction(String transCode)throws Exception{
		RealTimeSingleQueryAction ttsqa = null;
		// Looks up the same key that putSingleQueryAction stored under its first argument.
		if(trans_query_map.containsKey(transCode)){
			Class cReturn = trans_query_map.get(transCode);
			if(cReturn != null){
				ttsqa = (RealTimeSingleQueryAction) cReturn.newInstance();
			}			
		    return ttsqa;
		}
		else
			throw new Exception("交易渠道["+transCode+"]不存在或者无查询处理!");
	}
	
	/**
	 * 获取单笔处理交易代码
	 */
	public static final String[] getSingleQueryTransCodes() throws Exception{
		// The array is sized to the current map, so an empty registry gives an empty array. Key
		// order follows HashMap iteration, not registration order.
		String[] sReturn = new String[trans_query_map.size()];
		int cnt = 0;
		Iterator i = trans_query_map.keySet().iterator();
		while(i.hasNext()){
			String key = (String)i.next();
			sReturn[cnt++]=key;
		}
		return sReturn;
	}
	
}
