/*
 * Stores one row per exam and subject in the StudentExamResult table, holding a numeric result and
 * exam answer. It builds SQL strings with quoted literals and runs them on a writable database
 * opened in the constructor. examID together with subjectID locates a row for get, update and
 * delete. cursorToModel depends on the column order listed in get and query.
 */
package com.selralin.examclient.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.StudentExamResult;

import java.util.ArrayList;

// 据考试id.科目id，学生做题情况
public class StudentExamResultDAO {

	SQLiteDatabase database;
	public StudentExamResultDAO(DBOpenHelper dbOpenHelper){
		database = dbOpenHelper.getWritableDatabase();
	    }

	/**
	 * 转义为SQL字符串字面量
	 * */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 新增一条数据
	 * 
	 * */
	public void add(StudentExamResult model)
	{
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		StringBuilder strSql2=new StringBuilder();
		StringBuilder strSql3=new StringBuilder();
		strSql1.append(" insert into StudentExamResult(");
		strSql2.append(" values(");
		// Text fields are quoted, and only non-null fields become columns. If no field is set, the
		// trailing-comma trim below throws StringIndexOutOfBoundsException.
		if((model.getCompanyCode()) != null)
		{
			strSql.append("companyCode,");
			strSql3.append(quote(model.getCompanyCode())+",");
		}
		if((model.getBatchNumber())!= null)
		{
			strSql.append("batchNumber,");
			strSql3.append(quote(model.getBatchNumber())+",");
		}
		if((model.getExamID()) != null)
		{
			strSql.append("examID,");
			strSql3.append(quote(model.getExamID())+",");
		}
		if((model.getSubjectID()) != null)
		{
			strSql.append("subjectID,");
			strSql3.append(quote(model.getSubjectID())+",");
		}
		if((model.getResult()) != null)
		{
			strSql.append("result,");
			// result and examAnswer are appended without quote, so they go in as numeric literals,
			// for example values('C','B','E1','S1',1,0).
			strSql3.append(""+model.getResult()+",");
		}
		if((model.getExamAnswer()) != null)
		{
			strSql.append("examAnswer,");
			strSql3.append(""+model.getExamAnswer()+",");
		}
		strSql1.append(strSql.substring(0,strSql.length()-1));
		strSql2.append(strSql3.substring(0,strSql3.length()-1));
		strSql1.append(")");
		strSql2.append(")");
		database.execSQL(strSql1.append(strSql2).toString());
	}
	
	/** 
	 * 删除一条数据
	 * 
	 * */
	public void delete(String strExamID,String strSubjectID)
	{
		StringBuilder strSql=new StringBuilder();
		strSql.append("delete from StudentExamResult");
		strSql.append(" where examID="+quote(strExamID));
		strSql.append(" and subjectID="+quote(strSubjectID));
		// Both IDs must match; a null ID becomes the text 'null' after quote.
		database.execSQL(""+  strSql);
	}
	
	/** 
	 * 更新一条数据
	 * 
	 * */
	public void update(StudentExamResult model)
	{
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		strSql.append("update StudentExamResult set ");
		// examID and subjectID appear only in the where clause, so update cannot move a row to
		// another exam or subject. With none of the four optional fields set, the trim throws.
		if((model.getCompanyCode()) != null){
			strSql1.append("companyCode="+quote(model.getCompanyCode())+",");
		}
		if((model.getBatchNumber()) != null){
			strSql1.append("batchNumber="+quote(model.getBatchNumber())+",");
		}
		if((model.getResult()) != null){
			strSql1.append("result="+model.getResult()+",");
		}
		if(model.getExamAnswer() != null){
			strSql1.append("examAnswer="+model.getExamAnswer()+",");
		}
		strSql.append(strSql1.substring(0,strSql1.length()-1));
		strSql.append(" where ");
		strSql.append(" subjectID="+quote(model.getSubjectID()));
		strSql.append(" and ");
		strSql.append(" examID="+quote(model.getExamID()));
		database.execSQL(strSql.toString());
	}

	/**
	 * 数据库数据转对象
	 * */
	public StudentExamResult cursorToModel(Cursor cur) {
		StudentExamResult model=new StudentExamResult();
		// Column indexes 0 to 5 must follow companyCode, batchNumber, examID, subjectID, result,
		// examAnswer as selected by get and query.
		model.setCompanyCode(cur.getString(0));
		model.setBatchNumber(cur.getString(1));
		model.setExamID(cur.getString(2));
		model.setSubjectID(cur.getString(3));
		model.setResult(cur.getInt(4));
		model.setExamAnswer(cur.getInt(5));
		return model;
	}

	/**
	 * 查询单条数据
	 * */
	public StudentExamResult get(String strExamID,String strSubjectID) 
	{
		StudentExamResult model =null;
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		StringBuilder strSql2=new StringBuilder();
		strSql1.append("companyCode,");
		strSql1.append("batchNumber,");
		strSql1.append("examID,");
		strSql1.append("subjectID,");
		strSql1.append("result,");
		strSql1.append("examAnswer,");
		strSql.append(strSql1.substring(0,strSql1.length()-1));
		strSql2.append(" where subjectID="+quote(strSubjectID));
		strSql2.append(" and examID="+quote(strExamID));
	    Cursor cur = database.rawQuery("select  "+strSql+" from StudentExamResult "+strSql2,null);
	    // Returns the first matching row, or null when the exam has no result for that subject.
	    if (cur.moveToNext()) {
			model=cursorToModel(cur);
		}
		cur.close();
		return model;
	}
	
	 /**
		 * 根据条件查询
		 * */
 public ArrayList<StudentExamResult> query(String strWhere,int offset,int limit)
  {
  	ArrayList<StudentExamResult> list = new ArrayList<StudentExamResult>();
		Cursor cur=null;
		if(database!=null)
		{
			StringBuilder strSql=new StringBuilder();
			strSql.append("select  ");
			StringBuilder strSql1=new StringBuilder();
			strSql1.append("companyCode,");
			strSql1.append("batchNumber,");
			strSql1.append("examID,");
			strSql1.append("subjectID,");
			strSql1.append("result,");
			strSql1.append("examAnswer,");
			strSql.append(strSql1.substring(0,strSql1.length()-1));
			strSql.append(" from StudentExamResult ");
			if(strWhere!=null&&strWhere.length()!=0)
			{
				// strWhere goes into the statement unchanged, so callers quote its values, as
				// queryByExamID does.
				strSql.append(" where "+strWhere);
			}
			// Rows are sorted by exam and then by subject ID before limit and offset cut the page,
			// so offset 200 with limit 200 returns the 201st to 400th rows.
			strSql.append(" order by examID asc,subjectID asc limit "+limit+" offset "+offset);
			cur =database.rawQuery(strSql.toString(),null);
			while (cur.moveToNext()) {
			    StudentExamResult model=cursorToModel(cur);
				list.add(model);
			}
			cur.close();
		}
		return list;
 }
	
    /* 依考试Id删除数据
     * */	
   	public void deleteByExamID(String strExamID)
	{
		StringBuilder strSql=new StringBuilder();
		strSql.append("delete from StudentExamResult");
		// Removes every subject result recorded for the exam.
		strSql.append(" where examID="+quote(strExamID));
		database.execSQL(""+  strSql);
	}
   	
  //根据条件查询这场考试的所有正确和错误情况
  	public  ArrayList<StudentExamResult> queryByExamID(String strExamID)
  	{
  		ArrayList<StudentExamResult> list = new ArrayList<StudentExamResult>();
  		StringBuilder strSql=new StringBuilder();
  		// At most 200 results are returned for the exam, starting from the first in subject order.
  		strSql.append("examID="+quote(strExamID));
  		list=query(strSql.toString(),0,200);
  		return list;	 
  	}
}
