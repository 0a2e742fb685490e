// Stands for the phone's own SMS/MMS store (sms, mms, mms-sms) and contacts (com.android.contacts) providers, over SQLite.
package com.group.chat.message.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {

    public static final String AUTHORITIES = "sms;mms;mms-sms;com.android.contacts";

    private static final int SMS = 1, SMS_ID = 2, MMS = 3, MMS_ID = 4, MMS_PART = 5, MMS_PART_ID = 6, MMS_ADDR = 7,
            MMS_ID_PART = 8, THREADS = 9, THREAD_MSGS = 10, THREAD_ID = 11, CANONICAL = 12, SEARCH = 13,
            PHONES = 14, DATA = 15, CONTACTS = 16, PHONE_LOOKUP = 17, CONTACT_VCARD = 18;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "*", SMS);
        MATCHER.addURI("sms", "*/#", SMS_ID);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "#/part", MMS_ID_PART);
        MATCHER.addURI("mms", "*", MMS);
        MATCHER.addURI("mms", "*/#", MMS_ID);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD_MSGS);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL);
        MATCHER.addURI("mms-sms", "search", SEARCH);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("com.android.contacts", "contacts/as_vcard/*", CONTACT_VCARD);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                    + " service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                    + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                    + " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT,"
                    + " retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
                    + " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                    + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
                    + " _data TEXT, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER, address TEXT,"
                    + " type INTEGER, charset INTEGER)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)",
            "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT,"
                    + " data1 TEXT, data2 INTEGER, data4 TEXT, lookup TEXT, photo_uri TEXT, starred INTEGER DEFAULT 0,"
                    + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0)",
            // mms dates are in seconds, sms dates in milliseconds
            "CREATE VIEW messages AS SELECT _id, thread_id, address, body, NULL AS sub, date, date AS normalized_date,"
                    + " date_sent, type, read, seen, status, reply_path_present, 'sms' AS transport_type, NULL AS ct_cls,"
                    + " NULL AS msg_box, NULL AS d_tm, locked, sub_id, error_code FROM sms UNION ALL SELECT _id,"
                    + " thread_id, NULL, NULL, sub, date, date * 1000, date_sent, NULL, read, seen, st, NULL, 'mms', ct_cls,"
                    + " msg_box, d_tm, locked, sub_id, 0 FROM pdu",
            "CREATE VIEW conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
                    + " IFNULL((SELECT MAX(normalized_date) FROM messages m WHERE m.thread_id = t._id), 0) AS date,"
                    + " (SELECT COUNT(*) FROM messages m WHERE m.thread_id = t._id) AS message_count,"
                    + " (SELECT IFNULL(body, sub) FROM messages m WHERE m.thread_id = t._id"
                    + " ORDER BY normalized_date DESC LIMIT 1) AS snippet, 0 AS snippet_cs,"
                    + " IFNULL((SELECT MIN(read) FROM messages m WHERE m.thread_id = t._id), 1) AS read, 0 AS error,"
                    + " (SELECT COUNT(*) FROM pdu WHERE thread_id = t._id) > 0 AS has_attachment, 0 AS archived"
                    + " FROM threads t",
            "CREATE VIEW search AS SELECT _id, thread_id, address, body, date, date_sent FROM sms UNION ALL"
                    + " SELECT pdu._id, pdu.thread_id, (SELECT address FROM addr WHERE msg_id = pdu._id AND type = 137),"
                    + " part.text, pdu.date * 1000, pdu.date_sent FROM pdu JOIN part ON part.mid = pdu._id"
                    + " WHERE part.ct = 'text/plain'",
            "CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, 1 AS has_phone_number, lookup, photo_uri,"
                    + " MAX(starred) AS starred, MAX(times_contacted) AS times_contacted,"
                    + " MAX(last_time_contacted) AS last_time_contacted FROM phones GROUP BY contact_id"
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table;
        String where = null;
        switch (MATCHER.match(uri)) {
            case SMS: table = "sms"; where = boxClause(uri); break;
            case SMS_ID: table = "sms"; where = "_id = " + ContentUris.parseId(uri); break;
            case MMS: table = "pdu"; where = boxClause(uri); break;
            case MMS_ID: table = "pdu"; where = "_id = " + ContentUris.parseId(uri); break;
            case MMS_PART: table = "part"; break;
            case MMS_PART_ID: table = "part"; where = "_id = " + ContentUris.parseId(uri); break;
            case MMS_ADDR: table = "addr"; where = "msg_id = " + Long.parseLong(uri.getPathSegments().get(0)); break;
            case MMS_ID_PART: table = "part"; where = "mid = " + Long.parseLong(uri.getPathSegments().get(0)); break;
            case THREADS: table = "conversations"; break;
            case THREAD_MSGS: table = "messages"; where = "thread_id = " + ContentUris.parseId(uri); break;
            case CANONICAL: table = "canonical_addresses"; where = "_id = " + ContentUris.parseId(uri); break;
            case THREAD_ID:
                MatrixCursor ids = new MatrixCursor(new String[]{"_id"});
                ids.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
                return ids;
            case SEARCH:
                String like = "%" + uri.getQueryParameter("pattern") + "%";
                return db.rawQuery("SELECT * FROM search WHERE body LIKE ? ORDER BY date DESC", new String[]{like});
            case PHONES: case DATA: table = "phones"; break;
            case CONTACTS: table = "contacts"; break;
            case PHONE_LOOKUP:
                String number = uri.getLastPathSegment();
                MatrixCursor found = new MatrixCursor(new String[]{"_id", "display_name", "photo_uri", "lookup", "number"});
                try (Cursor c = db.query("contacts c JOIN phones p ON p.contact_id = c._id",
                        new String[]{"c._id", "c.display_name", "c.photo_uri", "c.lookup", "p.data1"}, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        if (PhoneNumberUtils.compare(number, c.getString(4))) {
                            found.addRow(new Object[]{c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
                            break;
                        }
                    }
                }
                return found;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        if (where != null) builder.appendWhere(where);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The type an sms folder uri stands for, or the msg_box of an mms folder; null for the whole table. */
    private static String boxClause(Uri uri) {
        List<String> path = uri.getPathSegments();
        int box = path.isEmpty() ? 0 : 1 + List.of("inbox", "sent", "draft", "outbox").indexOf(path.get(0));
        return box == 0 ? null : ("sms".equals(uri.getAuthority()) ? "type = " : "msg_box = ") + box;
    }

    /** Resolves each recipient to its canonical address id and returns the thread of that set, made if new. */
    private long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String recipient : recipients) {
            long id = -1;
            try (Cursor c = db.query("canonical_addresses", null, null, null, null, null, null)) {
                while (id == -1 && c.moveToNext()) {
                    String known = c.getString(1);
                    if (recipient.equals(known) || (!recipient.contains("@") && PhoneNumberUtils.compare(recipient, known))) {
                        id = c.getLong(0);
                    }
                }
            }
            if (id == -1) {
                ContentValues values = new ContentValues();
                values.put("address", recipient);
                id = db.insert("canonical_addresses", null, values);
            }
            ids.add(id);
        }
        String recipientIds = TextUtils.join(" ", ids);
        try (Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{recipientIds}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        return db.insert("threads", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case SMS:
                table = "sms";
                String box = boxClause(uri);
                if (box != null) values.put("type", Integer.parseInt(box.substring("type = ".length())));
                if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
                if (!values.containsKey("thread_id")) {
                    List<String> recipients = new ArrayList<>();
                    recipients.add(values.getAsString("address"));
                    values.put("thread_id", getOrCreateThreadId(db, recipients));
                }
                break;
            case MMS:
                table = "pdu";
                String msgBox = boxClause(uri);
                if (msgBox != null) values.put("msg_box", Integer.parseInt(msgBox.substring("msg_box = ".length())));
                break;
            case MMS_PART: table = "part"; break;
            case MMS_ID_PART:
                table = "part";
                values.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
                // as on the phone, a part that isn't text keeps its content in a file of its own
                if (!values.containsKey("_data") && !"text/plain".equals(values.getAsString("ct"))
                        && !"application/smil".equals(values.getAsString("ct"))) {
                    values.put("_data", new File(getContext().getDir("parts", 0), "PART_" + System.nanoTime()).getPath());
                }
                break;
            case MMS_ADDR: table = "addr"; values.put("msg_id", Long.parseLong(uri.getPathSegments().get(0))); break;
            case PHONES: case DATA:
                table = "phones";
                if (!values.containsKey("data4") && values.containsKey("data1")) {
                    values.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
                }
                break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = db.insert(table, null, values);
        if (table.equals("phones") && !values.containsKey("contact_id")) {
            db.execSQL("UPDATE phones SET contact_id = _id, lookup = IFNULL(lookup, _id) WHERE _id = ?", new Object[]{id});
        }
        Uri base = table.equals("sms") || table.equals("pdu") ? Uri.parse("content://" + uri.getAuthority())
                : table.equals("part") ? Uri.parse("content://mms/part") : uri;
        return id == -1 ? null : ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri, selection);
        return helper.getWritableDatabase().update(target[0], values, target[1], selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (MATCHER.match(uri) == THREAD_MSGS) {
            String thread = "thread_id = " + ContentUris.parseId(uri);
            int count = db.delete("sms", thread, null) + db.delete("pdu", thread, null);
            db.delete("threads", "_id = " + ContentUris.parseId(uri), null);
            return count;
        }
        String[] target = target(uri, selection);
        return db.delete(target[0], target[1], selectionArgs);
    }

    /** The table and the where clause an sms or mms uri writes to. */
    private static String[] target(Uri uri, String selection) {
        String where;
        switch (MATCHER.match(uri)) {
            case SMS: case MMS: where = boxClause(uri); break;
            case SMS_ID: case MMS_ID: case MMS_PART_ID: where = "_id = " + ContentUris.parseId(uri); break;
            case MMS_ID_PART: where = "mid = " + Long.parseLong(uri.getPathSegments().get(0)); break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selection != null) where = where == null ? selection : where + " AND (" + selection + ")";
        int match = MATCHER.match(uri);
        String table = match == MMS_PART_ID || match == MMS_ID_PART ? "part" : "sms".equals(uri.getAuthority()) ? "sms" : "pdu";
        return new String[]{table, where};
    }

    /** An mms part's content is the file its _data column names; a contact's vCard is written from its phone rows. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == CONTACT_VCARD) return contactVcard(uri.getLastPathSegment());
        try (Cursor part = MATCHER.match(uri) == MMS_PART_ID ? query(uri, new String[]{"_data"}, null, null, null) : null) {
            if (part == null || !part.moveToFirst() || part.getString(0) == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(part.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CONTACT_VCARD ? android.provider.ContactsContract.Contacts.CONTENT_VCARD_TYPE : null;
    }

    private ParcelFileDescriptor contactVcard(String lookup) throws FileNotFoundException {
        ezvcard.VCard card = new ezvcard.VCard();
        try (Cursor phones = helper.getReadableDatabase().rawQuery(
                "SELECT display_name, data1 FROM phones WHERE lookup = ?", new String[]{lookup})) {
            while (phones.moveToNext()) {
                card.setFormattedName(phones.getString(0));
                card.addTelephoneNumber(phones.getString(1));
            }
        }
        if (card.getFormattedName() == null) throw new FileNotFoundException(lookup);
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            ezvcard.Ezvcard.write(card).go(file);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (java.io.IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
