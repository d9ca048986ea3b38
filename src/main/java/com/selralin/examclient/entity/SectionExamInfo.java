/*
 * Serializable description of one exam plan directory: its name, section number and section name,
 * record count, display order and a time length.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

//考试方案目录信息(题库目录信息）
public class SectionExamInfo implements Serializable {

    private Integer dataCount; //数据条数
    /**
     * Order in which directories are listed, as opposed to dataCount, which counts their records.
     */
    private Integer sortIndex; //目录排序
    private String dirName;    //目录名字
    private String sectionName;
    private String sectionNumber;
    /**
     * Boxed Integer, like the other numeric fields here, so every one of them is null until set.
     */
    private Integer timeLength;

    public Integer getDataCount() {
        return dataCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(String sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public Integer getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }
}
