/*
 * One student's record of one question within an exam section: how often it was answered wrong,
 * its mark and the last answer given. All fields except sectionSubject match columns of the
 * MySubject table. Serializable, so a record can travel in a Bundle together with the
 * SectionSubject it references.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

public class MySubject implements Serializable {

    private String sectionNumber; //考试方案号
    private String sectionName;
    /**
     * Order of the question within its section, kept apart from sortIndex.
     */
    private Integer subjectIndex; //题号顺序
    private Integer sortIndex; //排序索引
    /**
     * Together with sectionNumber and studentNumber, this forms the table's primary key, so the
     * three fields jointly identify one stored row.
     */
    private String subjectID; // 题号，
    /**
     * Boxed Integer, so it stays null until set rather than defaulting to 0.
     */
    private Integer wrong; //该题错过几次
    /**
     * Its table column only exists from database version 6 onward.
     */
    private String myAnswer; //我的答案

    private Integer mark; //习题标记

    /**
     * Has no column in the MySubject table, so a stored row alone does not fill it. When this
     * object is serialized, a non-null SectionSubject must itself be Serializable.
     */
    private SectionSubject sectionSubject;

    private String studentNumber;

    public String getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(String sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Integer getSubjectIndex() {
        return subjectIndex;
    }

    public void setSubjectIndex(Integer subjectIndex) {
        this.subjectIndex = subjectIndex;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public Integer getWrong() {
        return wrong;
    }

    public void setWrong(Integer wrong) {
        this.wrong = wrong;
    }

    public Integer getMark() {
        return mark;
    }

    public void setMark(Integer mark) {
        this.mark = mark;
    }

    public SectionSubject getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(SectionSubject sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }
}
