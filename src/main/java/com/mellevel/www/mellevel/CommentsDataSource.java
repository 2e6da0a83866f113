/*
 * Wraps SQLite access to two tables opened through MySQLiteHelper: sousdomaine stores (p, l) pairs
 * and prenoms a single p2 column. open must run before any other method, because each one uses the
 * database it assigns, and close releases it. Pairs are written in one transaction and read back
 * split by their l value ("0" or "1") as HTML-styled text, while prenoms is read as plain strings.
 */
package com.mellevel.www.mellevel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {

    // Les champs de la base de données
    private SQLiteOpenHelper openHelper;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;
    /**
     * Order matters: cursorToComment reads index 0 as p and index 1 as l.
     */
    private String[] allColumns = {"p","l"};
    private String[] allColumns2 = {"p2"};

    CommentsDataSource(Context context) {
        openHelper = new MySQLiteHelper(context);
    }

    void open() {
        database = openHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null)
        database.close();
    }

    // Insère les paires (p, l) dans la table sousdomaine jusqu'au premier élément null
    void createComment(String [] motcleMot, String [] motcleCode) {

        // All inserts land together when the transaction ends as successful.
        database.beginTransaction();
        for (int i = 0; i < motcleMot.length; i++) {
            // motcleCode must be at least as long as the non-null prefix of motcleMot; for
            // {"a","b",null,"c"}, two rows are inserted and "c" is never reached.
            if(motcleMot[i] != null) {
                ContentValues values = new ContentValues();
                values.put("p", motcleMot[i]);
                values.put("l", motcleCode[i]);
                database.insert("sousdomaine", null, values);
            }
            else {
                break;
            }
        }


        // Finalement, on valide la transaction

        database.setTransactionSuccessful();
        database.endTransaction();


    }

    // Supprimer toutes les lignes de la table sousdomaine
    void deleteCommentAll() {
        database.delete("sousdomaine", null, null);
    }


    List<Spanned> getAllComments1() {
        // Retourner les entrées de sousdomaine dont l vaut "0"

        List<Spanned> comments = new ArrayList<>();
        Cursor cursor = database.query("sousdomaine",
                allColumns, null, null, null, null, null);
        // Scans the whole table and filters in Java; i equals the current list size, so add(i, …)
        // appends in table order. A null l value would throw at equals.
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {

            Comment comment = cursorToComment(cursor);
            if (comment.getComment2().equals("0")) {
                comments.add(i, Html.fromHtml(comment.getComment()));
                i++;
            }
            cursor.moveToNext();
        }
        // Assurez-vous de fermer le curseur
        cursor.close();
        return comments;
    }

    List<Spanned> getAllComments2() {
        // Retourner les entrées de sousdomaine dont l vaut "1"

        List<Spanned> comments = new ArrayList<>();

        Cursor cursor = database.query("sousdomaine",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {

            Comment comment = cursorToComment(cursor);
            // Same scan as getAllComments1 but keeps rows whose l is "1"; on an empty table the
            // cursor starts after the last row, and an empty list comes back.
            if (comment.getComment2().equals("1")) {
                comments.add(i, Html.fromHtml(comment.getComment()));
                i++;
            }

            cursor.moveToNext();
        }
        // Assurez-vous de fermer le curseur
        cursor.close();
        return comments;
    }

    List<String> getAllComments3() {
        List<String> comments = new ArrayList<>();
        // Every prenoms row is returned in cursor order, with no filtering.
        Cursor cursor = database.query("prenoms",
                allColumns2, null, null, null, null, null);
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            Comment comment = cursorToComment2(cursor);
            comments.add(i,comment.getComment3());
            i++;
            cursor.moveToNext();
        }
        // Assurez-vous de fermer le curseur
        cursor.close();
        return comments;
    }

    private Comment cursorToComment(Cursor cursor) {
        Comment comment = new Comment();
        comment.setComment(cursor.getString(0));
        comment.setComment2(cursor.getString(1));
        return comment;
    }

    /**
     * Fills only the name field, from the single p2 column.
     */
    private Comment cursorToComment2(Cursor cursor) {
        Comment comment = new Comment();
        comment.setComment3(cursor.getString(0));
        return comment;
    }
}
