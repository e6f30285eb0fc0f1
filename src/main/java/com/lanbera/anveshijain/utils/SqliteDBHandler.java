/*
 * Keeps server data in a local SQLite file as one table per model class, with both the schema and
 * the row mapping built by reflection from that class's fields. Each Table entry in TABLES gathers
 * its class's instance fields once. onCreate turns those fields into columns, toValues writes an
 * object's fields into ContentValues, and fromCursor writes a cursor row back into a new object
 * made by newRow. Callers name a table only by its number, which table() resolves, so that number
 * is the one link between callers and schema. Reads come back in row_id order, which is insertion
 * order, and callers share a single instance through getInstance.
 */
package com.lanbera.anveshijain.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.models.sqlite.CoinPkgPurchaseHistoryData;
import com.lanbera.anveshijain.models.sqlite.CommentsListInfo;
import com.lanbera.anveshijain.models.sqlite.ContentPurchaseHistoryData;
import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.models.sqlite.PollOtionsData;
import com.lanbera.anveshijain.models.sqlite.PurchaseContent;
import com.lanbera.anveshijain.models.sqlite.Purchases;
import com.lanbera.anveshijain.models.sqlite.RewardHistoryData;
import com.lanbera.anveshijain.models.sqlite.Stickers;
import com.lanbera.anveshijain.models.sqlite.TopFansLeaderboard;
import com.lanbera.anveshijain.models.sqlite.VideoBucketContentsData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store. Tables are numbered as the callers name them; each holds rows of
 * one models.sqlite class, one column per field of that class (lists and objects as JSON text):
 * 1 likes, 2 purchases, 3 in-app packages, 4 gifts and stickers, 5 bucket contents, 6 video
 * contents, 7 pending in-app purchases, 8 comments, 9 coin-pack history, 10 spending history,
 * 11 reward history, 12 top fans, 13 purchased contents, 14 bought stickers, 15 passbook,
 * 16 poll options.
 */
public class SqliteDBHandler extends SQLiteOpenHelper {

    /**
     * Columns are made only in onCreate, so a table keeps the fields its class had when the file
     * was created until this number rises and onUpgrade rebuilds every table.
     */
    private static final String DATABASE_NAME = "fanapp_store.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Primary key added to every table ahead of the model fields; query sorts by it, so reads
     * return rows oldest first.
     */
    private static final String ROW_ID = "row_id";
    /** Extra key of table 13: the content the stored images belong to. */
    private static final String CONTENT_ID = "content_id";
    /** Extra flag of table 16: 1 on the option this customer voted for. */
    private static final String MY_VOTE = "my_vote";

    /**
     * Named for the two tables that carry an extra column; the other tables are addressed by bare
     * numbers.
     */
    public static final int TABLE_PURCHASED_CONTENTS = 13;
    public static final int TABLE_POLL_OPTIONS = 16;

    /**
     * Built when the class loads, so the reflection in each Table constructor runs once per
     * process. Numbers must be unique because table() returns the first match. The fourth argument
     * is a column definition the model class lacks; toValues never writes it, so only the methods
     * that put it by name set it.
     */
    private static final Table[] TABLES = {
            new Table(1, "likes", Likes.class, null),
            new Table(2, "purchases", Purchases.class, null),
            new Table(3, "in_app_packages", InAppPackages.class, null),
            new Table(4, "gifts", GoLiveGiftsItem.class, null),
            new Table(5, "bucket_contents", BucketContentsData.class, null),
            new Table(6, "video_bucket_contents", VideoBucketContentsData.class, null),
            new Table(7, "pending_purchases", InAppPurchasePackageData.class, null),
            new Table(8, "comments", CommentsListInfo.class, null),
            new Table(9, "coin_purchase_history", CoinPkgPurchaseHistoryData.class, null),
            new Table(10, "content_purchase_history", ContentPurchaseHistoryData.class, null),
            new Table(11, "reward_history", RewardHistoryData.class, null),
            new Table(12, "top_fans", TopFansLeaderboard.class, null),
            new Table(TABLE_PURCHASED_CONTENTS, "purchased_contents", PurchaseContent.class, CONTENT_ID + " TEXT"),
            new Table(14, "stickers", Stickers.class, null),
            new Table(15, "passbook", LedgerInnerObjectData.class, null),
            new Table(TABLE_POLL_OPTIONS, "poll_options", PollOtionsData.class, MY_VOTE + " INTEGER DEFAULT 0"),
    };

    /**
     * instanceContext records which application context built instance, so getInstance can see
     * that the context has changed.
     */
    private static SqliteDBHandler instance;
    private static Context instanceContext;

    /**
     * One store per application: a new application context (a new process) opens its own file.
     */
    public static synchronized SqliteDBHandler getInstance() {
        // Compared by identity, so a different application context object makes a new helper;
        // synchronized keeps two threads from each building one.
        if (instance == null || instanceContext != RazrApplication.getAppContext()) {
            instanceContext = RazrApplication.getAppContext();
            instance = new SqliteDBHandler(instanceContext);
        }
        return instance;
    }

    /**
     * Private so the store is reached only through getInstance; getApplicationContext() means the
     * helper never holds an activity, even if one is passed.
     */
    private SqliteDBHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One CREATE TABLE per entry. For example, a model with the fields String name and int
        // count gives CREATE TABLE t (row_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count
        // INTEGER). Field names become column names as they are, so the selection strings below
        // must use the Java field names.
        for (Table table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.name)
                    .append(" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            // getDeclaredFields guarantees no order, but column order does not matter because
            // fromCursor finds each column by name.
            for (Field field : table.fields) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            // Only tables 13 and 16 have one; it comes after the model columns.
            if (table.extraColumn != null) {
                sql.append(", ").append(table.extraColumn);
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /**
     * The store is a cache of server data, so a new schema starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every listed table is dropped before onCreate runs, so any version change loses all
        // stored rows.
        for (Table table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table.name);
        }
        onCreate(db);
    }

    /* ---------------- generic access by table number ---------------- */

    public void insertData(int tableNo, Object row) {
        // The row must be an instance of the table's model class, because Field.get on an object
        // of another class throws IllegalArgumentException.
        Table table = table(tableNo);
        getWritableDatabase().insert(table.name, null, toValues(table, row));
    }

    /**
     * All rows of the table in insertion order, as objects of the table's model class.
     */
    public List readAllData(int tableNo) {
        // Returns a raw List because the element type depends on tableNo; callers cast each
        // element, as getTopFanLeaderBoard does for table 12.
        return query(table(tableNo), null, null);
    }

    public void deleteAllData(int tableNo) {
        // A null where clause removes every row; the table itself stays.
        getWritableDatabase().delete(table(tableNo).name, null, null);
    }

    public int getRowCount(int tableNo) {
        // queryNumEntries counts the rows with SELECT COUNT(*); the long result is narrowed to
        // int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table(tableNo).name);
    }

    /* ---------------- bucket contents (5) and video contents (6) ---------------- */

    public List<BucketContentsData> getContentListByBucketCode(String code) {
        // Filters on the BucketContentsData field code; rows come back in insertion order because
        // query sorts by row_id.
        return query(table(5), "code = ?", new String[]{code});
    }

    public List<BucketContentsData> getContentListByBucketCodeAndParentId(String code, String parentId) {
        // Both code and parent_id must match, so one bucket can hold several child lists told
        // apart by parent.
        return query(table(5), "code = ? AND parent_id = ?", new String[]{code, parentId});
    }

    public BucketContentsData getBucketContentsData(String code, String id) {
        // _id is the content's id; first() gives null when no row matches and the oldest row when
        // several do.
        return first(query(table(5), "code = ? AND _id = ?", new String[]{code, id}));
    }

    /**
     * A null data does nothing.
     */
    public void updateBucketContentsData(BucketContentsData data) {
        if (data == null) {
            return;
        }
        Table table = table(5);
        // Matches on the same code and _id pair the getter uses and rewrites every model column,
        // including those that are null in data. When no row matches, nothing is changed or
        // inserted.
        getWritableDatabase().update(table.name, toValues(table, data), "code = ? AND _id = ?", new String[]{data.code, data._id});
    }

    public void deleteDataByBucketCode(String code) {
        // Removes every row of the bucket, whatever its parent_id.
        getWritableDatabase().delete(table(5).name, "code = ?", new String[]{code});
    }

    public void deleteDataByCodeAndParentId(String code, String parentId) {
        // Removes only the rows of one parent within the bucket.
        getWritableDatabase().delete(table(5).name, "code = ? AND parent_id = ?", new String[]{code, parentId});
    }

    public VideoBucketContentsData getVideoBucketContentsData(String id) {
        // Video rows are found by _id alone, while table 5 also needs the bucket code.
        return first(query(table(6), "_id = ?", new String[]{id}));
    }

    public void updateVideoBucketContentsData(VideoBucketContentsData data) {
        if (data == null) {
            return;
        }
        Table table = table(6);
        // Updates by _id alone; a null data returns above.
        getWritableDatabase().update(table.name, toValues(table, data), "_id = ?", new String[]{data._id});
    }

    /* ---------------- comments (8) ---------------- */

    public List<CommentsListInfo> getCommentsListByBucketCode(String bucketId, String contentId) {
        // bucketId and contentId are CommentsListInfo field names used as columns, so renaming
        // those fields changes these queries.
        return query(table(8), "bucketId = ? AND contentId = ?", new String[]{bucketId, contentId});
    }

    public void deleteCommentsDataById(String bucketId, String contentId) {
        // Removes every stored comment of the one content in the bucket.
        getWritableDatabase().delete(table(8).name, "bucketId = ? AND contentId = ?", new String[]{bucketId, contentId});
    }

    /* ---------------- gifts and stickers (4) ---------------- */

    public List<GoLiveGiftsItem> getGiftByType(String type) {
        // Table 4 is shared by gifts and stickers, and the type column selects one kind.
        return query(table(4), "type = ?", new String[]{type});
    }

    public void deleteGiftByType(String type) {
        // Clears one kind from table 4 and leaves the other.
        getWritableDatabase().delete(table(4).name, "type = ?", new String[]{type});
    }

    /* ---------------- in-app packages (3) and pending purchases (7) ---------------- */

    public InAppPackages getInAppPackageInfo(String sku) {
        // The sku argument is matched against the productId column; null when the package is not
        // stored.
        return first(query(table(3), "productId = ?", new String[]{sku}));
    }

    public void deleteInAppConsumePkgByVendorId(String vendorOrderId) {
        // Only the pending rows with this vendor_order_id are removed; other pending purchases
        // stay.
        getWritableDatabase().delete(table(7).name, "vendor_order_id = ?", new String[]{vendorOrderId});
    }

    /* ---------------- top fans (12) ---------------- */

    /**
     * The fan of the month, or null when none is stored.
     */
    public TopFansLeaderboard getTopFanLeaderBoard() {
        // Reads the whole table and returns the first row, in row_id order, that has
        // fan_of_the_month set.
        for (Object row : readAllData(12)) {
            if (((TopFansLeaderboard) row).fan_of_the_month) {
                return (TopFansLeaderboard) row;
            }
        }
        return null;
    }

    /**
     * The leader board rows, without the fan of the month.
     */
    public ArrayList<TopFansLeaderboard> getTopFanLeaderBoardList() {
        // The complement of getTopFanLeaderBoard over the same rows; an empty table gives an empty
        // list, not null.
        ArrayList<TopFansLeaderboard> fans = new ArrayList<>();
        for (Object row : readAllData(12)) {
            if (!((TopFansLeaderboard) row).fan_of_the_month) {
                fans.add((TopFansLeaderboard) row);
            }
        }
        return fans;
    }

    /* ---------------- purchased contents (13) ---------------- */

    public PurchaseContent getContentPurchaseDataById(String contentId) {
        // Matches on content_id, the extra column that savePurchaseContent fills; rows added
        // through insertData leave it null and are never found here.
        return first(query(table(TABLE_PURCHASED_CONTENTS), CONTENT_ID + " = ?", new String[]{contentId}));
    }

    /**
     * Stores the unlocked images of a bought content, replacing any earlier row of it.
     */
    void savePurchaseContent(String contentId, PurchaseContent row) {
        // Utils.markPurchased calls this after a purchase succeeds.
        Table table = table(TABLE_PURCHASED_CONTENTS);
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps at most one row per content; otherwise getContentPurchaseDataById
        // would keep returning the oldest copy.
        db.delete(table.name, CONTENT_ID + " = ?", new String[]{contentId});
        ContentValues values = toValues(table, row);
        // content_id is not a field of PurchaseContent, so it is added after toValues.
        values.put(CONTENT_ID, contentId);
        db.insert(table.name, null, values);
    }

    /* ---------------- poll options (16) ---------------- */

    public List<PollOtionsData> getPollOptionList(String pollContentId) {
        // The options of one poll, in the order savePollOptions inserted them.
        return query(table(TABLE_POLL_OPTIONS), "poll_content_id = ?", new String[]{pollContentId});
    }

    /**
     * Id of the option this customer voted for in the poll, or "" when there is no vote.
     */
    public String getVotedPollOptionId(String pollContentId) {
        // Only the id column of the voted row is read; there is no ORDER BY, so if several rows
        // were flagged, SQLite decides which one comes first.
        Cursor cursor = getReadableDatabase().query(table(TABLE_POLL_OPTIONS).name, new String[]{"id"},
                "poll_content_id = ? AND " + MY_VOTE + " = 1", new String[]{pollContentId}, null, null, null);
        try {
            // A row whose id is NULL also gives "", so callers such as savePollOptions can call
            // equals on the result without a null check.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void updatePollMyVote(String optionId, boolean voted) {
        ContentValues values = new ContentValues();
        values.put(MY_VOTE, voted ? 1 : 0);
        // Only the rows with this option id change; the other options of the poll keep their
        // flags.
        getWritableDatabase().update(table(TABLE_POLL_OPTIONS).name, values, "id = ?", new String[]{optionId});
    }

    /**
     * Replaces the stored options of a poll with the server's, keeping the customer's vote.
     */
    void savePollOptions(String pollContentId, List<PollOtionsData> options) {
        // Read before the delete below, because the delete removes the rows that hold the vote.
        String votedId = getVotedPollOptionId(pollContentId);
        Table table = table(TABLE_POLL_OPTIONS);
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts commit together. An exception in toValues or in an insert
        // ends the transaction without setTransactionSuccessful, so the old options stay.
        db.beginTransaction();
        try {
            db.delete(table.name, "poll_content_id = ?", new String[]{pollContentId});
            for (PollOtionsData option : options) {
                ContentValues values = toValues(table, option);
                // Example: the stored vote is on option "b", and the new list a, b, c is saved
                // with my_vote 0, 1, 0. A vote for an option missing from the new list is dropped.
                values.put(MY_VOTE, votedId.equals(option.id) ? 1 : 0);
                db.insert(table.name, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* ---------------- row mapping ---------------- */

    private static Table table(int tableNo) {
        // Linear scan over the 16 entries.
        for (Table table : TABLES) {
            if (table.number == tableNo) {
                return table;
            }
        }
        // A number not in TABLES, such as 0 or 17, throws here before any database access.
        throw new IllegalArgumentException("No table " + tableNo);
    }

    private static <T> T first(List<T> rows) {
        // Null for no rows; otherwise the oldest matching row, since query sorts by row_id.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Table table, String selection, String[] args) {
        List<T> rows = new ArrayList<>();
        // Null columns select everything, including row_id and any extra column; fromCursor reads
        // only the model fields.
        Cursor cursor = getReadableDatabase().query(table.name, null, selection, args, null, null, ROW_ID);
        try {
            while (cursor.moveToNext()) {
                // The unchecked cast to T is not checked here; a wrong T fails later at the caller
                // with ClassCastException.
                rows.add((T) fromCursor(table, cursor));
            }
        } finally {
            // Closed in finally, so a failure while mapping a row still releases the cursor.
            cursor.close();
        }
        return rows;
    }

    private static String columnType(Class<?> type) {
        // SQLite storage class for each Java field type. Booleans are INTEGER because toValues
        // stores them as 1 and 0; any other type falls to TEXT, where toValues stores its Gson
        // JSON.
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static ContentValues toValues(Table table, Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : table.fields) {
                Object value = field.get(row);
                String column = field.getName();
                // A null field becomes SQL NULL; fromCursor then skips that column, so the field
                // keeps the value newRow's constructor gave it.
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // Any other object, such as a list or a nested model, becomes its Gson JSON;
                    // fromCursor parses it back with the field's generic type, so a List<String>
                    // comes back typed.
                    values.put(column, MiscUtils.getGsonInstance().toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            // The fields were made accessible in Table, so this only wraps the checked exception
            // the reflective call declares.
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object fromCursor(Table table, Cursor cursor) {
        Object row = newRow(table.type);
        try {
            for (Field field : table.fields) {
                // A lookup by name: index < 0 means the column does not exist, for example a field
                // added after the table was created, and the field keeps its constructor value.
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(row, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(row, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(row, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(row, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any non-zero integer reads as true, matching the 1 and 0 written by
                    // toValues.
                    field.set(row, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(row, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(row, cursor.getDouble(index));
                } else {
                    // Parsed with getGenericType, not getType, so type arguments such as
                    // List<String> survive.
                    field.set(row, MiscUtils.getGsonInstance().fromJson(cursor.getString(index), field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    /**
     * A row object through its no-argument constructor, or through its shortest constructor with
     * empty arguments (the fields are set from the cursor afterwards).
     */
    private static Object newRow(Class<?> type) {
        try {
            // Picks the declared constructor with the fewest parameters, so a no-argument
            // constructor wins at length 0 and ties keep the first one seen. Example: for
            // constructors (String) and (String, int), the (String) one is called with null.
            Constructor<?> shortest = null;
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (shortest == null || constructor.getParameterTypes().length < shortest.getParameterTypes().length) {
                    shortest = constructor;
                }
            }
            // shortest stays null only for a type with no declared constructors, such as an
            // interface; the NullPointerException is then wrapped below.
            Class<?>[] parameterTypes = shortest.getParameterTypes();
            Object[] args = new Object[parameterTypes.length];
            for (int i = 0; i < args.length; i++) {
                // Each argument gets emptyValue of its type, because newInstance rejects null for
                // a primitive parameter.
                args[i] = emptyValue(parameterTypes[i]);
            }
            // getDeclaredConstructors includes private constructors, which setAccessible opens.
            shortest.setAccessible(true);
            return shortest.newInstance(args);
        } catch (Exception e) {
            // Every failure (no constructor, a throwing constructor, an abstract class) becomes
            // one unchecked exception naming the class.
            throw new IllegalStateException("Cannot create row of " + type.getName(), e);
        }
    }

    private static Object emptyValue(Class<?> type) {
        // Returns false for boolean, '\0' for char and a zero of the right width for other
        // primitives; every object type, boxed numbers included, gets null.
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type.isPrimitive()) {
            return type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : type == double.class ? (Object) 0d
                    : type == short.class ? (Object) (short) 0 : type == byte.class ? (Object) (byte) 0 : (Object) 0;
        }
        return null;
    }

    /**
     * One numbered table: its name, row class and the row class's stored fields.
     */
    private static class Table {
        final int number;
        final String name;
        final Class<?> type;
        final String extraColumn;
        /**
         * Filled once in the constructor and only read afterwards; its order sets the column order
         * in onCreate.
         */
        final List<Field> fields = new ArrayList<>();

        Table(int number, String name, Class<?> type, String extraColumn) {
            this.number = number;
            this.name = name;
            this.type = type;
            this.extraColumn = extraColumn;
            // getDeclaredFields returns only the class's own fields, so fields inherited from a
            // superclass are neither stored nor read.
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static constants, transient fields and synthetic fields (such as an inner
                // class's outer reference) are not columns.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Made accessible once here so toValues and fromCursor can read and write private
                // fields for every row.
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }
}
