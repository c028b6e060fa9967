/*
 * Builds bank batch transactions from pending records, using the caller's connection, and never
 * commits or rolls back itself. The constructor looks up the transaction code in code_library.
 * Attribute1 becomes the collect/pay flag (R or P) and Attribute2 becomes the
 * individual/organisation type. initBatch turns undeducted BATCH_DEDUCT rows into status-01
 * TRANSACTION_RECORD rows, but only for accounts whose bank has a configured channel; the other
 * deduct rows are marked status 2. execute walks each enabled bank that has a channel. Through
 * insertBank it groups that bank's status-01 records into TRANSCATION_BATCH_INFO headers with
 * TRANSCATION_BATCH_DETAIL lines, and moves each record to status 02.
 */
package com.velvora.transcation.batch;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.util.DataConvert;
import com.velvora.p2p.interfaces.utils.GenSerialNo;
import com.velvora.p2p.interfaces.utils.InterfaceHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 生成批量交易信息,个人批量交易的类 
 *
 */
public class MakeTransBatch {
	/**
	 * In initBatch, every commitNumber counted rows the queued insert and update batches are
	 * executed; this only runs executeBatch and does not commit.
	 */
	private int commitNumber = 10000;				//设置提交条数
	/**
	 * insertBank checks this count before it adds a record, so one record split into several
	 * pieces can carry a batch past it.
	 */
	private int MAX_BATCH_NUMBER = 950;				//设置最大批量处理条数
	private Log logger = ARE.getLog();
	private Connection connection = null;			//数据连接，由外部传入
	/**
	 * All enabled bank codes; execute reads each row's per-piece limit and channel columns.
	 */
	private final String queryTransBank = "select * from code_library where codeno='BankNo' and isinuse='1'";
	/**
	 * Attribute1 gives the R/P flag; Attribute2 equal to "C" selects the organisation queries in
	 * insertBank.
	 */
	private final String queryTransType = "select Attribute1,Attribute2 from code_library where codeno='TransCode' and itemno=? and isinuse='1' ";
	/**
	 * Parameters are bank code, transaction code and status; the ACCOUNT_DETAIL join supplies the
	 * certType and certId columns read for individual records.
	 */
	private final String queryIndTrans =
			"select * from TRANSACTION_RECORD TTR,ACCOUNT_INFO TAI,ACCOUNT_DETAIL AD " +
			" where TTR.RELAACCOUNT=TAI.SERIALNO " +
			"  and TAI.USERID=AD.USERID " +
			"  and TAI.ACCOUNTBELONG=? " +
			"   and TTR.TRANSTYPE=? and TTR.STATUS=? ";
	/**
	 * Has no ACCOUNT_DETAIL join, which is why insertBank reads no certificate fields on the "C"
	 * path.
	 */
	private final String queryOrgTrans = 
			"select * from TRANSACTION_RECORD TTR,ORG_ACCOUNT_INFO TAI " +
			" where TTR.RELAACCOUNT=TAI.SERIALNO  " +
			"   and TAI.ACCOUNTBELONG=? " +
			"   and TTR.TRANSTYPE=? and TTR.STATUS=? ";
	private String insertInfo = "insert into TRANSCATION_BATCH_INFO(SERIALNO,TRANSCODE,BANK_CODE,TRANSCHANNEL,TRANSDATE,TRANSAMOUNTSUM,TRANSCOUNT,STATUS) values (?,?,?,?,?,?,?,?)";
	private final String insertDetail = "insert into TRANSCATION_BATCH_DETAIL(SERIALNO,TRANSSN,TRANSSERIALNO,ACCT_TYPE,ACCT_NO,ACCT_NAME,ACCOUNT_PROP,AMOUNT,STATUS,CERTID,CERTTYPE,ORDERNO) values (?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Ceiling on the summed amount of one batch header; a record that would push the sum above it
	 * starts a new batch.
	 */
	private double LIMIT_AMOUNT = 10000000;			//批量处理的总金额限制
	private final String updateRecordSql = "update TRANSACTION_RECORD set status=?,transChannel=? where serialno=?";
	private String transType = "";									//交易码
	/**
	 * Written on records created by initBatch and used by insertBank to select them; batched
	 * records are moved to "02".
	 */
	private String status = "01";									//交易状态 
	/**
	 * Replaced from Attribute2 in the constructor; only "C" takes the organisation path, any other
	 * value the individual one.
	 */
	private String indOrgType = "P";								//机构/个人
	/**
	 * Filled from Attribute1; it selects the channel and limit columns and is stored as DIRECTION
	 * on new records.
	 */
	private String transCodeType = "";								//代收代付
	/**
	 * Maps a bank ItemNo to its channel id; only initBankList fills it, so it stays empty until
	 * initBatch runs.
	 */
	private HashMap<String,String> allowBankList = new HashMap<String,String>();		//批量放款的银行range 
	
	/**
	 * @param transType
	 * @param connection
	 * @throws Exception
	 */
	public MakeTransBatch(String transType,Connection connection)throws Exception{
		this.connection = connection;
		this.transType = transType;
		// Throws when the code is not configured, so a constructed object always has transCodeType
		// set.
		setTransType();
	}
	
	/**
	 * For each deduct row with status '0' for the date and business number, looks up the user's
	 * account (status 2, ISReturnCard 1). If the account's bank is allowed, it queues a record for
	 * payAmount minus frozenamt, for example 500 minus 120 gives 380. Otherwise, or when no
	 * account is found, it queues an update that marks the deduct row status 2.
	 */
	public final void initBatch(String businessNo,String inputDate) throws Exception{
		logger.info("开始初始化批量扣款信息至[TRANSACTION_RECORD]表中");
		//信息初始化
		initBankList();
		String queryDeductDetail = "select * from BATCH_DEDUCT TBD " +
				" where INPUTDATE=? " +
				" and BUSINESSNO=? and deductStatus='0'";
		String insertBatchRecord = InterfaceHelper.getInsertSql("TRANSACTION_RECORD", 
				new String[]{"SERIALNO","USERID","AMOUNT","TRANSTYPE","RELAACCOUNT","TRANSACTIONSERIALNO",
							"TRANSCHANNEL","BATCHNO","BATCHDATE","STATUS","INPUTTIME","DIRECTION","RELAACCOUNTTYPE","REMARK"});
		String queryUserAcct = "select * from ACCOUNT_INFO where USERID=? and status='2' and ISReturnCard = '1'";
		// Marks deduct rows that get no record: status 2, their own serial copied into
		// LUFAXBATCHID, BANKCARDAMT zeroed.
		String updateBatchDeduct = "update BATCH_DEDUCT  set DEDUCTSTATUS='2',LUFAXBATCHID=SERIALNO,BANKCARDAMT=0 where INPUTDATE=? and SERIALNO=? and BUSINESSNO=?";
		//更新批量扣款表信息，批量扣款表的流水号保存至批量交易流水号
		PreparedStatement psQueryDeduct = null;
		PreparedStatement psBatchRecord = null;
		PreparedStatement psQueryUserAcct = null;
		PreparedStatement psUpdateBatchDedcut = null;
		ResultSet rsQuery = null;
		ResultSet rsQueryUserAcct = null;
		int recordNumber = 0;
		try{
			psBatchRecord = connection.prepareStatement(insertBatchRecord);
			psQueryUserAcct = connection.prepareStatement(queryUserAcct);
			psQueryDeduct = connection.prepareStatement(queryDeductDetail);
			InterfaceHelper.setPreparedStatement(psQueryDeduct, new Object[]{inputDate,businessNo});
			psUpdateBatchDedcut = connection.prepareStatement(updateBatchDeduct);
			rsQuery = psQueryDeduct.executeQuery();
			while(rsQuery.next()){
				// LUFAXREQID holds the user id matched against ACCOUNT_INFO.USERID.
				String userId = rsQuery.getString("LUFAXREQID");
				double payAmount = rsQuery.getDouble("PAYAMOUNT");
				double frozenamt = rsQuery.getDouble("FROZENAMT");
				logger.debug("BatchAllinpayTranscation=====================自动代扣金额：【"+payAmount+"】，冻结金额："
						+ "【"+frozenamt+"】，代扣充值金额：【"+
						(payAmount-frozenamt) + "】");
				// A serial is generated for every deduct row, even for rows that end up with no
				// record.
				String serialNo = GenSerialNo.getSerialNoByCon("", "TRANSACTION_RECORD",
						"SERIALNO", "yyyyMMdd", "00000000", new Date(), connection);
				String sLoanSerialNo = rsQuery.getString("LoanSerialNo");
				String transcationSerialNo = rsQuery.getString("SerialNo");
				InterfaceHelper.setPreparedStatement(psQueryUserAcct, new Object[]{userId});
				rsQueryUserAcct = psQueryUserAcct.executeQuery();
				if(rsQueryUserAcct.next()){
					String acctSerialNo = rsQueryUserAcct.getString("serialno");
					String acctBelong = rsQueryUserAcct.getString("AccountBelong");
					if(allowBankList.containsKey(acctBelong)){
						//属于满足放款的银行
						String userAccountType = rsQueryUserAcct.getString("UserAccountType");//借款人账户类型
						String accountType = "001";
						if("002".equals(userAccountType)){
							accountType = "002";
						}
						// TRANSACTIONSERIALNO joins the loan serial and deduct serial with "@";
						// the channel comes from allowBankList, BATCHNO is businessNo and
						// BATCHDATE is inputDate.
						InterfaceHelper.setPreparedStatement(psBatchRecord, new Object[]{
								serialNo,userId,payAmount-frozenamt,transType,acctSerialNo,
								sLoanSerialNo+"@"+transcationSerialNo,
								allowBankList.get(acctBelong),businessNo,inputDate,status,
								InterfaceHelper.getToday("/")+" "+InterfaceHelper.getNow(":"),
								transCodeType,accountType,"自动充值(晚间批量)"
						});
						psBatchRecord.addBatch();
					}else{
						//不属于满足放款的银行;更新批量处理表，批量处理失败
						logger.info("用户编号："+userId+"，所属银行："+acctBelong+" 不在允许范围！");
						InterfaceHelper.setPreparedStatement(psUpdateBatchDedcut, new Object[]{
								inputDate,transcationSerialNo,businessNo
						});
						psUpdateBatchDedcut.addBatch();
					}
					// Counts rows whose account was found, both allowed and rejected; rows without
					// an account are not counted in the logged total.
					recordNumber ++;
					// With commitNumber 10000, the 10000th and 20000th counted rows flush both
					// queues; the remainder is flushed after the loop.
					if(recordNumber % commitNumber == 0){
						psBatchRecord.executeBatch();
						psUpdateBatchDedcut.executeBatch();
					}
				}else{
					//未找到批量扣款的账户信息
					logger.warn("用户编号[" + userId + "]未找到有效的扣款卡号");
					InterfaceHelper.setPreparedStatement(psUpdateBatchDedcut, new Object[]{
							inputDate,transcationSerialNo,businessNo
					});
					psUpdateBatchDedcut.addBatch();
				}
				// Closed on each pass because psQueryUserAcct is re-executed for the next row.
				rsQueryUserAcct.close();
			}
			rsQuery.close();
			psUpdateBatchDedcut.executeBatch();
			psBatchRecord.executeBatch();
			logger.info("开始初始化批量扣款信息至[TRANSACTION_RECORD]表中完成,共处理["+recordNumber+"]笔数据!");
		}finally{
			if(psQueryDeduct != null)psQueryDeduct.close();
			if(psBatchRecord != null)psBatchRecord.close();
			if(psQueryUserAcct != null)psQueryUserAcct.close();
			if(psUpdateBatchDedcut != null)psUpdateBatchDedcut.close();
		}
	}
	
	/**
	 * 批量处理任务
	 * @throws Exception
	 */
	public void execute() throws Exception{
		PreparedStatement psQueryBank = null;		//所有已配置银行参数信息
		ResultSet rsQueryBank = null;
		logger.info("开始生成批量处理任务 处理的交易代码["+transType+"]");
		try {
			//获取配置信息
			//1.确定是代收还是代付 (代收传入类型为R，代付传入类型为P)
			if(!InterfaceHelper.isInArray(transCodeType, new String[]{"P","R"})){
				throw new Exception(transCodeType+"不是合法的代收代付标志,代收代付标志只能为P,R！");
			}
			psQueryBank = connection.prepareStatement(queryTransBank);
			rsQueryBank = psQueryBank.executeQuery();
			while(rsQueryBank.next()){
				String bankNo = rsQueryBank.getString("ItemNo");			//银行代码
				// Passed to getAmountList as the per-piece limit; a value of 0 disables splitting.
				double limitAmount = 0.0;		//银行每条代收代付的上限
				String channel = "";  	//代收代付交易渠道
				if(transCodeType.equals("R")){
					limitAmount = rsQueryBank.getDouble("Attribute7");
					channel = rsQueryBank.getString("Attribute5");
				}else{
					limitAmount = rsQueryBank.getDouble("Attribute3");
					channel = rsQueryBank.getString("Attribute6");
				}
				// "".equals is false for null, so the null check still rejects a missing channel.
				if(!"".equals(channel) && channel != null){        //配置了交易渠道
					insertBank(bankNo,channel,limitAmount);
				}else{         //未配置交易渠道
					logger.debug("银行["+bankNo+"]未配置交易渠道,无法执行批量处理!");
				}
			}
			rsQueryBank.close();
		}finally{
			if(psQueryBank != null)psQueryBank.close();
		}
		logger.info("生成批量处理任务完成,处理的交易代码["+transType+"]");
	}

	
	
	/**
	 * 设置私有变量的交易类型，传入的交易码在CODE_LIBRARY表中需要存在
	 * 如不存在，则抛出异常
	 * @throws Exception
	 */
	private void setTransType() throws Exception{
		PreparedStatement psQueryTransType = null; 
		try{
			psQueryTransType = connection.prepareStatement(queryTransType);
			psQueryTransType.setString(1, transType);
			ResultSet rsQueryTransType = psQueryTransType.executeQuery();
			// Only the first matching code_library row is used.
			if(rsQueryTransType.next()){
				transCodeType = rsQueryTransType.getString("Attribute1");
				indOrgType = rsQueryTransType.getString("Attribute2");
			}else{
				throw new Exception("未找到交易码["+transType+"]");
			}
		}finally{
			if(psQueryTransType != null)psQueryTransType.close();
		}
	}
	
	/**
	 * 获取批量处理的银行信息
	 * @throws Exception 
	 */
	private void initBankList() throws Exception{
		String queryBankList = "select * from code_library where codeno='BankNo' and isinuse='1'";
		String queryChannelColumn = "";
		//配置了交易渠道
		if(transCodeType.equals("R")){
			queryChannelColumn = "attribute5";
		}else{
			queryChannelColumn = "attribute6";
		}
		// Keeps the same bank set as execute but drops banks whose channel column for this flag is
		// null.
		queryBankList += " and " + queryChannelColumn + " is not null ";
		ResultSet rsQueryBank = null;
		PreparedStatement psQueryBank = null;
		try{
			psQueryBank = connection.prepareStatement(queryBankList);
			rsQueryBank = psQueryBank.executeQuery();
			while(rsQueryBank.next()){
				String channelId = rsQueryBank.getString(queryChannelColumn);
				// Key is the bank ItemNo and value is its channel; a repeated ItemNo overwrites
				// the earlier entry.
				allowBankList.put(rsQueryBank.getString("itemNo"),channelId);
			}
			rsQueryBank.close();
		}finally{
			if(psQueryBank != null)psQueryBank.close();
		}
	}
	
	/**
	 * 插入批量交易信息基本表
	 * @param bankNo			银行代码
	 * @param channel			渠道类型
	 * @param limitAmount		限额
	 */
	private final void insertBank(String bankNo,String channel,double limitAmount) throws Exception{
		PreparedStatement psQueryBankTrans = null;	//find bankTrans
		ResultSet rsQueryBankTrans = null;			//查找该银行所有交易(单笔)
		PreparedStatement psInsertInfo = null;		//插入批量基本表 TCBI
		PreparedStatement psInsertDetail = null;	//插入批量详情表 TCBD
		PreparedStatement psUpdateRecord = null;
		HashMap<String,Double> transSerialNoMap = new HashMap<String,Double>();
		try{
			String transSerialNo = "";					//记录每个子批量的流水号
			double transAmountSum = 0.0;				//记录该流水号下的汇总金额
			int transCount = 0;							//记录该流水号下的总笔数
			if("C".equals(indOrgType)){
				//机构批量
				psQueryBankTrans = connection.prepareStatement(queryOrgTrans);
			}else{
				//个人批量
				psQueryBankTrans = connection.prepareStatement(queryIndTrans);
			}
			psQueryBankTrans.setString(1, bankNo);
			psQueryBankTrans.setString(2, transType);
			psQueryBankTrans.setString(3, status);
			rsQueryBankTrans = psQueryBankTrans.executeQuery();
			psInsertDetail = connection.prepareStatement(insertDetail);
			psInsertInfo = connection.prepareStatement(insertInfo);
			psUpdateRecord = connection.prepareStatement(updateRecordSql);
			while(rsQueryBankTrans.next()){
				// The serial is created only when the first record arrives, so a bank with no
				// records inserts nothing.
				if("".equals(transSerialNo)){
					transSerialNo = GenSerialNo.getSerialNoByCon("",
							"TRANSCATION_BATCH_INFO", "SERIALNO", 
							"yyyyMMdd", "00000000", new Date(), connection);
					transSerialNoMap.put(transSerialNo,0.0d);
					logger.info("开始处理["+bankNo+"]，生成交易流水号["+transSerialNo+"]");
				}
				double amount = rsQueryBankTrans.getDouble("AMOUNT");
				String certType = "";
				String certId = "";
				// Certificate fields stay empty on the organisation path, whose query has no
				// ACCOUNT_DETAIL join.
				if(!("C".equals(indOrgType))){
					certType = rsQueryBankTrans.getString("certType");
					certId = rsQueryBankTrans.getString("certId");
				}
				//如果当前笔的金额加入之前的金额大于批量允许的金额，则另起一批；
				//如果批量笔数大于银行允许的最大笔数，则另起一批
				if( (transAmountSum + amount) > LIMIT_AMOUNT
						|| transCount >= MAX_BATCH_NUMBER){
					// When the very first record alone exceeds the limit, the count is still 0, so
					// nothing is flushed and only a fresh serial is taken.
					if(transCount > 0){
						//执行插入基本表动作
						psInsertInfo.setString(1, transSerialNo);
						psInsertInfo.setString(2, transType);
						psInsertInfo.setString(3, bankNo);
						psInsertInfo.setString(4, channel);
						psInsertInfo.setString(5, InterfaceHelper.getToday("/"));
						psInsertInfo.setDouble(6, transAmountSum);
						psInsertInfo.setInt(7, transCount);
						psInsertInfo.setString(8, "0");
						// Details, header and status updates are flushed together, so a header's
						// totals match the detail lines and records written with it.
						psInsertDetail.executeBatch();		//执行明细插入
						psInsertInfo.execute();				//执行基本表插入
						psUpdateRecord.executeBatch();
						logger.info("开始处理["+bankNo+"]完成,共生成批量条数【"+transCount + "】");
					}
					//重置参数,生成新的批量记录
					transAmountSum = 0.0;
					transCount = 0;
					transSerialNo = GenSerialNo.getSerialNoByCon("",
							"TRANSCATION_BATCH_INFO", "SERIALNO", 
							"yyyyMMdd", "00000000", new Date(), connection);
				}
				//首先更新状态
				String serialNo= rsQueryBankTrans.getString("serialNo");
				// Queued so it is flushed together with the same batch as this record's detail
				// lines.
				psUpdateRecord.setString(1, "02");
				psUpdateRecord.setString(2, channel);
				psUpdateRecord.setString(3, serialNo);
				psUpdateRecord.addBatch();
				//选择明细表进行插入
				transCount = insertBankDetail(psInsertDetail, 
						transSerialNo,
						certType,certId,
						bankNo,transCount,
						limitAmount,
						rsQueryBankTrans);
				// Adds the full record amount, which equals the sum of its split pieces up to
				// rounding.
				transAmountSum = transAmountSum + rsQueryBankTrans.getDouble("AMOUNT");
				transSerialNoMap.put(transSerialNo, transAmountSum);
			}
			//执行数据组插入，既保证明细数据都已插入
			if(transCount > 0){
				//执行插入基本表动作
				psInsertInfo.setString(1, transSerialNo);
				psInsertInfo.setString(2, transType);
				psInsertInfo.setString(3, bankNo);
				psInsertInfo.setString(4, channel);
				psInsertInfo.setString(5, InterfaceHelper.getToday("/"));
				psInsertInfo.setDouble(6, transAmountSum);
				psInsertInfo.setInt(7, transCount);
				psInsertInfo.setString(8, "0");
				psInsertDetail.executeBatch();		//执行明细插入 
				psInsertInfo.execute();				//执行基本表插入
				psUpdateRecord.executeBatch();
				logger.info("开始处理["+bankNo+"]完成,共生成批量条数【"+transCount + "】");
			}
			rsQueryBankTrans.close();
		}finally{
			if(psQueryBankTrans != null)psQueryBankTrans.close();
			if(psInsertInfo != null)psInsertInfo.close();
			if(psInsertDetail != null)psInsertDetail.close();
			if(psUpdateRecord != null)psUpdateRecord.close();
		}
	}
	
	/**
	 * Writes one detail line per piece from getAmountList and numbers the lines from snNumber.
	 * ORDERNO is the batch serial followed by the number left-padded to 4 digits, so serial S and
	 * sn 7 give S0007. Returns the number after the last piece written.
	 */
	private final int insertBankDetail(PreparedStatement psInsert,
			String transSerialNo,
			String certType,String certId,
			String bankNo,int snNumber,double limitAmount,ResultSet rsQuery
			) throws Exception{
		double amount = 0.0;
		int sn = snNumber;
		ArrayList<Double> transAmountArray = new ArrayList<Double>();
		String acctNo = DataConvert.toString(rsQuery.getString("ACCOUNTNO"));
		String acctName = DataConvert.toString(rsQuery.getString("ACCOUNTNAME"));//账户名称
		String userAccountType = DataConvert.toString(rsQuery.getString("UserAccountType"));//借款人账户类型
		amount = rsQuery.getDouble("AMOUNT");
		String serialNo = DataConvert.toString(rsQuery.getString("serialNo"));//关联单据ID
		transAmountArray = getAmountList(amount,limitAmount);
		for(int i = 0;i<transAmountArray.size();i ++){
			psInsert.setString(1, transSerialNo);
			psInsert.setInt(2, sn);
			psInsert.setString(3, serialNo);	//关联单据ID,写入交易流水号
			psInsert.setString(4, "00");//账户类型
			psInsert.setString(5, acctNo);				//账号
			psInsert.setString(6, acctName);			//户名
			//借款人账户类型
			if("002".equals(userAccountType)){
				// Account property is "1" for user account type 002 and "0" for anything else,
				// including empty.
				psInsert.setString(7, "1");			//账户属性
			}else{
				psInsert.setString(7, "0");			//账户属性
			}
			psInsert.setDouble(8, transAmountArray.get(i));		//交易金额
			psInsert.setString(9, "0"); //交易状态
			psInsert.setString(10, certId);		    //证件号码
			psInsert.setString(11, certType);		//证件类型
			psInsert.setString(12, transSerialNo+InterfaceHelper.lpad(sn+"", 4, "0"));//交易分笔流水号
			sn = sn + 1;
			psInsert.addBatch();
		}
		return sn;
		
	}
	
	/**
	 * 根据交易金额，批量处理的上限，获得批量处理的交易放款金额
	 * @param amount
	 * @param limitAmount
	 * @return
	 */
	private final ArrayList<Double> getAmountList(double amount,double limitAmount){
		ArrayList<Double> transAmountArray = new ArrayList<Double>();
		if(amount <= limitAmount || limitAmount == 0.0){
			//交易金额小于或等于批量处理金额上限，返回原值
			transAmountArray.add(Double.valueOf(amount));
		}else{
			double dTemp = amount;
			while(dTemp > limitAmount){
				transAmountArray.add(Double.valueOf(limitAmount));
				dTemp = dTemp - limitAmount;
			}
			// Only the remainder is rounded to 2 decimals, to absorb error from repeated double
			// subtraction.
			if(dTemp > 0){
				transAmountArray.add(Double.valueOf(
						InterfaceHelper.round(dTemp, 2)
						));
			}
		}
		return transAmountArray;
	}
	
	/**
	 * Must be set before execute to affect how insertBank splits batches.
	 */
	public void setMAX_BATCH_NUMBER(int maxBatchNumber){
		MAX_BATCH_NUMBER = maxBatchNumber;
	}
	
	public void setLIMIT_AMOUNT(double limitAmount){
		LIMIT_AMOUNT = limitAmount;
	}
}
