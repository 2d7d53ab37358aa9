/*
 * Turns the current row of a database cursor into a BookVersionBean, as the row callback for
 * SQLiteTemplate queries.
 */
package com.eltelix.edu.teacher.model;

import android.database.Cursor;

import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.db.SQLiteTemplate;

public class BookVersionMapper implements SQLiteTemplate.RowMapper<BookVersionBean>{

    @Override
    public BookVersionBean mapRow(Cursor cursor, int index) {
        // Columns are found by name through the DataBaseHelper constants, so their order in the
        // query is irrelevant; getColumnIndex gives -1 for a column the query did not select.
        int bookVersionIdIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookVersionId);
        int bookNameIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookName);
        int bookRemarkIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookRemark);
        int createTimeIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.createTime);

        String bookVersionId = cursor.getString(bookVersionIdIndex);
        String bookName      = cursor.getString(bookNameIndex);
        String bookRemark    = cursor.getString(bookRemarkIndex);
        String createTime    = cursor.getString(createTimeIndex);

        // Each call builds a new bean, and the cursor's position is not moved here.
        BookVersionBean bookVersionBean  = new BookVersionBean();
        bookVersionBean.setBookVersionId(bookVersionId);
        bookVersionBean.setBookName(bookName);
        bookVersionBean.setBookRemark(bookRemark);
        bookVersionBean.setCreateTime(createTime);

        return bookVersionBean;
    }
}
