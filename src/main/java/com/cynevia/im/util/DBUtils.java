/*
 * Keeps the app's local SQLite store of users, contacts, roster entries and chat messages, and
 * converts rows to and from User, Chat and message-model objects. One shared instance is built by
 * initializeInstance and fetched by getInstance, and openDatabase and closeDatabase share a
 * reference count, so the writable handle opens on the first open and closes on the last close.
 * Every read and write goes through the database field, so openDatabase must have run before any
 * of them. Chat rows are written from Chat or BaseMessageModel objects and read back through
 * cursorToChat, whose column positions follow the projection used by the one-to-one and
 * pending-message queries.
 */
package com.cynevia.im.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import application.AppSession;

import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.Chat;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ButtonModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.model.GapModel;
import com.cynevia.im.model.InviteContactModel;
import com.cynevia.im.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate on a new database file and onUpgrade
 * when the stored version is lower than the one passed to the constructor.
 */
public class DBUtils extends SQLiteOpenHelper {
    //Table name
    public static final String TABLE_USERS = "users";
    public static final String TABLE_CHAT = "chat";
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_ROSTER = "roster";

    //Chat table columns
    public static final String CHAT_COLUMN_ID = "id";
    public static final String CHAT_COLUMN_SENDER_ID = "sender_id";
    public static final String CHAT_COLUMN_RECEIVER_ID = "receiver_id";
    public static final String CHAT_COLUMN_MESSAGE = "message";
    public static final String CHAT_COLUMN_TYPE = "type";
    public static final String CHAT_COLUMN_IS_TEMP = "istemp";
    public static final String CHAT_COLUMN_TIME = "time";
    public static final String CHAT_COLUMN_IS_READ = "is_read";
    public static final String CHAT_COLUMN_SENT = "sent";
    public static final String CHAT_COLUMN_COOPERATE = "cooperate";
    public static final String CHAT_COLUMN_BASE_PATH = "base_path";
    public static final String CHAT_COLUMN_CHAT_ID = "chat_id";
    public static final String CHAT_COLUMN_RETRY = "retry";
    public static final String CHAT_COLUMN_FIRST_CALL = "isFirst";

    //User columns
    public static final String USER_COLUMN_ID = "id";
    public static final String USER_COLUMN_NAME = "name";
    /**
     * Users, contacts and roster all use this same column name, so a query on one table can use
     * another table's number constant, as getRoster(String) does with USER_COLUMN_NUMBER.
     */
    public static final String USER_COLUMN_NUMBER = Constants.NUMBER;
    public static final String USER_COLUMN_STATUS = "status";
    public static final String USER_COLUMN_PROFILE_PIC_URL = "url";
    public static final String USER_COLUMN_CATEGORY = "category";
    public static final String USER_COLUMN_FOLLOW = "isfollow";
    public static final String USER_COLUMN_APP = "app_status";
    public static final String USER_COLUMN_PRIMARY_ID = "primary_id";

    //Contacts table columns
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_NUMBER = Constants.NUMBER;
    public static final String CONTACTS_COLUMN_STATUS = "status";
    public static final String CONTACTS_COLUMN_PROFILE_PIC_URL = "url";
    public static final String CONTACTS_COLUMN_CATEGORY = "category";
    public static final String CONTACTS_COLUMN_FOLLOW = "isfollow";
    public static final String CONTACTS_COLUMN_APP = "app_status";
    public static final String CONTACTS_COLUMN_STATUS_MESSAGE = "status_message";
    public static final String CONTACTS_COLUMN_PRIMARY_ID = "primary_id";

    //Roster table columns
    public static final String ROSTER_COLUMN_ID = "id";
    public static final String ROSTER_COLUMN_NAME = "name";
    public static final String ROSTER_COLUMN_NUMBER = Constants.NUMBER;
    public static final String ROSTER_COLUMN_STATUS = "status";
    public static final String ROSTER_COLUMN_PROFILE_PIC_URL = "url";
    public static final String ROSTER_COLUMN_CATEGORY = "category";
    public static final String ROSTER_COLUMN_FOLLOW = "isfollow";
    public static final String ROSTER_COLUMN_APP = "app_status";
    /**
     * The roster keeps its primary id under primaryID, not primary_id as users and contacts do,
     * which is why cursorToUserFlexible has a separate roster branch.
     */
    public static final String ROSTER_COLUMN_PRIMARY_ID = "primaryID";
    public static final String ROSTER_COLUMN_WEBSITE = "website";
    public static final String ROSTER_COLUMN_FOLLOWERS = "followers";

    /**
     * Set once by initializeInstance; while it is null getInstance throws.
     */
    private static DBUtils instance;
    /**
     * Writable handle opened by openDatabase and read directly by every query method, so it stays
     * null until the first openDatabase.
     */
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the handle opens when this
     * rises to 1 and closes when it falls back to 0.
     */
    private int openCount;

    public DBUtils(Context context) {
        // Version 5 is the schema onCreate builds; a file stored at a lower version goes through
        // onUpgrade instead.
        super(context, "koonj.db", null, 5);
    }

    /**
     * The number column has no unique constraint, so several users rows can share one number and
     * lookups by number take the first.
     */
    private static final String createUsersTable = "create table "
            + TABLE_USERS + "(" + USER_COLUMN_ID
            + " integer primary key autoincrement, " + USER_COLUMN_NAME
            + " text not null, " + USER_COLUMN_PROFILE_PIC_URL
            + " text, " + USER_COLUMN_CATEGORY
            + " text, " + USER_COLUMN_FOLLOW
            + " boolean DEFAULT false, " + USER_COLUMN_APP
            + " boolean DEFAULT false, " + USER_COLUMN_STATUS
            + " text, " + USER_COLUMN_NUMBER
            + " text, "+ USER_COLUMN_PRIMARY_ID
            +" integer);";

    /**
     * Contacts adds status_message and a primary_id that defaults to 0, so rows inserted by
     * saveContacts, which do not write it, read back a primary id of 0.
     */
    private static final String createContactsTable = "create table "
            + TABLE_CONTACTS + "(" + CONTACTS_COLUMN_ID
            + " integer primary key autoincrement, " + CONTACTS_COLUMN_NAME
            + " text not null, " + CONTACTS_COLUMN_PROFILE_PIC_URL
            + " text, " + CONTACTS_COLUMN_CATEGORY
            + " text, " + CONTACTS_COLUMN_FOLLOW
            + " boolean DEFAULT false, " + CONTACTS_COLUMN_APP
            + " boolean DEFAULT false, " + CONTACTS_COLUMN_STATUS
            + " text, " + CONTACTS_COLUMN_NUMBER
            + " text, " + CONTACTS_COLUMN_PRIMARY_ID
            + " integer NOT NULL DEFAULT '0', "+ CONTACTS_COLUMN_STATUS_MESSAGE
            + " text );";

    /**
     * Roster adds website and followers after primaryID; the roster getters read them back at
     * projection positions 8 and 9.
     */
    private static final String createRosterTable = "create table "
            + TABLE_ROSTER + "(" + ROSTER_COLUMN_ID
            + " integer primary key autoincrement, " + ROSTER_COLUMN_NAME
            + " text not null, " + ROSTER_COLUMN_PROFILE_PIC_URL
            + " text, " + ROSTER_COLUMN_CATEGORY
            + " text, " + ROSTER_COLUMN_FOLLOW
            + " boolean DEFAULT false, " + ROSTER_COLUMN_APP
            + " boolean DEFAULT false, " + ROSTER_COLUMN_STATUS
            + " text, " + ROSTER_COLUMN_NUMBER
            + " text, " + ROSTER_COLUMN_PRIMARY_ID
            + " integer, "+ ROSTER_COLUMN_WEBSITE
            + " text, "+ ROSTER_COLUMN_FOLLOWERS
            + " integer );";

    /**
     * Only the first call builds the helper; later calls, even with another context, keep the
     * existing instance. synchronized stops two threads from both building one.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
        }
    }

    /**
     * Throws IllegalStateException until initializeInstance has run at least once.
     */
    public static synchronized DBUtils getInstance() {

        if (instance == null) {
            throw new IllegalStateException(DBUtils.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * User fetched by getUserPK for the first number it sees that is not the AppSession number;
     * getOnetoOneChat resets it to null before each conversation load.
     */
    private User cachedUser = null;

    /**
     * For example two opens and then one close leave openCount at 1 and the handle still open.
     * Only the call that brings the count to 1 fetches the writable database.
     */
    public synchronized void openDatabase() {
        openCount++;

        if (openCount == 1) {

            database = getWritableDatabase();

        }
    }

    /**
     * The handle closes only when the count returns to 0, so each close must pair with one earlier
     * open; a further close takes the count below 0 and the next open then does not reach 1.
     */
    public synchronized void closeDatabase() {
        openCount--;

        if (openCount == 0) {
            if(database!=null)
            database.close();
        }
    }

    /**
     *
     * Creates the users, chat, contacts and roster tables.
     */

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createUsersTable);
        // Message, time, sender and receiver are not null, so an insert missing any of them
        // returns -1. type defaults to 'text', and retry, isFirst and istemp default to 0.
        database.execSQL(
                "create table "
                        + TABLE_CHAT
                        + "("
                        + CHAT_COLUMN_ID
                        + " integer primary key autoincrement, "
                        + CHAT_COLUMN_TIME
                        + " text not null, "
                        + CHAT_COLUMN_MESSAGE
                        + " text not null, "
                        + CHAT_COLUMN_SENDER_ID
                        + " text not null, "
                        + CHAT_COLUMN_RECEIVER_ID
                        + " text not null, "
                        + CHAT_COLUMN_TYPE
                        + " text DEFAULT 'text' , "
                        + CHAT_COLUMN_IS_READ
                        + " boolean DEFAULT false, " + CHAT_COLUMN_SENT
                        + " integer,  "
                        + CHAT_COLUMN_COOPERATE
                        + " boolean DEFAULT false, "
                        + CHAT_COLUMN_BASE_PATH
                        + "  text, "
                        + CHAT_COLUMN_CHAT_ID
                        + " text, " + CHAT_COLUMN_RETRY + " integer default 0 , "+ CHAT_COLUMN_FIRST_CALL + " integer default 0, "+CHAT_COLUMN_IS_TEMP+" integer default 0);");

        database.execSQL(createContactsTable);
        database.execSQL(createRosterTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Each branch takes one older version straight to the current schema by adding the columns
        // that version lacked: version 1 gets the contacts, users and chat columns, version 2
        // skips the contacts ones, and versions 3 and 4 get only the two chat columns. A failing
        // ALTER ends its branch and the exception is dropped, so the columns after it in that
        // branch are not added.
        try {
            if (oldVersion == 1) {
                database.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN " + CONTACTS_COLUMN_PRIMARY_ID + " integer NOT NULL DEFAULT '0' ;");
                database.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN " + CONTACTS_COLUMN_STATUS_MESSAGE + " text ;");
                database.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USER_COLUMN_PRIMARY_ID + " text ;");
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_FIRST_CALL+ " integer default 0");
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_IS_TEMP+ " integer default 0");
            } else if (oldVersion == 2) {
                database.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USER_COLUMN_PRIMARY_ID + " text ;");
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_FIRST_CALL+ " integer default 0");
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_IS_TEMP+ " integer default 0");
            }else if (oldVersion==3||oldVersion==4){
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_FIRST_CALL+ " integer default 0");
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_IS_TEMP+ " integer default 0");
            }else if (oldVersion==5){
                database.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + CHAT_COLUMN_IS_TEMP+ " integer default 0");
            }
        } catch (Exception e) {
        }
    }

    /**
     *
     *
     * ##################### User #####################################
     */


    public void saveUser(User user) {
        // Inserts without looking for an existing row with the same number, so repeated saves add
        // duplicate rows, and updateUser then rewrites every one of them.
        ContentValues values = new ContentValues();

        values.put(USER_COLUMN_NUMBER, user.getPhone());
        values.put(USER_COLUMN_NAME, user.getName());
        values.put(USER_COLUMN_STATUS, user.getStatus_message());
        values.put(USER_COLUMN_PROFILE_PIC_URL, user.getProfile_picture_url());
        values.put(USER_COLUMN_CATEGORY, user.getCategory());
        values.put(USER_COLUMN_FOLLOW, user.isFollow());
        values.put(USER_COLUMN_APP, user.isApp_status());
        values.put(USER_COLUMN_PRIMARY_ID,user.getPrimary_id());
        database.insert(TABLE_USERS, null, values);
    }


    /**
     * Matches rows by phone number and rewrites every stored field; returns true when at least one
     * row changed, so false means no users row has that number.
     */
    public boolean updateUser(User pUser) {

        ContentValues vals = new ContentValues();

        vals.put(USER_COLUMN_NUMBER, pUser.getPhone());
        vals.put(USER_COLUMN_NAME, pUser.getName());
        vals.put(USER_COLUMN_STATUS, pUser.getStatus_message());
        vals.put(USER_COLUMN_PROFILE_PIC_URL, pUser.getProfile_picture_url());
        vals.put(USER_COLUMN_CATEGORY, pUser.getCategory());
        vals.put(USER_COLUMN_FOLLOW, pUser.isFollow());
        vals.put(USER_COLUMN_APP, pUser.isApp_status());
        vals.put(USER_COLUMN_PRIMARY_ID,pUser.getPrimary_id());
        return database.update(TABLE_USERS, vals, USER_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(pUser.getPhone())}) > 0;
    }

    /**
     * The name is passed through Utils.toCamelCase. primary_id and status_message are not written,
     * so they hold 0 and null until updateContact or updateUserObject's source row is filled by
     * another write.
     */
    public void saveContacts(User user) {
        ContentValues values = new ContentValues();

        values.put(CONTACTS_COLUMN_NUMBER, user.getPhone());
        values.put(CONTACTS_COLUMN_NAME, Utils.toCamelCase(user.getName()));
        values.put(CONTACTS_COLUMN_PROFILE_PIC_URL, user.getProfile_picture_url());
        values.put(CONTACTS_COLUMN_STATUS, user.getStatus_message());
        values.put(CONTACTS_COLUMN_CATEGORY, user.getCategory());
        values.put(CONTACTS_COLUMN_FOLLOW, user.isFollow());
        values.put(CONTACTS_COLUMN_APP, user.isApp_status());
        database.insert(TABLE_CONTACTS, null, values);
    }

    /**
     * The USER_ constants hold the same names as the contacts columns, so they address contacts
     * columns here. The status message goes into both status and status_message, and the name is
     * camel-cased as in saveContacts.
     */
    public void updateContact(User user) {

        ContentValues vals = new ContentValues();

        vals.put(USER_COLUMN_NUMBER, user.getPhone());
        vals.put(USER_COLUMN_NAME, Utils.toCamelCase(user.getName()));
        vals.put(USER_COLUMN_PROFILE_PIC_URL, user.getProfile_picture_url());
        vals.put(USER_COLUMN_STATUS, user.getStatus_message());
        vals.put(CONTACTS_COLUMN_STATUS_MESSAGE, user.getStatus_message());
        vals.put(USER_COLUMN_CATEGORY, user.getCategory());
        vals.put(CONTACTS_COLUMN_PRIMARY_ID, user.getPrimary_id());
        vals.put(USER_COLUMN_FOLLOW, user.isFollow());
        vals.put(USER_COLUMN_APP, user.isApp_status());
        database.update(TABLE_CONTACTS, vals, USER_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(user.getPhone())});
    }

    /**
     *
     *
     * ##################### Roster #####################################
     */


    public void saveRoster(User user) {
        // Stores every User field, website and followers included; the insert result, a row id or
        // -1, is only logged.
        ContentValues values = new ContentValues();

        values.put(ROSTER_COLUMN_NUMBER, user.getPhone());
        values.put(ROSTER_COLUMN_NAME, user.getName());
        values.put(ROSTER_COLUMN_STATUS, user.getStatus_message());
        values.put(ROSTER_COLUMN_PROFILE_PIC_URL, user.getProfile_picture_url());
        values.put(ROSTER_COLUMN_CATEGORY, user.getCategory());
        values.put(ROSTER_COLUMN_FOLLOW, user.isFollow());
        values.put(ROSTER_COLUMN_APP, user.isApp_status());
        values.put(ROSTER_COLUMN_PRIMARY_ID,user.getPrimary_id());
        values.put(ROSTER_COLUMN_WEBSITE,user.getWebsite());
        values.put(ROSTER_COLUMN_FOLLOWERS,user.getFollowers());

        long success =  database.insert(TABLE_ROSTER, null, values);
        Log.d("Test ",success+" ");
    }


    /**
     * Rewrites every roster field on rows whose number matches; nothing is inserted when no row
     * matches.
     */
    public void updateRoster(User pUser) {

        ContentValues vals = new ContentValues();

        vals.put(ROSTER_COLUMN_NUMBER, pUser.getPhone());
        vals.put(ROSTER_COLUMN_NAME, pUser.getName());
        vals.put(ROSTER_COLUMN_STATUS, pUser.getStatus_message());
        vals.put(ROSTER_COLUMN_PROFILE_PIC_URL, pUser.getProfile_picture_url());
        vals.put(ROSTER_COLUMN_CATEGORY, pUser.getCategory());
        vals.put(ROSTER_COLUMN_FOLLOW, pUser.isFollow());
        vals.put(ROSTER_COLUMN_APP, pUser.isApp_status());
        vals.put(ROSTER_COLUMN_PRIMARY_ID,pUser.getPrimary_id());
        vals.put(ROSTER_COLUMN_WEBSITE,pUser.getWebsite());
        vals.put(ROSTER_COLUMN_FOLLOWERS,pUser.getFollowers());

        database.update(TABLE_ROSTER, vals, ROSTER_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(pUser.getPhone())}) ;

    }
    /**
     * Removes every roster row with this phone number.
     */
    public void deleteRoster(User user)
    {
        database.delete(TABLE_ROSTER, ROSTER_COLUMN_NUMBER+" = ? ", new String[]{user.getPhone()});
    }

    /**
     * Same effect as clearRoster: every roster row is deleted.
     */
    public void deleteAllRoster()
    {
        database.delete(TABLE_ROSTER, null, null);
    }
    /**
     * Returns true when at least one roster row has a name exactly equal to query under SQLite's
     * default comparison; the isfollow column is not consulted.
     */
    public boolean is_follow(String query)
    {
        Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_ROSTER +" WHERE "+ROSTER_COLUMN_NAME+" = ?",new String[]{query});

        if(cursor.getCount()<=0) {
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }


    /**
     *
     *
     * ########################### Support Functions #################################
     */

    public void clearContacts() {
        // Each clear method deletes every row of one table and leaves the table itself in place.
        database.delete(TABLE_CONTACTS, null, null);
    }

    public void clearRoster() {
        database.delete(TABLE_ROSTER, null, null);
    }

    public void clearUsers() {
        database.delete(TABLE_USERS, null, null);
    }

    public void clearChats() {
        database.delete(TABLE_CHAT, null, null);
    }


    /**
     *
     *
     * ################################## Fetching User from DB ##################################
     */

    public ArrayList<BaseModel> getContacts() {
        // Rows arrive sorted by name and are then split into app users and the rest, so the result
        // lists every app user first with each group still in name order. For example names B (on
        // app), A (not), C (on app) come back as B, C, A.
        Log.d("DB", "getContacts()");
        ArrayList<BaseModel> users = new ArrayList<>();
        ArrayList<BaseModel> usersConnectedToApp = new ArrayList<>();
        ArrayList<BaseModel> usersNotConnectedToApp = new ArrayList<>();
        String[] allColumns = {CONTACTS_COLUMN_NAME,
                CONTACTS_COLUMN_PROFILE_PIC_URL, CONTACTS_COLUMN_NUMBER,
                CONTACTS_COLUMN_STATUS, CONTACTS_COLUMN_CATEGORY,
                CONTACTS_COLUMN_FOLLOW, CONTACTS_COLUMN_APP,CONTACTS_COLUMN_PRIMARY_ID,CONTACTS_COLUMN_STATUS_MESSAGE};

        Cursor cursor = database.query(TABLE_CONTACTS, allColumns, null,
                null, null, null, CONTACTS_COLUMN_NAME + " ASC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // This projection includes primary_id and status_message, so the first attempt in
            // cursorToUserFlexible succeeds for contacts rows.
            User user = cursorToUserFlexible(cursor, false);
            if(user.isApp_status() == true)
                usersConnectedToApp.add(user);
            else
                usersNotConnectedToApp.add(user);
            cursor.moveToNext();
        }
        users.addAll(usersConnectedToApp);
        users.addAll(usersNotConnectedToApp);
        cursor.close();

        return users;
    }

    /**
     * Returns every contact, app users included, as an InviteContactModel built from name and
     * phone with its flag set to false.
     */
    public ArrayList<InviteContactModel> getInviteContacts(){
        Log.d("DB","getInviteContacts()");
        ArrayList<InviteContactModel> users = new ArrayList<>();
        String[] allColumns = {CONTACTS_COLUMN_NAME,
                CONTACTS_COLUMN_PROFILE_PIC_URL, CONTACTS_COLUMN_NUMBER,
                CONTACTS_COLUMN_STATUS, CONTACTS_COLUMN_CATEGORY,
                CONTACTS_COLUMN_FOLLOW, CONTACTS_COLUMN_APP};

        Cursor cursor = database.query(TABLE_CONTACTS, allColumns, null,
                null, null, null, CONTACTS_COLUMN_NAME + " ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The projection has no primary_id, so cursorToUserFlexible falls through to its
            // seven-argument User constructor.
            User user = cursorToUserFlexible(cursor,false);
            users.add(new InviteContactModel(user.getName(),user.getPhone(),false));
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

    /**
     * Expects a contact with this number: with no match the cursor stays before the first row, and
     * every read in cursorToUserFlexible, including its last fallback, throws.
     */
    public User getContact(String id) {
        String[] allColumns = {CONTACTS_COLUMN_NAME,
                CONTACTS_COLUMN_PROFILE_PIC_URL, CONTACTS_COLUMN_NUMBER,
                CONTACTS_COLUMN_STATUS, CONTACTS_COLUMN_CATEGORY,
                CONTACTS_COLUMN_FOLLOW, CONTACTS_COLUMN_APP};

        Cursor cursor = database.query(TABLE_CONTACTS, allColumns,
                CONTACTS_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(id)}, null, null, null,
                null);
        if (cursor != null)
            cursor.moveToFirst();

        User user = cursorToUserFlexible(cursor, false);
        cursor.close();
        return user;
    }

    /**
     * Returns the stored name, or the number itself when no contact matches, because the failing
     * getString is caught and name keeps its starting value.
     */
    public String getContactName(String id)
    {
        String[] allColumns = {CONTACTS_COLUMN_NAME,
                CONTACTS_COLUMN_PROFILE_PIC_URL, CONTACTS_COLUMN_NUMBER,
                CONTACTS_COLUMN_STATUS, CONTACTS_COLUMN_CATEGORY,
                CONTACTS_COLUMN_FOLLOW, CONTACTS_COLUMN_APP};

        Cursor cursor = database.query(TABLE_CONTACTS, allColumns,
                CONTACTS_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(id)}, null, null, null,
                null);
        if (cursor != null)
            cursor.moveToFirst();
        String name = id;
        try {
            name =cursor.getString(0);
        }
        catch(Exception e){}
        cursor.close();
        return name;
    }

    /**
     * COUNT yields exactly one row, so count stays 0 only when the roster is empty.
     */
    public int getRosterCount(){
        Log.d("DB","getRoster()");
        Cursor cursor = database.rawQuery("SELECT count("+ROSTER_COLUMN_ID+") FROM "+TABLE_ROSTER,null);

        int count = 0;
        if(cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Sorted by isfollow descending so followed entries come first. cursorToUser reads positions 0
     * to 7, with primaryID at 7, and the loop adds website and followers from 8 and 9.
     */
    public ArrayList<BaseModel> getRoster() {
        Log.d("DB", "getRoster()");
        ArrayList<BaseModel> users = new ArrayList<>();
        String[] allColumns = {ROSTER_COLUMN_NAME,
                ROSTER_COLUMN_PROFILE_PIC_URL, ROSTER_COLUMN_NUMBER,
                ROSTER_COLUMN_STATUS, ROSTER_COLUMN_CATEGORY,
                ROSTER_COLUMN_FOLLOW, ROSTER_COLUMN_APP,ROSTER_COLUMN_PRIMARY_ID,ROSTER_COLUMN_WEBSITE,ROSTER_COLUMN_FOLLOWERS};

        Cursor cursor = database.query(TABLE_ROSTER, allColumns, null,
                null, null, null, ROSTER_COLUMN_FOLLOW+ " DESC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            User user = cursorToUser(cursor);
            user.setWebsite(cursor.getString(8));
            user.setFollowers(cursor.getInt(9));
            users.add(user);
            cursor.moveToNext();
        }
        cursor.close();

        return users;
    }


    /**
     * Filtering happens in Java, not SQL: every roster row is read and kept when its name contains
     * QueryText ignoring case, so "ap" keeps both "Apple" and "Grape". The order is the same
     * isfollow-descending order as getRoster.
     */
    public ArrayList<BaseModel> searchRoster(String QueryText){
        Log.d("DB","searchRoster(String QueryText)");
        ArrayList<BaseModel> users = new ArrayList<>();
        String[] allColumns = {ROSTER_COLUMN_NAME,
                ROSTER_COLUMN_PROFILE_PIC_URL, ROSTER_COLUMN_NUMBER,
                ROSTER_COLUMN_STATUS, ROSTER_COLUMN_CATEGORY,
                ROSTER_COLUMN_FOLLOW, ROSTER_COLUMN_APP,ROSTER_COLUMN_PRIMARY_ID,ROSTER_COLUMN_WEBSITE,ROSTER_COLUMN_FOLLOWERS};

        Cursor cursor = database.query(TABLE_ROSTER, allColumns, null,
                null, null, null, ROSTER_COLUMN_FOLLOW+" DESC");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            User user = cursorToUser(cursor);
            if(user.getName().toLowerCase().contains(QueryText.toLowerCase()))
            {
                user.setWebsite(cursor.getString(8));
                user.setFollowers(cursor.getInt(9));
                users.add(user);
            }
            cursor.moveToNext();
        }
        cursor.close();

        return users;
    }


    /**
     * USER_COLUMN_NUMBER holds the same name as ROSTER_COLUMN_NUMBER, so this selects roster rows
     * by phone number. Returns null when none matches; with several, the first row returned is
     * used.
     */
    public User getRoster(String id) {

        Log.d("DB", "getRoster(String id)");

        String[] allColumns = {ROSTER_COLUMN_NAME,
                ROSTER_COLUMN_PROFILE_PIC_URL, USER_COLUMN_NUMBER,
                ROSTER_COLUMN_STATUS, ROSTER_COLUMN_CATEGORY,
                ROSTER_COLUMN_FOLLOW, ROSTER_COLUMN_APP,ROSTER_COLUMN_PRIMARY_ID,ROSTER_COLUMN_WEBSITE,ROSTER_COLUMN_FOLLOWERS};

        Cursor cursor = database.query(TABLE_ROSTER, allColumns,
                USER_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            // Passing true makes cursorToUserFlexible fall back to primaryID; setPrimary_id then
            // sets the same value again from position 7.
            User newUser = cursorToUserFlexible(cursor,true);
            newUser.setPrimary_id(cursor.getInt(7));
            newUser.setWebsite(cursor.getString(8));
            newUser.setFollowers(cursor.getInt(9));
            cursor.close();
            return newUser;


        }
        cursor.close();
        return null;
    }

    /**
     * Same lookup as getRoster(String) but matched on the primaryID column, whose name is written
     * out literally in the selection; returns null when no row matches.
     */
    public User getRosterByPrimaryID(String id) {

        Log.d("DB", "getRosterByPrimaryID(String primary_id");

        String[] allColumns = {ROSTER_COLUMN_NAME,
                ROSTER_COLUMN_PROFILE_PIC_URL, USER_COLUMN_NUMBER,
                ROSTER_COLUMN_STATUS, ROSTER_COLUMN_CATEGORY,
                ROSTER_COLUMN_FOLLOW, ROSTER_COLUMN_APP,ROSTER_COLUMN_PRIMARY_ID,ROSTER_COLUMN_WEBSITE,ROSTER_COLUMN_FOLLOWERS};

        Cursor cursor = database.query(TABLE_ROSTER, allColumns,
                "primaryID=?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            User newUser = cursorToUserFlexible(cursor,true);
            newUser.setPrimary_id(cursor.getInt(7));
            newUser.setWebsite(cursor.getString(8));
            newUser.setFollowers(cursor.getInt(9));
            cursor.close();
            return newUser;


        }
        return null;
    }

    /**
     *
     * Looks up a user by phone number.
     */


    public User getUser(String id) {
        Log.d("DB", " getUser(String id");

        String[] allColumns = {USER_COLUMN_NAME,
                USER_COLUMN_PROFILE_PIC_URL, USER_COLUMN_NUMBER,
                USER_COLUMN_STATUS, USER_COLUMN_CATEGORY,
                USER_COLUMN_FOLLOW, USER_COLUMN_APP, USER_COLUMN_PRIMARY_ID};

        // Reads the users table, not contacts, and returns null when no row has this number.
        Cursor cursor = database.query(TABLE_USERS, allColumns,
                USER_COLUMN_NUMBER + "=?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            // The users projection has primary_id but no status_message, so the first attempt in
            // cursorToUserFlexible throws on the status lookup and the second builds the user with
            // its primary_id and no status message.
            User newUser = cursorToUserFlexible(cursor, false);
            cursor.close();
            return newUser;
        }
        return null;
    }

    /**
     * Passes positions 0 to 7 straight to the User constructor, so it relies on the order name,
     * url, number, status, category, follow, app, primary id; the two integer flags become
     * booleans by > 0.
     */
    private User cursorToUser(Cursor cursor) {
        return new User(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getInt(5) > 0,
                cursor.getInt(6) > 0, cursor.getInt(7));
    }

    /**
     * Callers pass projections with different columns, so this tries several constructions in
     * turn. getColumnIndex returns -1 for a column the cursor lacks, and reading index -1 throws,
     * which moves on to the next attempt: contacts primary_id and status_message first, then
     * primaryID when roster is true, otherwise primary_id, and last a User with no primary id.
     */
    private User cursorToUserFlexible(Cursor cursor,boolean roster) {
        User user;
        try {
            user = new User(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5) > 0,
                    cursor.getInt(6) > 0, cursor.getInt(cursor.getColumnIndex(CONTACTS_COLUMN_PRIMARY_ID)));
            user.setStatus_message(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_STATUS_MESSAGE)));

        } catch (Exception e) {
            // The roster path has no fallback of its own, so an exception thrown here reaches the
            // caller.
            if(roster)
                        user = new User(cursor.getString(0), cursor.getString(1),
                                                    cursor.getString(2), cursor.getString(3),
                                                    cursor.getString(4), cursor.getInt(5) > 0,
                                                    cursor.getInt(6) > 0, cursor.getInt(cursor.getColumnIndex(ROSTER_COLUMN_PRIMARY_ID)));
            else
            try {
                user = new User(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5) > 0,
                        cursor.getInt(6) > 0, cursor.getInt(cursor.getColumnIndex(USER_COLUMN_PRIMARY_ID)));
            } catch (Exception e1) {
                user = new User(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5) > 0,
                        cursor.getInt(6) > 0);
            }
        }
        return user;
    }

    /***** CHAT  *******/

    public long saveChat(Chat chat) {

        // Sender and receiver are stored as the phone numbers of the two User objects, so neither
        // may be null. Returns the new row id, or -1 when the insert fails, for example on a null
        // message or time under the not-null columns.
        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_SENDER_ID, chat.getSender().getPhone());
        values.put(CHAT_COLUMN_RECEIVER_ID, chat.getReceiver().getPhone());
        values.put(CHAT_COLUMN_MESSAGE, chat.getText());
        values.put(CHAT_COLUMN_TIME, chat.getTime());
        values.put(CHAT_COLUMN_TYPE, chat.getType());
        values.put(CHAT_COLUMN_IS_READ, chat.isRead());
        values.put(CHAT_COLUMN_SENT, chat.getSent());
        values.put(CHAT_COLUMN_COOPERATE, chat.is_cooperate());
        values.put(CHAT_COLUMN_SENT, chat.getSent());
        values.put(CHAT_COLUMN_BASE_PATH, chat.getBase_path());
        values.put(CHAT_COLUMN_CHAT_ID, chat.getChatID());
        values.put(CHAT_COLUMN_RETRY, chat.getRetry());
        long success = database.insert(TABLE_CHAT, null, values);
        Log.d("Chat_ ", "" + success);
        return success;
    }

    /**
     * Writes the same row as saveChat(Chat) plus istemp 1, which marks it for removal by
     * deleteSpyMsgs.
     */
    public long saveChatSpy(Chat chat) {

        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_SENDER_ID, chat.getSender().getPhone());
        values.put(CHAT_COLUMN_RECEIVER_ID, chat.getReceiver().getPhone());
        values.put(CHAT_COLUMN_MESSAGE, chat.getText());
        values.put(CHAT_COLUMN_TIME, chat.getTime());
        values.put(CHAT_COLUMN_TYPE, chat.getType());
        values.put(CHAT_COLUMN_IS_READ, chat.isRead());
        values.put(CHAT_COLUMN_SENT, chat.getSent());
        values.put(CHAT_COLUMN_COOPERATE, chat.is_cooperate());
        values.put(CHAT_COLUMN_SENT, chat.getSent());
        values.put(CHAT_COLUMN_BASE_PATH, chat.getBase_path());
        values.put(CHAT_COLUMN_CHAT_ID, chat.getChatID());
        values.put(CHAT_COLUMN_RETRY, chat.getRetry());
        values.put(CHAT_COLUMN_IS_TEMP,1);
        long success = database.insert(TABLE_CHAT, null, values);
        Log.d("Chat_ ", "" + success);
        return success;
    }
    /**
     * Picks the row layout from getMsgtype. "text" is cast to TextMsg and its content goes into
     * both message and base_path; every other type is cast to RichMediaMsg, with getAmazonName in
     * message and getBasepath in base_path, so a model of another class under a non-text type
     * throws ClassCastException.
     */
    public long saveChat(BaseMessageModel chat) {

        ContentValues values = new ContentValues();
        long success;

        switch (chat.getMsgtype())
        {
            case "text":
                TextMsg textMsg = (TextMsg) chat;
                values.put(CHAT_COLUMN_SENDER_ID, textMsg.getSender());
                values.put(CHAT_COLUMN_RECEIVER_ID, textMsg.getReciever());
                values.put(CHAT_COLUMN_MESSAGE, textMsg.getMsgContent());
                values.put(CHAT_COLUMN_TIME, textMsg.getMsgtime());
                values.put(CHAT_COLUMN_TYPE, textMsg.getMsgtype());
                values.put(CHAT_COLUMN_IS_READ, textMsg.isRead());
                values.put(CHAT_COLUMN_SENT, textMsg.getMsgStatus());
                values.put(CHAT_COLUMN_COOPERATE, textMsg.is_cooperate());
                values.put(CHAT_COLUMN_BASE_PATH, textMsg.getMsgContent());
                values.put(CHAT_COLUMN_CHAT_ID, textMsg.getChatID());
                values.put(CHAT_COLUMN_RETRY, textMsg.getRetry());
                // isSpy messages get istemp 1; others keep the column default 0.
                if(textMsg.isSpy())
                    values.put(CHAT_COLUMN_IS_TEMP,1);
                success = database.insert(TABLE_CHAT, null, values);
                Log.d("Chat_ ", "" + success+" text inserted");
                break;
            default:
                RichMediaMsg richMediaMsg = (RichMediaMsg) chat;
                values.put(CHAT_COLUMN_SENDER_ID, richMediaMsg.getSender());
                values.put(CHAT_COLUMN_RECEIVER_ID, richMediaMsg.getReciever());
                values.put(CHAT_COLUMN_TIME, richMediaMsg.getMsgtime());
                values.put(CHAT_COLUMN_TYPE, richMediaMsg.getMsgtype());
                values.put(CHAT_COLUMN_IS_READ, richMediaMsg.isRead());
                values.put(CHAT_COLUMN_SENT, richMediaMsg.getMsgStatus());
                values.put(CHAT_COLUMN_COOPERATE, richMediaMsg.is_cooperate());
                values.put(CHAT_COLUMN_SENT, richMediaMsg.getMsgStatus());
                values.put(CHAT_COLUMN_CHAT_ID, richMediaMsg.getChatID());
                values.put(CHAT_COLUMN_RETRY, richMediaMsg.getRetry());
                values.put(CHAT_COLUMN_BASE_PATH, richMediaMsg.getBasepath());
                values.put(CHAT_COLUMN_MESSAGE, richMediaMsg.getAmazonName());
                if(richMediaMsg.isSpy())
                    values.put(CHAT_COLUMN_IS_TEMP,1);
                success = database.insert(TABLE_CHAT, null, values);
                Log.d("Chat_ ", "" + success+" Rich inserted"+richMediaMsg.getMsgtype());
                break;
        }

        return success;
    }

    /**
     * Rewrites the row whose local id equals chat.getId(), split by type as in
     * saveChat(BaseMessageModel). The text branch writes an empty base_path, and istemp is never
     * written, so a row keeps the flag it was saved with.
     */
    public void updateChat(BaseMessageModel chat) {
        int success =0;
        ContentValues values = new ContentValues();
        switch(chat.getMsgtype())
        {

            case "text":
                TextMsg ch = (TextMsg) chat;
                values.put(CHAT_COLUMN_SENDER_ID, ch.getSender());
                values.put(CHAT_COLUMN_RECEIVER_ID, ch.getReciever());
                values.put(CHAT_COLUMN_MESSAGE, ch.getMsgContent());
                values.put(CHAT_COLUMN_TIME, ch.getMsgtime());
                values.put(CHAT_COLUMN_TYPE, ch.getMsgtype());
                values.put(CHAT_COLUMN_IS_READ, ch.isRead());
                values.put(CHAT_COLUMN_SENT, ch.getMsgStatus());
                values.put(CHAT_COLUMN_COOPERATE, ch.is_cooperate());
                values.put(CHAT_COLUMN_BASE_PATH, "");
                values.put(CHAT_COLUMN_CHAT_ID, ch.getChatID());
                values.put(CHAT_COLUMN_RETRY, ch.getRetry());
                success = database.update(TABLE_CHAT, // table
                        values, // column/value
                        CHAT_COLUMN_ID + " = ?", new String[]{chat.getId() + ""});
                Log.d("Chat_Update ", "" + success);
                break;
            default:
                RichMediaMsg richMediaMsg = (RichMediaMsg) chat;
                values.put(CHAT_COLUMN_SENDER_ID, richMediaMsg.getSender());
                values.put(CHAT_COLUMN_RECEIVER_ID, richMediaMsg.getReciever());
                values.put(CHAT_COLUMN_TIME, richMediaMsg.getMsgtime());
                values.put(CHAT_COLUMN_TYPE, richMediaMsg.getMsgtype());
                values.put(CHAT_COLUMN_IS_READ, richMediaMsg.isRead());
                values.put(CHAT_COLUMN_SENT, richMediaMsg.getMsgStatus());
                values.put(CHAT_COLUMN_COOPERATE, richMediaMsg.is_cooperate());
                values.put(CHAT_COLUMN_SENT, richMediaMsg.getMsgStatus());
                values.put(CHAT_COLUMN_CHAT_ID, richMediaMsg.getChatID());
                values.put(CHAT_COLUMN_RETRY, richMediaMsg.getRetry());
                values.put(CHAT_COLUMN_BASE_PATH, richMediaMsg.getBasepath());
                values.put(CHAT_COLUMN_MESSAGE, richMediaMsg.getAmazonName());
                success=database.update(TABLE_CHAT, // table
                        values, // column/value
                        CHAT_COLUMN_ID + " = ?", new String[]{chat.getId() + ""});
                Log.d("Chat_ ", "" + success+" Rich updated"+richMediaMsg.getMsgtype());

                break;
        }

    }


    /**
     * Deletes by local row id, so the model needs the id that cursorToChat set when it was read.
     */
    public void deleteChat(BaseMessageModel chat)
    {
        database.delete(TABLE_CHAT,CHAT_COLUMN_ID+" = ?", new String[]{""+chat.getId()});

    }


    /**
     * The two inner SELECTs take the latest message per receiver for messages sent by id, and the
     * latest per sender for messages received. The outer GROUP BY dist keeps one row per
     * conversation partner, with the latest conversation first. The result columns are 0 id, 1
     * sender, 2 receiver, 3 message, 4 time, 5 is_read, 6 sent, 7 type, 8 cooperate, 9 base_path
     * and 10 dist. cursorToLatestChat and the reads below depend on these positions.
     */
    public List<Chat> getMyChat(String id) {

        Log.d("DB", "getMyChat(String id)");
        String query = "SELECT MAX(id) AS id,sender_id,receiver_id,message,time , is_read, sent, type, cooperate, base_path  , ( r.chat_with ) AS dist " +
                "FROM (  " +
                "SELECT MAX(id) as ID, sender_id, receiver_id, message, receiver_id as chat_with ,time , is_read, sent, type, cooperate, base_path " +
                "  FROM chat WHERE ID IN (SELECT MAX(ID) FROM chat WHERE sender_id = ? GROUP BY receiver_id)" +
                " GROUP BY receiver_id" +
                " UNION" +
                " SELECT MAX(id) as ID, sender_id, receiver_id, message, sender_id as chat_with ,time , is_read, sent, type, cooperate, base_path" +
                " FROM chat WHERE ID IN (SELECT MAX(ID) FROM chat WHERE receiver_id = ? GROUP BY sender_id)" +
                " GROUP BY sender_id  " +
                ")r GROUP BY dist ORDER BY id DESC;";

        Log.d("QUERY", query);
        List<Chat> chats = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id), String.valueOf(id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Passes the number stored in AppSession under Constants.NUMBER so cursorToLatestChat
            // can tell which side of each row is the other party.
            Chat chat = cursorToLatestChat(cursor, AppSession.get(Constants.NUMBER));
            // cursorToLatestChat stores the other party as the Chat's sender, so this counts
            // unread messages sent by that party; the check skips partners with no users row.
            if (chat.getSender() != null)
                chat.setUnReadCount(getUnreadCount(chat.getSender().getPhone()));
            // cooperate and base_path are not read by cursorToLatestChat, so they are set here
            // from positions 8 and 9 of getMyChat's result.
            chat.setIs_cooperate(cursor.getInt(8) > 0);
            chat.setBase_path(cursor.getString(9));
            chats.add(chat);
            cursor.moveToNext();
        }
        cursor.close();
        return chats;

    }

    /**
     *
     * @param cursor
     * @param id
     * @return chatobject
     */

    private Chat cursorToLatestChat(Cursor cursor, String id) {

        Log.d("DB", "cursorToLatestChat(Cursor cursor, String id)");
        Chat chat;

        // When the given number is the receiver, the partner is the sender at position 1;
        // otherwise the partner is the receiver at position 2. The partner, looked up in the users
        // table, is passed as both sender and receiver of the Chat, and getUser gives null for a
        // number with no users row.
        if (id.equals(cursor.getString(2))) {

            chat = new Chat(getUser(cursor.getString(1)),
                    getUser(cursor.getString(1)), cursor.getString(3),
                    cursor.getString(4));
            chat.setType(cursor.getString(7));
            chat.setRead(cursor.getInt(5) > 0);
            chat.setSent(cursor.getInt(6));
        } else {
            chat = new Chat(getUser(cursor.getString(2)), getUser(cursor
                    .getString(2)),
                    cursor.getString(3),
                    cursor.getString(4));
            chat.setType(cursor.getString(7));
            chat.setRead(cursor.getInt(5) > 0);
            chat.setSent(cursor.getInt(6));
        }
        return chat;
    }

    /**
     * For the AppSession number this returns the stored "primaryId". Any other number loads its
     * users row once into cachedUser, and that user's id is returned for every other number until
     * cachedUser is reset, which getOnetoOneChat does before each load. A number with no users row
     * leaves cachedUser null and the call throws NullPointerException.
     */
    public int getUserPK(String contact)
    {
        if(cachedUser == null && !TextUtils.equals(contact, AppSession.get(Constants.NUMBER)))
            cachedUser = getUser(contact);
        return TextUtils.equals(contact, AppSession.get(Constants.NUMBER))?AppSession.getInt("primaryId"):cachedUser.getPrimary_id();
    }

    /**
     * Builds the model class named by the type at position 5; a type other than text, image, video
     * or audio returns null. Text rows are read by column name, while media rows are read by
     * position and assume the order id, sender, receiver, message, time, type, is_read, sent,
     * cooperate, base_path, chat_id, retry, isFirst used by getOnetoOneChat and both
     * getAllPendingMessages.
     */
    private BaseMessageModel cursorToChat(Cursor cursor) {

        Log.d("DB", "cursorToChat(Cursor cursor)");
        BaseMessageModel chat = null;
        switch(cursor.getString(5))
        {
            case "text":

                try{
                    // The third argument is the receiver's primary id from getUserPK. If the
                    // cursor is out of bounds before chat is assigned, null is returned; a failure
                    // after that returns the partly filled message.
                    TextMsg textMsg = new TextMsg(cursor.getString(1),cursor.getString(2)
                            ,getUserPK(cursor.getString(2)),cursor.getString(4));

                    chat = textMsg;
                    textMsg.setMsgContent(cursor.getString(cursor.getColumnIndexOrThrow(CHAT_COLUMN_MESSAGE)));
                    textMsg.setMsgStatus(cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_SENT)));
                    textMsg.setRead((cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_IS_READ))) > 0);
                    textMsg.setId((cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_ID))));
                    textMsg.setIs_cooperate((cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_COOPERATE))) > 0);
                    textMsg.setChatID(cursor.getString(cursor.getColumnIndexOrThrow(CHAT_COLUMN_CHAT_ID)));
                    textMsg.setRetry(cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_RETRY)));
                    textMsg.setFirstCall(cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_COLUMN_FIRST_CALL)));
                }
                catch (CursorIndexOutOfBoundsException e)
                {
                    Log.e("DB","Cursor Index out of Bound");
                }

                break;
            case "image":
                // The receiver's primary id as for text. base_path fills both the base path and
                // the local path.
                ImageMsg imageMsg = new ImageMsg(cursor.getString(1),cursor.getString(2)
                        ,getUserPK(cursor.getString(2)),cursor.getString(4));
                imageMsg.setAmazonName(cursor.getString(3));
                // In this projection position 7 is sent and position 6 is is_read.
                imageMsg.setMsgStatus(cursor.getInt(7));
                imageMsg.setRead(cursor.getInt(6)>0);
                imageMsg.setId(cursor.getInt(0));
                imageMsg.setIs_cooperate(cursor.getInt(8) > 0);
                imageMsg.setBasepath(cursor.getString(9));
                imageMsg.setLocalPath(cursor.getString(9));
                imageMsg.setChatID(cursor.getString(10));
                imageMsg.setRetry(cursor.getInt(11));
                imageMsg.setFirstCall(cursor.getInt(12));
                chat = imageMsg;


                break;
            case "video":
                // Same positional layout as the image branch, and the video and audio branches
                // fill the same fields.
                VideoMsg videoMsg = new VideoMsg(cursor.getString(1),cursor.getString(2)
                        ,getUserPK(cursor.getString(2)),cursor.getString(4));
                videoMsg.setAmazonName(cursor.getString(3));
                videoMsg.setMsgStatus(cursor.getInt(7));
                videoMsg.setRead(cursor.getInt(6)>0);
                videoMsg.setId(cursor.getInt(0));
                videoMsg.setIs_cooperate(cursor.getInt(8) > 0);
                videoMsg.setBasepath(cursor.getString(9));
                videoMsg.setLocalPath(cursor.getString(9));
                videoMsg.setChatID(cursor.getString(10));
                videoMsg.setRetry(cursor.getInt(11));
                videoMsg.setFirstCall(cursor.getInt(12));
                chat = videoMsg;
                break;
            case "audio":
                AudioMsg audioMsg = new AudioMsg(cursor.getString(1),cursor.getString(2)
                        ,getUserPK(cursor.getString(2)),cursor.getString(4));
                audioMsg.setAmazonName(cursor.getString(3));
                audioMsg.setMsgStatus(cursor.getInt(7));
                audioMsg.setRead(cursor.getInt(6)>0);
                audioMsg.setId(cursor.getInt(0));
                audioMsg.setIs_cooperate(cursor.getInt(8) > 0);
                audioMsg.setBasepath(cursor.getString(9));
                audioMsg.setLocalPath(cursor.getString(9));
                audioMsg.setChatID(cursor.getString(10));
                audioMsg.setRetry(cursor.getInt(11));
                audioMsg.setFirstCall(cursor.getInt(12));
                chat = audioMsg;
                break;

        }
        return chat;
    }



    /**
     * Loads the newest limitChat messages exchanged in either direction between id[0] and id[1],
     * so at least two ids are needed. The query sorts by time descending and the loop walks from
     * the last row back to the first, giving an oldest-first list. For example with limitChat 3
     * and times 10, 20, 30, 40 the rows kept are 40, 30, 20 and the list reads Load More, 20, 30,
     * 40, plus any gap entries.
     */
    public ArrayList<BaseMessageModel> getOnetoOneChat(int  limitChat,String... id) {
        // Clears the getUserPK cache so a user loaded for an earlier conversation is not reused
        // for this one.
        cachedUser = null;
        Log.d("DB", "cursorToChat(Cursor cursor)");
        AppSession.put(Constants.MSG_COUNT_INT,0);
        int count=0;
        ArrayList<BaseMessageModel> chats = new ArrayList<>();
        String[] allColumns = {CHAT_COLUMN_ID, CHAT_COLUMN_SENDER_ID,
                CHAT_COLUMN_RECEIVER_ID, CHAT_COLUMN_MESSAGE,
                CHAT_COLUMN_TIME, CHAT_COLUMN_TYPE, CHAT_COLUMN_IS_READ,
                CHAT_COLUMN_SENT, CHAT_COLUMN_COOPERATE,
                CHAT_COLUMN_BASE_PATH,CHAT_COLUMN_CHAT_ID,CHAT_COLUMN_RETRY,CHAT_COLUMN_FIRST_CALL};

        Cursor cursor = database.query(TABLE_CHAT, allColumns,
                "("+CHAT_COLUMN_SENDER_ID + "=? AND "+CHAT_COLUMN_RECEIVER_ID + "=?)" + " OR (" +CHAT_COLUMN_RECEIVER_ID + "=? AND "+CHAT_COLUMN_SENDER_ID + "=?)"
                ,
                new String[]{String.valueOf(id[0]), String.valueOf(id[1]), String.valueOf(id[0]), String.valueOf(id[1])},
                null, null, CHAT_COLUMN_TIME + " DESC ",""+limitChat);
        // moveToLast lands on the oldest kept row, whose time goes into the leading Load More
        // button; an empty result returns an empty list with no button.
        if(cursor.moveToLast()){
            chats.add(new ButtonModel("Load More",cursor.getString(4)));
            BaseMessageModel chat;
            do
            {
                chat = cursorToChat(cursor);
                try {
                    // A GapModel holding the message's date is added before it when
                    // TimeUtil.compareTime returns false for the previous entry's time and this
                    // one, unless that entry is already a gap. Any exception here, such as a time
                    // that does not parse or a null chat, skips the gap and the message is still
                    // handled below.
                    if(chats.size()>0 && !TimeUtil.compareTime(Long.parseLong(chats.get(chats.size()-1).getMsgtime()), Long.parseLong(chat.getMsgtime())) && !"gap".equalsIgnoreCase(chats.get(chats.size()-1).getMsgtype()))
                    {
                        GapModel gap = new GapModel(TimeUtil.displayDate(Long.parseLong(chat.getMsgtime())));
                        if(gap!=null)
                            chats.add(gap);
                    }
                }catch (Exception e){}
                if(chat!=null)
                    chats.add(chat);
                // count includes rows for which cursorToChat returned null. MSG_COUNT_INT is
                // reset to 0 at the start and ends up holding the number of rows read.
                count++;
            }while(cursor.moveToPrevious());

        }
    cursor.close();
        AppSession.put(Constants.MSG_COUNT_INT,count);
        return chats;
    }

    /**
     * Sets isFirst to 1 on the row with this local id and returns true when a row changed;
     * cursorToChat later reads the column back into setFirstCall.
     */
    public boolean updateFirstCall(int id)
    {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_FIRST_CALL,1);
        if(database.update(TABLE_CHAT, // table
                values, // column/value
                CHAT_COLUMN_ID + "="+id,
                null)>0)
        {
            Log.d("DB", "First Call Completed");

            result = true;
        }
        else
        {
            Log.d("DB","First Call Failded");
        }
        return result;
    }

    /**
     * Selects outgoing messages from the AppSession number that still need sending: text with sent
     * 0 or 1, or any other type with sent 1, in both cases with retry below 4. For example a text
     * with sent 0 and retry 3 is returned, while one with retry 4, or an image with sent 0, is
     * not. An exception stops the loop and the rows gathered so far are returned.
     */
    public ArrayList<BaseMessageModel> getAllPendingMessages(){
        Log.d("DB", " getAllPendingMessages() ");
        ArrayList<BaseMessageModel> allPendingChats = new ArrayList<>();
        String[] allColumns = {CHAT_COLUMN_ID, CHAT_COLUMN_SENDER_ID,
                CHAT_COLUMN_RECEIVER_ID, CHAT_COLUMN_MESSAGE,
                CHAT_COLUMN_TIME, CHAT_COLUMN_TYPE, CHAT_COLUMN_IS_READ,
                CHAT_COLUMN_SENT, CHAT_COLUMN_COOPERATE,
                CHAT_COLUMN_BASE_PATH,CHAT_COLUMN_CHAT_ID, CHAT_COLUMN_RETRY,CHAT_COLUMN_FIRST_CALL};

        boolean failed = false;
        Cursor cursor = null;
        try{
            cursor = database.query(TABLE_CHAT, allColumns, CHAT_COLUMN_SENDER_ID+" = ? AND (("+
                            "("+CHAT_COLUMN_SENT+" = 0 OR "+CHAT_COLUMN_SENT+" = 1 ) AND "+CHAT_COLUMN_TYPE+"='text' ) OR ("+CHAT_COLUMN_SENT+" = 1 AND "+CHAT_COLUMN_TYPE+"!='text'))" +
                            "  AND "+CHAT_COLUMN_RETRY+" < 4",
                 new String[]{AppSession.get(Constants.NUMBER)},
                    null,
                    null,
                    null);
            if(cursor.moveToFirst()) {
                do {
                    allPendingChats.add(cursorToChat(cursor));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            failed = true;
            Log.d("DB", e.getMessage().toString());
        } finally {
            if(!failed)
                Log.d("DB", "getAllPendingMessages() task Completed Successfully");
            else
                Log.d("DB", "getAllPendingMessages() task not Completed");
        }
        if (cursor != null)
            cursor.close();
        return allPendingChats;
    }

    /**
     * Same filter as getAllPendingMessages() limited to rows whose time is at most Time. The query
     * runs outside the try, so a query failure reaches the caller, while a failure while reading
     * rows returns what was gathered so far.
     */
    public ArrayList<BaseMessageModel> getAllPendingMessages(long Time){
        Log.d("DB", " getAllPendingMessages(long time) ");
        ArrayList<BaseMessageModel> allPendingChats = new ArrayList<>();
        String[] allColumns = {CHAT_COLUMN_ID, CHAT_COLUMN_SENDER_ID,
                CHAT_COLUMN_RECEIVER_ID, CHAT_COLUMN_MESSAGE,
                CHAT_COLUMN_TIME, CHAT_COLUMN_TYPE, CHAT_COLUMN_IS_READ,
                CHAT_COLUMN_SENT, CHAT_COLUMN_COOPERATE,
                CHAT_COLUMN_BASE_PATH,CHAT_COLUMN_CHAT_ID, CHAT_COLUMN_RETRY,CHAT_COLUMN_FIRST_CALL};
        Cursor cursor = database.query(TABLE_CHAT, allColumns, CHAT_COLUMN_SENDER_ID+" = ? AND "+CHAT_COLUMN_TIME+" <= ?"+" AND (("+
                        "("+CHAT_COLUMN_SENT+" = 0 OR "+CHAT_COLUMN_SENT+" = 1 ) AND "+CHAT_COLUMN_TYPE+"='text' ) OR ("+CHAT_COLUMN_SENT+" = 1 AND "+CHAT_COLUMN_TYPE+"!='text'))" +
                        "  AND "+CHAT_COLUMN_RETRY+" < 4",
                new String[]{AppSession.get(Constants.NUMBER),Long.toString(Time)},
                null,
                null,
                null);
        boolean failed = false;
        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                allPendingChats.add(cursorToChat(cursor));
                cursor.moveToNext();
            }
        }
        catch (Exception e) {
            failed = true;
            Log.d("DB", "getAllPendingMessagesCount(long Time) task not Completed");
        }
        finally {
            if(!failed)
                Log.d("DB", "getAllPendingMessagesCount(long Time) task Completed Successfully");
        }



        cursor.close();
        return allPendingChats;
    }

    /**
     * Counts the rows getAllPendingMessages(long) would return, using the same filter; returns 0
     * when reading the count fails.
     */
    public int getPendingMessagesCount(long Time){
        Log.d("DB", " getPendingMessagesCount(long time) ");
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_CHAT + " WHERE "+CHAT_COLUMN_SENDER_ID+" = ? AND "+CHAT_COLUMN_TIME+" <= ?"+" AND (("+
                "("+CHAT_COLUMN_SENT+" = 0 OR "+CHAT_COLUMN_SENT+" = 1 ) AND "+CHAT_COLUMN_TYPE+"='text' ) OR ("+CHAT_COLUMN_SENT+" = 1 AND "+CHAT_COLUMN_TYPE+"!='text'))" +
                "  AND "+CHAT_COLUMN_RETRY+" < 4";
        Cursor cursor = database.rawQuery(countQuery, new String[]{AppSession.get(Constants.NUMBER)
                ,Long.toString(Time)});
        int count = 0;

        boolean failed = false;
        try{
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            failed = true;
            Log.d("DB", e.getMessage().toString());
        } finally {
            if(!failed)
                Log.d("DB", "getAllPendingMessagesCount() task Completed Successfully");
            else
                Log.d("DB", "getAllPendingMessagesCount() task not Completed");
        }
        cursor.close();
        return count;

    }

    /**
     * Sets the sent value on the single row with this local id.
     */
    public void setSentStatus(int id,int label){
        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_SENT, label);
        database.update(TABLE_CHAT, values, CHAT_COLUMN_ID + " = ?",
                new String[]{""+id});

    }

    /**
     * Chooses rows by chat_id, not local id, so every row sharing that chat_id gets the label; the
     * number of rows changed is only logged.
     */
    public void setSentStatus(String id,int label)
    {
        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_SENT, label);
        int result = database.update(TABLE_CHAT, values, CHAT_COLUMN_CHAT_ID + " = ?",
                new String[]{""+id});
        Log.d("Result",""+result);

    }

    /**
     * Marks the contact with this number as on the app, which moves it into the first group
     * getContacts returns.
     */
    public  void setFriendStatus(String contact)
    {
        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_APP, true);
        int result = database.update(TABLE_CONTACTS, values, CONTACTS_COLUMN_NUMBER + " = ?",
                new String[]{contact});
        Log.d("Result",""+result);
    }

    /**
     * Deletes every message where id is the sender or the receiver, so both directions of the
     * conversation with that number go.
     */
    public void deleteChatWith(String id)
    {
        database.delete(TABLE_CHAT, CHAT_COLUMN_SENDER_ID + " = ? OR "+CHAT_COLUMN_RECEIVER_ID + " = ?",
                new String[]{id,id});
    }

    /**
     * Marks as read only the messages sent by id, the same rows getUnreadCount counts for that
     * number.
     */
    public void setAllRead(String id) {
        ContentValues values = new ContentValues();
        values.put(CHAT_COLUMN_IS_READ, 1);
        database.update(TABLE_CHAT, values, CHAT_COLUMN_SENDER_ID + " = ?",
                new String[]{id});

    }

    /**
     * Counts messages from with whose is_read is 0, whoever received them; getMyChat calls it once
     * per listed conversation.
     */
    public int getUnreadCount(String with) {

        Log.d("DB", "getUnreadCount(String with)");
        int count = 0;
        String QUERY = "SELECT COUNT(*) FROM " + TABLE_CHAT + " WHERE "
                + CHAT_COLUMN_SENDER_ID + " = ? AND "
                + CHAT_COLUMN_IS_READ + " = '0'";
        Cursor cursor = database.rawQuery(QUERY, new String[]{String.valueOf(with)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;

    }

    /**
     * Counts every message sent to or by id; the returned value is read from the rawQuery cursor.
     */
    public int getMSGCount(String id) {

        int count = 0;

        String QUERY = "SELECT COUNT(*) FROM " + TABLE_CHAT + " WHERE "
                + CHAT_COLUMN_RECEIVER_ID + " = ? OR "
                + CHAT_COLUMN_SENDER_ID + " = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(id)};
        SQLiteStatement statement = database.compileStatement(QUERY);
        statement.bindAllArgsAsStrings(args);
        statement.simpleQueryForLong();
        Cursor cursor = database.rawQuery(QUERY, args);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns true when any row already has this chat_id, so a true result means that message id
     * is stored. If the query throws, the exception is logged and true is returned.
     */
    public boolean isChatAlreadyInDB(String id)
    {
        Log.d("DB","isChatAlreadyInDB(String id)");
        String QUERY = "SELECT * FROM " + TABLE_CHAT + " WHERE "
                + CHAT_COLUMN_CHAT_ID + " = ?";
        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{String.valueOf(id)});

            if(cursor.getCount()<=0)
            {
                cursor.close();
                return false;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.e(this.getClass().getName(),"isChatAlreadyInDB ex = "+ex.getMessage());
        }
        return true;
    }

    /**
     * Same check against the roster's primaryID column; a thrown exception likewise yields true.
     */
    public boolean isRosterAlreadyInDB(String id)
    {
        Log.d("DB","isRosterAlreadyInDB(String id)");
        String QUERY = "SELECT * FROM " + TABLE_ROSTER + " WHERE "
                + ROSTER_COLUMN_PRIMARY_ID + " = ?";
        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{String.valueOf(id)});

            if(cursor.getCount()<=0)
            {
                cursor.close();
                return false;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.e(this.getClass().getName(),"isRosterAlreadyInDB ex = "+ex.getMessage());
        }

        return true;
    }

    /**
     * Fills the given User in place with the primary id and status message of the contacts row
     * with the same phone and returns that same object; with no matching row it comes back
     * unchanged.
     */
    public User updateUserObject(User usr)
    {
        Log.d("DB","updateUserObject(User usr) ");
        String query = "SELECT "+CONTACTS_COLUMN_PRIMARY_ID+", "+CONTACTS_COLUMN_STATUS_MESSAGE +" FROM "+TABLE_CONTACTS+" WHERE "+CONTACTS_COLUMN_NUMBER+"= ?";
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(usr.getPhone())});
        if(cursor.moveToFirst())
        {
            usr.setPrimary_id(cursor.getInt(0));
            usr.setStatus_message(cursor.getString(1));
        }

        return usr;
    }

    /**
     * Removes every row stored with istemp 1, which are the rows from saveChatSpy and from message
     * models whose isSpy was true.
     */
    public void deleteSpyMsgs() {
        database.delete(TABLE_CHAT, CHAT_COLUMN_IS_TEMP + " = ?",
                new String[]{"1"});
    }
}
