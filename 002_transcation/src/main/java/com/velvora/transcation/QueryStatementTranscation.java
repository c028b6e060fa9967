/*
 * Holds the SQL that subclasses use to store a channel statement: one STATEMENT_RECORD header with
 * ten placeholders and its STATEMENT_DETAIL rows with eleven, plus deletes keyed by query date,
 * channel and merchant id.
 */
package com.velvora.transcation;

import java.sql.Connection;

public abstract class QueryStatementTranscation {
	public final String insertRecord = "insert into STATEMENT_RECORD (RECORDID,QUERYDATE,QUERYCHANNEL,REQUESTDATE,MERID,R_NUMBER,R_AMOUNT,P_NUMBER,P_AMOUNT,FILESAVEPATH) values  (?,?,?,?,?,?,?,?,?,?) ";

	public final String insertDetail = "insert into STATEMENT_DETAIL (RECORDID,ROW_NUM,LOGID,SNID,TRANSTYPE,TRANSSTATUS,AMOUNT,ACCOUNTID,TRANSTIME,ACCOUNTDATE,TRANSFEE) values  (?,?,?,?,?,?,?,?,?,?,?) ";

	public final String deleteSql = "delete from STATEMENT_RECORD where queryDate=? and queryChannel=? and MERID=?";

	/**
	 * Finds the details through their header, so it must run before deleteSql; once the headers
	 * are gone it matches nothing.
	 */
	public final String deleteDetailSql = "delete from STATEMENT_DETAIL sd where exists (select 1 from STATEMENT_RECORD sr where sd.recordid=sr.recordid and queryDate=? and queryChannel=? and MERID=?)";

	public abstract void execute(String queryDate, String merId, Connection conn) throws Exception;

	public abstract String getRecordId();

	public abstract void insert2DB() throws Exception;

	public abstract String getChannelId();
}
