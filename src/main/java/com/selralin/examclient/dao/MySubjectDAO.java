/*
 * Reads and writes rows of the MySubject table, which links a student, a section and a subject
 * with its wrong and mark flags and the student's answer. Each method builds SQL text by
 * concatenation and passes every value through quote, which turns it into a single-quoted literal.
 * The statement then runs on the writable database opened in the constructor. The column order
 * listed in get and query must match the indexes read in cursorToModel. Callers of query supply a
 * raw where clause, as queryBySectionNumber does after quoting its values.
 */
package com.selralin.examclient.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selralin.examclient.db.DBOpenHelper;
import com.selralin.examclient.entity.MySubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MySubjectDAO {

	SQLiteDatabase database;
	public MySubjectDAO(DBOpenHelper dbOpenHelper){
		// The database is opened once here and kept for the object's lifetime; no method closes
		// it.
		database = dbOpenHelper.getWritableDatabase();
	    }

	/**
	 * 转义为SQL字符串字面量
	 * */
	private static String quote(Object value) {
		// String.valueOf turns every value, numbers included, into text, and sqlEscapeString wraps
		// it in single quotes and doubles embedded quotes, so O'Brien becomes 'O''Brien'. A null
		// value becomes the literal 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
		
	/** 
	 * 新增一条数据
	 * */
	public void add(MySubject model)
	{
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		StringBuilder strSql2=new StringBuilder();
		StringBuilder strSql3=new StringBuilder();
		strSql1.append(" insert into MySubject(");
		strSql2.append(" values(");
		// Only non-null fields add a column name and a value, each followed by a comma, which
		// keeps the two lists the same length and in the same order.
		if((model.getSectionNumber()) != null)
		{
			strSql.append("sectionNumber,");
			strSql3.append(quote(model.getSectionNumber())+",");
		}
		if((model.getSectionName())!= null)
		{
			strSql.append("sectionName,");
			strSql3.append(quote(model.getSectionName())+",");
		}
		if((model.getSubjectIndex()) != null)
		{
			strSql.append("subjectIndex,");
			strSql3.append(quote(model.getSubjectIndex())+",");
		}
		if((model.getSortIndex()) != null)
		{
			strSql.append("sortIndex,");
			strSql3.append(quote(model.getSortIndex())+",");
		}
		if((model.getSubjectID()) != null)
		{
			strSql.append("subjectID,");
			strSql3.append(quote(model.getSubjectID())+",");
		}
		if((model.getWrong()) != null)
		{
			strSql.append("wrong,");
			strSql3.append(quote(model.getWrong())+",");
		}
		if((model.getMark()) != null)
		{
			strSql.append("mark,");
			strSql3.append(quote(model.getMark())+",");
		}
		if((model.getStudentNumber()) != null)
		{
			strSql.append("studentNumber,");
			strSql3.append(quote(model.getStudentNumber())+",");
		}
		if((model.getMyAnswer()) != null)
		{
			strSql.append("myAnswer,");
			strSql3.append(quote(model.getMyAnswer())+",");
		}
		 
		// Dropping the last character removes the trailing comma. With only sectionNumber S1 and
		// wrong 1 set, the statement is insert into MySubject(sectionNumber,wrong)
		// values('S1','1'). If every field is null the builders are empty and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		strSql1.append(strSql.substring(0,strSql.length()-1));
		strSql2.append(strSql3.substring(0,strSql3.length()-1));
		strSql1.append(")");
		strSql2.append(")");
		database.execSQL(strSql1.append(strSql2).toString());
	}
	
	/** 
	 * 删除一条数据
	 * 需要三个条件,删除题目和学生与试卷的关联数据
	 * 
	 * */
	public void delete(String sectionNumber,  String studentNumber,String subjectID)
	{
		StringBuilder strSql=new StringBuilder();
		strSql.append(" delete from MySubject");
		// All three key values must match for a row to be removed; a null argument is compared as
		// the text 'null'.
		strSql.append(" where subjectID="+quote(subjectID));
		strSql.append(" and studentNumber="+quote(studentNumber));
		strSql.append(" and sectionNumber="+quote(sectionNumber));
		database.execSQL(""+ strSql);
	}
	
	/** 
	 * 根据试卷号删除数据 
	 * 
	 * */
	public void deleteBySectionNumber(String sectionNumber)
	{
		StringBuilder strSql=new StringBuilder();
		strSql.append("delete from MySubject");
		strSql.append(" where sectionNumber="+quote(sectionNumber));
		database.execSQL(""+ strSql);
	}
	
	/** 
	 * 修改一条数据 
	 * 
	 * */
	public void update(MySubject model)
	{
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		strSql.append("update MySubject set ");
		// The key columns subjectID, sectionNumber and studentNumber never appear in the set list;
		// they only locate the row in the where clause.
		if((model.getSectionName()) != null){
			strSql1.append("sectionName="+quote(model.getSectionName())+",");
		}
		if((model.getSubjectIndex()) != null){
			strSql1.append("subjectIndex="+quote(model.getSubjectIndex())+",");
		}
		if((model.getSortIndex()) != null){
			strSql1.append("sortIndex="+quote(model.getSortIndex())+",");
		}
		if((model.getWrong()) != null){
			strSql1.append("wrong="+quote(model.getWrong())+",");
		}
		if((model.getMark()) != null){
			strSql1.append("mark="+quote(model.getMark())+",");
		}
		if((model.getMyAnswer()) != null){
			strSql1.append("myAnswer="+quote(model.getMyAnswer())+",");
		}
		// trim the charactor
		strSql.append(strSql1.substring(0,strSql1.length()-1));
		// The set list was trimmed of its trailing comma just before this. If none of the six
		// optional fields was non-null, that trim throws StringIndexOutOfBoundsException.
		strSql.append(" where ");
		strSql.append(" subjectID="+quote(model.getSubjectID()));
		strSql.append(" and sectionNumber="+quote(model.getSectionNumber()));
		strSql.append(" and studentNumber="+quote(model.getStudentNumber()));
		database.execSQL(strSql.toString());
	}
	
	/** 
	 * 将数据库中的数据转化为条件类对象
	 * 
	 * */
	public MySubject cursorToModel(Cursor cur) {
		MySubject model=new MySubject();
		// Reads columns by position, so it expects exactly the order sectionNumber, sectionName,
		// subjectIndex, sortIndex, subjectID, wrong, mark, studentNumber, myAnswer that get and
		// query select.
		model.setSectionNumber(cur.getString(0));
		model.setSectionName(cur.getString(1));
		model.setSubjectIndex(cur.getInt(2));
		model.setSortIndex(cur.getInt(3));
		model.setSubjectID(cur.getString(4));
		model.setWrong(cur.getInt(5));
		model.setMark(cur.getInt(6));
		model.setStudentNumber(cur.getString(7));
		model.setMyAnswer(cur.getString(8));
		return model;
	}
	
	/** 
	 * 得到一个model对象
	 * */
	public MySubject get(String sectionNumber,String studentNumber,String subjectID)
	{
		MySubject model = null;
		StringBuilder strSql=new StringBuilder();
		StringBuilder strSql1=new StringBuilder();
		StringBuilder strSql2=new StringBuilder();
		strSql1.append("sectionNumber,");
		strSql1.append("sectionName,");
		strSql1.append("subjectIndex,");
		strSql1.append("sortIndex,");
		strSql1.append("subjectID,");
		strSql1.append("wrong,");
		strSql1.append("mark,");
		strSql1.append("studentNumber,");
		strSql1.append("myAnswer,");
		strSql.append(strSql1.substring(0,strSql1.length()-1));
		strSql2.append(" where subjectID="+quote(subjectID));
		strSql2.append(" and sectionNumber="+quote(sectionNumber));
		strSql2.append(" and studentNumber="+quote(studentNumber));
		Cursor cur = database.rawQuery("select  "+strSql+" from MySubject "+strSql2,null);
		// Only the first matching row is used; when none matches the method returns null.
		if (cur.moveToNext()) 
		{
			model = cursorToModel(cur);
		}
		cur.close();
		return model;
	}
	

	
	/**
	 * 根据标记和错题，每个试卷的错题个数   注意 group        mode-> 0:wrong  other:mark
	 * */
	public ArrayList<Map> group(String strStudentNumber,int mode,int limit,int offset)
	{
		ArrayList<Map> list = new ArrayList<Map>();
		Cursor cur=null;
		StringBuilder strSql=new StringBuilder();
		// Counts the flagged rows per section; sortIndex is exposed under the map key
		// sectionIndex.
		strSql.append(" select sortIndex,sectionNumber,sectionName,count(*)");
		strSql.append(" from MySubject");
		strSql.append(" where studentNumber="+quote(strStudentNumber));
		// Mode 0 counts wrong answers; any other value counts marked subjects.
		if (mode==0) {
			strSql.append(" and wrong=1");
		} else {
			strSql.append(" and mark=1");
		}
		strSql.append(" group by sortIndex,sectionNumber,sectionName");
		strSql.append(" order by sortIndex asc");
		// Paging is applied after grouping and sorting, so limit 10 with offset 20 returns the
		// 21st to 30th section groups.
		strSql.append(" limit "+limit+" offset "+offset);
		cur = database.rawQuery(strSql.toString(),null);
		while (cur.moveToNext()) {
			Map<String, Object> rowMap=new HashMap<String, Object>();
			rowMap.put("sectionIndex",cur.getInt(0));
			rowMap.put("sectionNumber",cur.getString(1));
			rowMap.put("sectionName",cur.getString(2));
			rowMap.put("dataCount",cur.getInt(3));
			list.add(rowMap);
		}
		cur.close();
		return list;
	}
	
	/**
	 * 根据条件查询
	 * */
   public ArrayList<MySubject> query(String strWhere,int offset,int limit)
    {
    	ArrayList<MySubject> list = new ArrayList<MySubject>();
		Cursor cur=null;
		// Without a database the method returns an empty list instead of querying.
		if(database!=null)
		{
			StringBuilder strSql=new StringBuilder();
			StringBuilder strSql1=new StringBuilder();
			strSql.append("select ");
			strSql1.append("sectionNumber,");
			strSql1.append("sectionName,");
			strSql1.append("subjectIndex,");
			strSql1.append("sortIndex,");
			strSql1.append("subjectID,");
			strSql1.append("wrong,");
			strSql1.append("mark,");
			strSql1.append("studentNumber,");
			strSql1.append("myAnswer,");
			// trim the charactor
			strSql.append(strSql1.substring(0,strSql1.length()-1));
			strSql.append(" from MySubject ");
			if(strWhere!=null&&strWhere.length()!=0)
			{
				// strWhere is inserted as is, so its values must already be quoted by the caller.
				strSql.append(" where "+strWhere);
			}

			// Rows sort by the first character of the subject ID descending, then by subject index
			// ascending. SQLite matches SubjectID and SubjectIndex to the lower-case column names
			// because identifiers are case-insensitive.
			strSql.append(" order by substr(SubjectID,1,1) desc,SubjectIndex asc limit "+limit+" offset "+offset);
			cur =database.rawQuery(strSql.toString(),null);
			while (cur.moveToNext()) {
			    MySubject model=cursorToModel(cur);
				list.add(model);
			}
			cur.close();
		}
		return list;
   }
   
	/**
	 * 根据考试答题信息表中的数据，查询该场考试所做的题目
	 * @param strSectionNumber
	 * @param strStudentNumber
	 * @param model 0:查询该场考试做过的错题，其它:查询所有标记的题目
	 * */
	public  ArrayList<MySubject> queryBySectionNumber(String strSectionNumber,String strStudentNumber,int model)
	{
		StringBuilder strWhere=new StringBuilder();
		strWhere.append(" sectionNumber="+quote(strSectionNumber));
	    strWhere.append(" and studentNumber="+quote(strStudentNumber));
	    if (model==0) {
			strWhere.append(" and wrong=1");
		} else {
			strWhere.append(" and mark=1");
		}
		// Returns at most the first 200 matching rows, and this method offers no way to page
		// further.
		return query(strWhere.toString(),0,200);
	}
}
