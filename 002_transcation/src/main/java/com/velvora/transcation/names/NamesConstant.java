package com.velvora.transcation.names;

/**
 * 名称常量<k1,v1>
 */
public class NamesConstant {
	
	/**
	 * 交易明细表状态枚举
	 */
	public static enum TRANSACTION_RECORD {

		// 交易流水号
		SERIALNO,

		// 客户编号
		USERID, 

		// 方向
		DIRECTION, 

		// 金额
		AMOUNT, 

		// 余额
		BALANCE, 
		
		// 交易类型
		TRANSTYPE, 

		// 日期
		TRANSDATE, 

		// 时间
		TRANSTIME, 

		// 日志
		TRANSLOGID,
		
		// 关联银行账号
		RELAACCOUNT, 

		// 关联银行账户类型
		RELAACCOUNTTYPE,

		// 备注
		REMARK, 

		// 手续费
		HANDLCHARGE, 
		
		// 输入时间
		INPUTTIME,
		
		// 更新时间
		UPDATETIME,
		
		// 交易流水号
		TRANSACTIONSERIALNO,
		
		// 交易状态
		STATUS,
		
		// 交易渠道
		TRANSCHANNEL,
		
		// 交易查询批次号
		BATCHNO,
		
		// 实际查询时间
		BATCHDATE,
		
		// 实际操作金额
		ACTUALAMOUNT,
		
		// 证金客户
		ORGID,
		
		// 记账编号
		REBILLNO,
		// 差错登记
		ERRORSOLVE,
		// 差错处理操作员
		ERRORSOLVEUSER,
		// 差错处理时间
		ERRORSOLVETIME,
		// 实还本金
		ACTUALPAYCORPUSAMT,
		
		// 实还利息
		ACTUALPAYINTEAMT,
		
		// 实收罚息
		ACTUALFINEAMT,
		
		// 实还复利
		ACTUALCOMPDINTEAMT,
		
		// 实收账户管理费
		ACTUALPAYFEEAMT1,
		
		// 实收担保费用
		ACTUALPAYFEEAMT2,
		
		// 实收风险准备金
		ACTUALPAYFEEAMT3,
		
		// 实收手续费
		ACTUALPAYFEEAMT4,
		
		// 实收信息服务费
		ACTUALPAYFEEAMT5,
		
		// 实收提前还款手续费
		ACTUALPAYFEEAMT6,
		
		// 实收应收逾期服务费
		ACTUALCREDERE,
		
		// 实收逾期罚息
		ACTUALOVERDUEFINE,
		
		// 实收提前还款违约金
		ACTUALEXPIATIONSUM,
		
		// 实收风险保证金管理费
		ACTUALGUARANTEEDMANAGE,
		
		// 实收任务托管费
		ACTUALPLANTMANAGE;
		
		/**
		 * Returns the constant's name, so renaming a constant changes the string callers get, for
		 * example "TRANSACTIONSERIALNO".
		 */
		public String toString(){
			return name();
		}
	}
}
