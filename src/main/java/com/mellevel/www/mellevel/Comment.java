/*
 * Holder filled by CommentsDataSource: text and flag come from the p and l columns of sousdomaine,
 * and name comes from the p2 column of prenoms. toString returns the text.
 */
package com.mellevel.www.mellevel;

public class Comment {
    private long id;
    private String text,flag, name;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    String getComment() {
        return text;
    }
    void setComment(String comment) {
        this.text = comment;
    }
    String getComment2() {
        return flag;
    }
    void setComment2(String comment) {
        this.flag = comment;
    }
    String getComment3() {
        return name;
    }
    void setComment3(String comment) {
        this.name = comment;
    }

    @Override
    public String toString() {
        return text;
    }
}
