/*
 * Creates and upgrades the local SQLite database that holds exam answer results and each student's
 * exercise record. The Android open helper calls onCreate when the database file is first made,
 * and calls onUpgrade when the stored version is lower than the one passed to the super
 * constructor.
 */
package com.selralin.examclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		// Version 6 must stay in step with the oldVersion check in onUpgrade; a higher number with
		// no matching branch there leaves existing tables as they are.
		super(context, "ExamClient.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 保存考试结果表
		StringBuilder  studentExamResultSql = new StringBuilder();
		studentExamResultSql.append("CREATE TABLE [StudentExamResult] (");
		studentExamResultSql.append("[companyCode] VARCHAR(255), ");
		studentExamResultSql.append("[batchNumber] VARCHAR(255),");
		studentExamResultSql.append("[examID] VARCHAR(255), ");
		studentExamResultSql.append("[subjectID] VARCHAR(255), ");
		studentExamResultSql.append("[result] INT, ");
		studentExamResultSql.append("[examAnswer] INT, ");
		// Composite key: a given question can have only one row per exam, so inserting the same
		// examID and subjectID twice conflicts.
		studentExamResultSql.append("CONSTRAINT [] PRIMARY KEY ([examID], [subjectID]));");
		db.execSQL(studentExamResultSql.toString());

		//我的习题记录表
		StringBuilder  mySubjectSql = new StringBuilder();
		mySubjectSql.append("CREATE TABLE [MySubject] (");
		mySubjectSql.append("[sortIndex] INT, ");
		mySubjectSql.append("[sectionNumber] VARCHAR(255),");
		mySubjectSql.append("[sectionName] VARCHAR(255),");
		mySubjectSql.append("[subjectIndex] INT, ");
		mySubjectSql.append("[subjectID] VARCHAR(255), ");   //习题id
		mySubjectSql.append("[wrong] INT, ");
		mySubjectSql.append("[mark] INT, ");								 //习题标记
		mySubjectSql.append("[studentNumber] VARCHAR(255),");
		mySubjectSql.append("[myAnswer] VARCHAR(255),");     //我的答案
		// Because studentNumber is part of the key, several students on one device keep separate
		// records of the same question in the same section.
		mySubjectSql.append("CONSTRAINT [] PRIMARY KEY ([studentNumber],[sectionNumber], [subjectID]));");
		db.execSQL(mySubjectSql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases created before version 6 lack the myAnswer column, while fresh ones get it
		// from onCreate, so this branch runs only for older installs.
		if (oldVersion < 6) {
			String updateSql = "ALTER TABLE MySubject ADD myAnswer VARCHAR(255)";
			db.execSQL(updateSql);
		}
	}
}
