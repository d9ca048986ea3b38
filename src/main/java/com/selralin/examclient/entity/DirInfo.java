/*
 * Serializable holder that pairs a directory name with its record count, so an instance can be put
 * into an Android Bundle or Intent extra.
 */
package com.selralin.examclient.entity;

import java.io.Serializable;

//考试方案目录信息(题库目录信息）
public class DirInfo implements Serializable {


    private Integer dataCount; //数据条数
    private String dirName;    //目录名字

    public Integer getDataCount() {
        return dataCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }
}
