/*
 * Stores ledger entries in one SQLite table (account name, millisecond timestamp, amount, tag,
 * narration) and returns them as EntryClass objects, string arrays for suggestion lists, sums, or
 * a CSV file. Every row reader selects all columns and maps them by position 0 to 5, so the column
 * order created in onCreate is shared by all of them. Time filters compare raw timestamps with
 * both ends included, and text filters use LIKE with a bound substring pattern. One tag column may
 * hold several comma-separated names, which the tag listers split apart.
 */
package com.galrovex.myauditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Opens the database named DATABASE_NAME at DATABASE_VERSION. Raising the version makes onUpgrade
 * drop and rebuild the table, which discards every stored row.
 */
public class DbContent extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "myaditor";
    public static final String TABLE_NAME = "accounts";

    /**
     * monthLetters is indexed by Calendar.MONTH (0 to 11). weekLetters is indexed by
     * Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so its index 0 is
     * filler and never read.
     */
    String[] monthLetters;
    String[] weekLetters;

    public static final String ID = "id";
    public static final String ACCOUNT_NAME = "accountname";
    public static final String TIMESTAMP = "timestamp";
    public static final String AMOUNT = "amount";
    public static final String TAG = "tag";
    public static final String NARRATION = "narration";

    public DbContent(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        monthLetters = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        weekLetters = new String[] {"Sun", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create table SQL query
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ACCOUNT_NAME + " TEXT,"
                + TIMESTAMP + " INTEGER,"+ AMOUNT + " INTEGER,"+ TAG + " TEXT,"+ NARRATION + " TEXT" + ")";
        // The column order is id, accountname, timestamp, amount, tag, narration. The readers
        // below fetch by these positions, so inserting or reordering a column shifts every
        // getString index.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts one row and closes the connection. The id is not put into the values, so
     * AUTOINCREMENT assigns it and any id already set on entry is ignored.
     */
    void addAccounts(EntryClass entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACCOUNT_NAME, entry.getAccountName());
        values.put(TIMESTAMP, entry.getTimestamp());
        values.put(AMOUNT, entry.getAmount());
        values.put(TAG, entry.getTag());
        values.put(NARRATION, entry.getNarration());

        // Insert Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns every row in table order, unsorted. An empty table yields an empty list, not null.
     */
    public List<EntryClass> getAllAccounts() {
        List<EntryClass> entryList = new ArrayList<EntryClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                // Each value is read as text and then parsed. Amount is parsed as a double, so a
                // fractional amount such as 12.5 comes back as stored even though the column is
                // declared INTEGER.
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                // Adding entry to list
                entryList.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return entry list
        return entryList;
    }

    /**
     * Output follows the SQL sort on the whole tag string, with each row's pieces kept in their
     * written order.
     */
    public String[] getAllTags() {
        List<String> tagList = new ArrayList<String>();

        // Select and sort
        String selectQuery =  "SELECT DISTINCT "+ TAG + " FROM " + TABLE_NAME + " ORDER BY " + TAG + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (c.moveToFirst()) {
            do {
                String tagStr = c.getString(0);
                // A null tag counts as an empty string, as in getAllTagName.
                if (tagStr == null) { tagStr = ""; }
                // Each piece is kept, even when an earlier row already gave it, so rows tagged
                // "food,travel" and "food" give food, food, travel. An empty tag adds one empty
                // string, because "".split(",") returns a single empty element.
                String[] tags = tagStr.split(",");
                for (String s : tags) {
                    tagList.add(s);
                }
            } while (c.moveToNext());
        }
        c.close();
        return tagList.toArray(new String[tagList.size()]);
    }

    /**
     * Returns each distinct account name once. The sort uses SQLite's default binary collation, so
     * uppercase names come before lowercase ones.
     */
    public String[] getAllAccountName() {
        List<String> accountNameList = new ArrayList<String>();

        // Select and sort
        String selectQuery =  "SELECT DISTINCT "+ ACCOUNT_NAME + " FROM " + TABLE_NAME + " ORDER BY " + ACCOUNT_NAME + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (c.moveToFirst()) {
            do {
                accountNameList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return accountNameList.toArray(new String[accountNameList.size()]);
    }

    public String[] getAllTagName() {
        List<String> tagNameList = new ArrayList<String>();

        // Select and sort
        String selectQuery =  "SELECT DISTINCT "+ TAG + " FROM " + TABLE_NAME + " ORDER BY " + TAG + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (c.moveToFirst()) {
            do {
                String tagStr = c.getString(0);
                if (tagStr == null) { tagStr = ""; }
                String[] tagMultSplit = tagStr.split(",");

                // Pieces are added in first-seen order without repeats, so rows "a,b" and "b,c"
                // give a, b, c. The split does not trim spaces, so "food, travel" yields " travel"
                // as a separate name from "travel".
                for (int i = 0; i < tagMultSplit.length; i++) {
                    // Add only if not already present
                    if (!tagNameList.contains(tagMultSplit[i])) {
                        tagNameList.add(tagMultSplit[i]);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return tagNameList.toArray(new String[tagNameList.size()]);
    }

    /**
     * Returns rows whose timestamp lies between fromTs and toTs, both ends included. sortCol and
     * order are pasted into the SQL text as written, so they must be a column name and ASC, DESC
     * or empty. COLLATE NOCASE makes text columns sort without regard to ASCII case.
     */
    public List<EntryClass> getAllAccountsByDateRange(long fromTs, long toTs, String sortCol, String order) {
        List<EntryClass> entryList = new ArrayList<EntryClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + TIMESTAMP + " >= "+ String.valueOf(fromTs) + " AND " + TIMESTAMP + " <= "+ String.valueOf(toTs) + " ORDER BY " + sortCol + " COLLATE NOCASE " + order;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                // Adding entry to list
                entryList.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return entry list
        return entryList;
    }

    /**
     * filtername is bound as a parameter wrapped in %, so it matches anywhere in filterCol: "food"
     * matches the tag "fastfood,travel". SQLite's LIKE ignores ASCII case. An empty filtername
     * matches every non-null value, and rows where filterCol is NULL never match. The sort is
     * always ascending.
     */
    public List<EntryClass> getAllAccountsByDateRangeColFilter(long fromTs, long toTs, String filtername, String sortCol, String filterCol) {
        List<EntryClass> entryList = new ArrayList<EntryClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + TIMESTAMP + " >= "+ String.valueOf(fromTs) + " AND "
                + TIMESTAMP + " <= "+ String.valueOf(toTs)
                + " AND " + filterCol + " LIKE ?"
                + " ORDER BY " + sortCol + " COLLATE NOCASE " + "ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + filtername + "%" });

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                // Adding entry to list
                entryList.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return entry list
        return entryList;
    }

    /**
     * Joins the timestamps into the IN list, so [100, 200, 300] becomes "100,200,300". Rows match
     * only on the exact millisecond value.
     */
    public List<EntryClass> getAllAccountsByDateList(ArrayList<Long> dateList) {
        String timestamps = "";
        for (int i = 0; i < dateList.size(); i++) {
            String comma = "";
            // Only the last element gets no trailing comma, so the list never ends in a comma.
            if (i == dateList.size()-1) {
                comma = "";
            } else {
                comma = ",";
            }
            timestamps += dateList.get(i) + comma;
        }

        List<EntryClass> entryList = new ArrayList<EntryClass>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + TIMESTAMP + " IN ("+ timestamps + ")";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entryList;
    }

    /**
     * Returns only rows whose stored timestamp equals the argument to the millisecond, not every
     * row from that day.
     */
    public List<EntryClass> getAllAccountsByDate(long timestamp) {
        List<EntryClass> entryList = new ArrayList<EntryClass>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + TIMESTAMP + " = "+ String.valueOf(timestamp);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entryList;
    }

    /**
     * Writes every row, newest first, to a CSV file in the public Downloads folder and returns its
     * absolute path. Any exception inside the try is swallowed before filePath is set, so a null
     * result means the export did not reach the end.
     */
    public String exportCursor() {
        String filePath = null;
        BufferedWriter bufferedWriter = null;
        Cursor c = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_NAME +" ORDER BY " + TIMESTAMP+ " DESC";
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery(selectQuery, null);

            // Current date
            Calendar cal = Calendar.getInstance();

            // Create file name
            String fileName = weekLetters[cal.get(Calendar.DAY_OF_WEEK)]+
                    cal.get(Calendar.DAY_OF_MONTH)+
                    monthLetters[cal.get(Calendar.MONTH)]+
                    cal.get(Calendar.YEAR) + ".csv";
            // The name joins weekday, day of month, month and year, then lowercases it: a Tuesday
            // the 5th in March gives "tue5mar", then the year and ".csv". Exports on the same day
            // reuse this name, and FileWriter without append truncates the earlier file.
            fileName = fileName.toLowerCase();

            // Public downloads folder
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File file = new File(downloadsDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);

            // Write header
            bufferedWriter.write("Date,Account,Amount,Tag,Narration\n");

            // Write content
            if (c.moveToFirst()) {
                do {
                    // cal is reused for each row, with its time replaced by the row's timestamp.
                    // This gives a date such as "Tue Mar-5-" followed by the year.
                    cal.setTimeInMillis(Long.parseLong(c.getString(2)));
                    String dateStr = weekLetters[cal.get(Calendar.DAY_OF_WEEK)]+" "+
                            monthLetters[cal.get(Calendar.MONTH)]+"-"+
                            cal.get(Calendar.DAY_OF_MONTH)+"-"+
                            cal.get(Calendar.YEAR);
                    // Commas inside tags become semicolons so the tag stays a single CSV column. A
                    // missing tag is written as an empty column.
                    String tag = c.getString(4) == null ? "" : c.getString(4).replaceAll(",",";");
                    // Account and narration pass through csvField. The amount is written unquoted,
                    // as SQLite's text form of the stored number.
                    bufferedWriter.write(dateStr + "," + csvField(c.getString(1)) + "," + c.getString(3) + "," +
                            tag + "," + csvField(c.getString(5)) + "\n");
                } while (c.moveToNext());
            }

            // Final path
            filePath = file.getAbsolutePath();
        } catch (Exception e) {}
        finally {
            try {
                c.close();
                bufferedWriter.close();
            } catch (Exception e) {}
        }
        return filePath;
    }

    /**
     * Quotes a CSV field that holds a comma, a quote or a line break, doubling each quote inside.
     */
    private static String csvField(String field) {
        // A null field is returned unchanged, and the caller's string concatenation writes it as
        // the text null. A field like 5" pipe becomes "5"" pipe".
        if (field != null && (field.contains(",") || field.contains("\"") || field.contains("\n"))) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }

    /**
     * Returns the row with this id, or null when there is none. Because id is the primary key, at
     * most one row can match.
     */
    public EntryClass getAccountById(int id) {
        List<EntryClass> entryList = new ArrayList<EntryClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + " = "+ String.valueOf(id);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                EntryClass entry = new EntryClass();
                entry.setId(Integer.parseInt(cursor.getString(0)));
                entry.setAccountName(cursor.getString(1));
                entry.setTimestamp(Long.parseLong(cursor.getString(2)));
                entry.setAmount(Double.parseDouble(cursor.getString(3)));
                entry.setTag(cursor.getString(4));
                entry.setNarration(cursor.getString(5));
                // Adding entry to list
                entryList.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return first match, or null
        if (entryList.size() > 0) {
            return entryList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Overwrites all five data columns of the row whose id equals entry's id. It returns the
     * number of rows changed: 1 when the id exists, 0 when it does not.
     */
    public int updateAccounts(EntryClass entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AMOUNT, entry.getAmount());
        values.put(ACCOUNT_NAME, entry.getAccountName());
        values.put(TIMESTAMP, entry.getTimestamp());
        values.put(TAG, entry.getTag());
        values.put(NARRATION, entry.getNarration());

        // updating row
        return db.update(TABLE_NAME, values, ID + " = ?",
                new String[] { String.valueOf(entry.getId()) });
    }

    /**
     * Deletes by id only, without comparing the other fields of entry. An absent id deletes
     * nothing.
     */
    public void deleteAccounts(EntryClass entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, ID + " = ?",
                new String[] { String.valueOf(entry.getId()) });
        db.close();
    }

    /**
     * Counts rows by loading every row into a cursor and reading the cursor's size.
     */
    public int getAccountsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Sums amounts in the inclusive range whose filterCol contains filtername. It uses the same %
     * wrapping and LIKE matching as getAllAccountsByDateRangeColFilter, and filterCol is pasted
     * into the SQL text.
     */
    public double getSumByDateRange(long fromTs, long toTs, String filtername, String filterCol) {
        String countQuery = "SELECT SUM(" + AMOUNT + ")" + " FROM " + TABLE_NAME
                + " WHERE " + TIMESTAMP + " >= "+ String.valueOf(fromTs)
                + " AND " + TIMESTAMP + " <= "+ String.valueOf(toTs)
                + " AND " + filterCol + " LIKE ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[] { "%" + filtername + "%" });

        return readSum(cursor);
    }

    public double getAllSumByDateRange(long fromTs, long toTs) {
        String countQuery = "SELECT SUM(" + AMOUNT + ")" + " FROM " + TABLE_NAME
                + " WHERE " + TIMESTAMP + " >= "+ String.valueOf(fromTs)
                + " AND " + TIMESTAMP + " <= "+ String.valueOf(toTs);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        return readSum(cursor);
    }

    /**
     * Reads the single SUM value and closes the cursor. A NULL sum returns 0.
     */
    private static double readSum(Cursor cursor) {
        try {
            // SUM always yields one row, whose value is NULL when nothing matches; that case
            // returns 0. A non-null sum is read as text and parsed, whether it is an integer or a
            // real.
            if ( (cursor.moveToFirst()) && (cursor != null) && (cursor.getString(0) != null) ) {
                return Double.parseDouble(cursor.getString(0));
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }
}
