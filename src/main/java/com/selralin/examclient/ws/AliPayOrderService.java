/*
 * Records payment orders, updates their status and extends a person's end date. Each method
 * formats SQL text and runs it through execUpdateSQL from the base service, returning that
 * method's result. Every argument first goes through escapeSql, which doubles single quotes so the
 * value stays inside its quoted literal.
 */
package com.selralin.examclient.ws;

public class AliPayOrderService extends ExamBaseService {
	public int addOrder(String CompanyCode, String IDCard, String ProductId,
			String TradeNo, String ProDesc, String phoneNo) {
		String strSql = String
				.format("insert into alipayorder(CompanyCode,IDCard,productId,TradeNo,createDateTime,proDesc,phoneNo) values('%s','%s','%s','%s',getdate(),'%s','%s')",
						escapeSql(CompanyCode), escapeSql(IDCard),
						escapeSql(ProductId), escapeSql(TradeNo),
						escapeSql(ProDesc), escapeSql(phoneNo));
		return execUpdateSQL(strSql);
	}

	public int updatePersonEndDate(String CompanyCode, String IDCard,
			String ProDesc) {
		// ProDesc is used as the number of days added to the current server date, e.g. '30' sets
		// enddate to 30 days from now.
		String strSql = String
				.format("update personinfo set enddate=dateadd(d,'%s',getdate()) where companycode='%s' and idcard='%s'",
						escapeSql(ProDesc), escapeSql(CompanyCode), escapeSql(IDCard));
		return execUpdateSQL(strSql);
	}

	public int updateOrder(String ResultStatus, String TradeNo) {
		String strSql = String
				.format("update AliPayOrder set resultStatus='%s',modifyDateTime=getdate() where tradeNo='%s'",
						escapeSql(ResultStatus), escapeSql(TradeNo));
		return execUpdateSQL(strSql);
	}

	// 单引号转义，防止SQL注入
	private static String escapeSql(Object value) {
		// String.valueOf turns null into the text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}
}
