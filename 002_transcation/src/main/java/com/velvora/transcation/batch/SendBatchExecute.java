/*
 * Sends one batch header row through the message sender. It maps the row's serial (under both key
 * spellings), count and amount sum (rounded to 2 decimals) into parameters. It then resolves the
 * SendBatchName transaction for the row's channel and sends on the inherited connection. On
 * success it records status "1" with the returned log id; a failure is logged, and a channel with
 * no configured name throws.
 */
package com.velvora.transcation.batch;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.message.send.SendFactory;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;
import com.velvora.transcation.SendBatchTranscation;
import com.velvora.transcation.utils.TranscationUtils;

import java.sql.ResultSet;
import java.util.HashMap;

public class SendBatchExecute extends SendBatchTranscation{
	private Log logger = ARE.getLog();
	@Override
	public void init() throws Exception {
		
	}

	@Override
	public void send(ResultSet rsQuery) throws Exception {
		HashMap<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("SerialNo", rsQuery.getString("SerialNo"));
		parameters.put("SERIALNO", rsQuery.getString("SerialNo"));
		parameters.put("TOTALNUMBER", rsQuery.getInt("TRANSCOUNT"));
		parameters.put("TOTALAMOUNT", InterfaceHelper.round(rsQuery.getDouble("TRANSAMOUNTSUM"), 2));
		//获取发送交易的名称
		String channelId = rsQuery.getString("TRANSCHANNEL");
		//根据渠道编号，交易类型，交易码获得交易名称
		String transName = TranscationUtils.getChannelItemName(
				channelId, "TransNameConfig",
				"SendBatchName");
		if(transName != null && !"".equals(transName)){
			SendFactory sendf = new SendFactory(transName, parameters, connection);
			sendf.sendMessage();
			// Status and log id are updated only on success; a failed send leaves the row
			// unchanged apart from the error log.
			if(sendf.getTemplet().isSuccess()){
				//更新交易状态，记录返回的日志编号
				updateInfoStatus("1", sendf.getTemplet().getLogId());
			}else{
				logger.error("发送交易失败,失败信息["+
						sendf.getTemplet().getFeedBackCode()+
						" "+ sendf.getTemplet().getFeedBackMsg()+"]");
			}
		}else{
			throw new Exception("找不到渠道["+channelId+"]的交易接口");
		}
		logger.info("发送批量批量任务完成");
	}

	@Override
	public void close() throws Exception {
		
	}

}
