/*
 * Holds the state of the exam in progress: the student exam, the person, its subject list and
 * whether it is finished. A trial flag picks which table names the data access code uses. The
 * remaining time and the IP configuration are static, so every instance shares them instead of
 * keeping its own copy per exam.
 */
package com.selralin.examclient.common;

import com.selralin.examclient.entity.IPConfig;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.entity.SectionSubject;
import com.selralin.examclient.entity.StudentExam;

import java.util.ArrayList;
import java.util.List;

public class CurrentExam {

    public final static String COMPANY_CODE = "FA78F33E-21EC-4f63-9FDA-C895C48C2C82";
    public final static String NOTIFICATION_GOTO_PAUSE = "NOTIFICATION_EXAMCLIENT_UPDATE_PAUSE";

    /**
     * Starts true, so a fresh instance reports the Trial table names until setTrial(false) is
     * called.
     */
    private boolean trial = true;
    private StudentExam studentExam;        //考试
    private PersonInfo person;
    private List<SectionSubject>  subjectList  = new ArrayList<SectionSubject>();  //考试题目列表
    private static int remainTime ;          //试卷根据考试时间计算出的剩余时间

    private boolean finish;                  //考试是否完成，包含已交卷和未交卷
    /**
     * With trial true this returns TrialSectionExamInfo, otherwise SectionExamInfo. The subject
     * table name below switches the same way.
     */
    public String getSectionExamTableName() {
        return trial? "TrialSectionExamInfo" : "SectionExamInfo";
    }
    public String getSectionSubjectTableName() {
        return trial? "TrialSectionSubject" : "SectionSubject";
    }

    public StudentExam getStudentExam() {
        return studentExam;
    }

    public void setStudentExam(StudentExam studentExam) {
        this.studentExam = studentExam;
    }

    public PersonInfo getPerson() {
        return person;
    }

    public void setPerson(PersonInfo person) {
        this.person = person;
    }

    public List<SectionSubject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SectionSubject> subjectList) {
        // The old list is cleared before the field is replaced, so a list obtained earlier from
        // getSubjectList is left empty.
        if(this.subjectList != null && this.subjectList.size() > 0) {
            this.subjectList.clear();
        }
        this.subjectList = subjectList;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public static int getRemainTime() {
        return remainTime;
    }

    public static void setRemainTime(int remainTime) {
        CurrentExam.remainTime = remainTime;
    }

    public static IPConfig getIpConfig() {
        return ipConfig;
    }

    public static void setIpConfig(IPConfig ipConfig) {
        CurrentExam.ipConfig = ipConfig;
    }

    private static IPConfig ipConfig;

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }
}
