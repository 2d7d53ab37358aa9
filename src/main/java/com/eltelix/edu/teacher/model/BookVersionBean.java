/*
 * Serializable record of one textbook version, with its id, name, remark and creation time all
 * kept as strings and filled from database rows by BookVersionMapper.
 */
package com.eltelix.edu.teacher.model;

import java.io.Serializable;

public class BookVersionBean implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class changes; changing it makes
     * previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 3898448469343512300L;

    private String bookVersionId;        //教材id
    private String bookName;            //教材名称
    private String bookRemark;        //教材评注
    private String createTime;        //创建时间
    public String getBookVersionId() {
        return bookVersionId;
    }
    public void setBookVersionId(String bookVersionId) {
        this.bookVersionId = bookVersionId;
    }
    public String getBookName() {
        return bookName;
    }
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
    public String getBookRemark() {
        return bookRemark;
    }
    public void setBookRemark(String bookRemark) {
        this.bookRemark = bookRemark;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
