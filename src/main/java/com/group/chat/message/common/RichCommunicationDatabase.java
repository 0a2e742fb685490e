/*
 * Stores message status data in a single shared SQLite database with four tables: Status (JSON
 * text in s and r, plus an integer o per id), Sim_Auth, Awaiting_Status and Push_Status.
 * markMessageSent writes o and queues the id in Awaiting_Status. updateDeliveryTime,
 * updateReceiptTime and mergeStatus fold timestamps into the s JSON, and mergeStatus also drops
 * settled ids from Awaiting_Status. getAwaitingRequests builds a request body from the queued ids.
 * saveReceivedDoc records an id in Push_Status and updates its r JSON; getPushStatus and
 * getPushTimes read those ids back, and removePushStatus clears them. Each method opens its own
 * cursor, closes it in finally, and most catch exceptions and return null, an empty object or a
 * sentinel instead of throwing.
 */
package com.group.chat.message.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class RichCommunicationDatabase extends SQLiteOpenHelper {

    /**
     * Passed to the helper's constructor; raising it makes onUpgrade drop every table, so all
     * stored data is lost.
     */
    public static final int VERSION = 1;
    public static final String PUSH_STATUS_TABLE = "Push_Status";

    public static final String TAG = "Pull Service";

    /**
     * Set to true at the start of saveReceivedDoc and back to false after its try/finally;
     * volatile so isReceiving sees the change from any thread.
     */
    private static volatile boolean receiving = false;

    /**
     * The double-checked lock in getInstance needs this field to be volatile, so that no thread
     * can see a reference to a helper that is only partly built.
     */
    public static volatile RichCommunicationDatabase instance = null;

    /**
     * Opens the database file named "rich_communication_db" with no cursor factory, at schema
     * VERSION.
     */
    public RichCommunicationDatabase(Context context) {
        super(context, "rich_communication_db", null, VERSION);
    }

    /**
     * Only the context of the first call is kept; once the singleton exists, later calls ignore
     * their context argument.
     */
    public static RichCommunicationDatabase getInstance(Context context)
    {
        if (instance == null) {
            synchronized (RichCommunicationDatabase.class) {
                if (instance == null) {
                    instance = new RichCommunicationDatabase(context);
                }
            }
        }
        return instance;
    }

    public static boolean isReceiving() {
        return receiving;
    }

    /**
     * Collects every id in Push_Status, loads the r column for those ids from Status, and keeps
     * only values that parse as JSON objects. The result is wrapped as {"r": {id: object}}. It is
     * null when Push_Status is empty, when no Status row matches, or when an exception is thrown
     * before any match. If rows match but none parse as objects, it returns {"r": {}}.
     */
    public JsonObject getPushStatus() {

        JsonObject result = null;

        Cursor stats = null;
        Cursor p = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            p = db.rawQuery("SELECT * FROM Push_Status", null);

            List<String> ids = new ArrayList<String>();
            if (p != null && p.moveToFirst()) {
                while ( ! p.isAfterLast() ) {

                    ids.add(p.getString(p.getColumnIndex("id")));

                    p.moveToNext();
                }
            }

            String[] idArray = new String[ids.size()];
            // This guard matters because makePlaceholders throws on zero, so an empty Push_Status
            // skips the second query and leaves result null.
            if (idArray.length > 0)
            {
                idArray = ids.toArray(idArray);
                // Uses one placeholder per id, so three ids give "id IN (?,?,?)", with the ids
                // bound in order.
                stats = db.rawQuery("SELECT id, r FROM Status WHERE id IN (" + makePlaceholders(idArray.length) + ")", idArray);

                if (stats != null && stats.moveToFirst())
                {
                    result = new JsonObject();
                    while ( ! stats.isAfterLast() ) {

                        String id = stats.getString(stats.getColumnIndex("id"));
                        String r = stats.getString(stats.getColumnIndex("r"));

                        if (r != null)
                        {
                            // Malformed r text makes the parser throw, which ends the loop in the
                            // catch block. Entries added before that point stay in result and are
                            // still returned.
                            JsonElement jsonDoc = new JsonParser().parse(r);
                            if (jsonDoc != null && jsonDoc.isJsonObject())
                            {
                                result.add(id, jsonDoc);
                            }
                        }

                        stats.moveToNext();
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (stats != null) {
                stats.close();
            }

            if (p != null) {
                p.close();
            }
        }


        // Callers receive the id map under the single key "r".
        if (result != null)
        {
            JsonObject returnVal = new JsonObject();
            returnVal.add("r", result);
            return returnVal;
        }

        return result;
    }

    /**
     * Maps each Push_Status id to System.currentTimeMillis() as read while walking the rows, not
     * to any stored time. Returns an empty object, never null, when there are no ids or a query
     * fails.
     */
    public JsonObject getPushTimes() {

        JsonObject result = new JsonObject();
        Cursor p = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            p = db.rawQuery("SELECT * FROM Push_Status", null);

            if (p != null && p.moveToFirst()) {
                while ( ! p.isAfterLast() ) {

                    String key = p.getString(p.getColumnIndex("id"));
                    result.addProperty(key, System.currentTimeMillis());

                    p.moveToNext();
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (p != null) {
                p.close();
            }
        }

        return result;
    }

    /**
     * Builds n comma-joined "?" marks; the capacity 2n-1 is exact. For example, 4 gives "?,?,?,?",
     * which is 7 characters. Callers check for a size above zero first, because 0 throws here.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Matches on ph, which is not the key, so only the first returned row counts. Returns "no
     * entries" when nothing matches, and null when the auth column is null or the query throws.
     */
    public String getSimAuthByPhone(String phone)
    {
        String result = null;

        Cursor allRows = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // The phone is bound as an argument rather than joined into the SQL text.
            allRows = db.rawQuery("SELECT auth FROM Sim_Auth WHERE ph = ?", new String[]{phone});

            if (allRows != null && allRows.moveToFirst()) {
                result = allRows.getString(allRows.getColumnIndex("auth"));
            }
            else
            {
                result = "no entries";
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (allRows != null) {
                allRows.close();
            }
        }

        return result;
    }

    /**
     * Returns the parsed s object with an added "outgoing" property taken from o. If s is null,
     * the object holds only "outgoing"; if no row matches, the object is empty.
     * getReadableDatabase sits outside the try, so a failure to open the database reaches the
     * caller.
     */
    public JsonObject getOutgoingStatus(String id)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        JsonObject result = new JsonObject();
        Cursor outStatusRow = null;

        try {
            outStatusRow = db.rawQuery("SELECT o, s FROM Status WHERE id = ?", new String[]{id});

            if (outStatusRow != null && outStatusRow.moveToFirst())
            {
                String status = outStatusRow.getString(outStatusRow.getColumnIndex("s"));
                long outTime = outStatusRow.getLong(outStatusRow.getColumnIndex("o"));

                if (status != null)
                {
                    JsonParser parser = new JsonParser();
                    // If s is not a JSON object, getAsJsonObject throws. The catch then leaves
                    // result as the empty object, with no "outgoing" property added.
                    result = parser.parse(status).getAsJsonObject();
                }

                result.addProperty("outgoing", outTime);

            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (outStatusRow != null) {
                outStatusRow.close();
            }
        }

        return result;
    }

    /**
     * Always returns a two-element array {vcd, auth}. Either element is null when no row matches,
     * the column is null, or the query throws.
     */
    public String[] getSimCredentials(String ssNo)
    {
        String vcd = null;
        String auth = null;

        Cursor allRows = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            allRows = db.rawQuery("SELECT vcd, auth FROM Sim_Auth WHERE ssNo = ?", new String[]{ssNo});

           if (allRows != null && allRows.moveToFirst()) {
               vcd = allRows.getString(allRows.getColumnIndex("vcd"));
               auth = allRows.getString(allRows.getColumnIndex("auth"));
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (allRows != null) {
                allRows.close();
            }
        }

        return new String[]{vcd, auth};
    }

    /**
     * Status has one row per id, with s and r holding JSON text and o defaulting to 0. Sim_Auth is
     * keyed by ssNo, and its val column starts at 0; updateSimAuth sets it to 1 when it stores
     * auth.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE Status(id TEXT PRIMARY KEY NOT NULL, s TEXT, r TEXT, o INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE Sim_Auth(ssNo TEXT PRIMARY KEY NOT NULL, ph TEXT NOT NULL, vcd TEXT, val INTEGER DEFAULT 0, auth TEXT)");

        db.execSQL("CREATE TABLE Awaiting_Status(id TEXT PRIMARY KEY NOT NULL)");

        db.execSQL("CREATE TABLE Push_Status(id TEXT PRIMARY KEY NOT NULL)");
    }

    /**
     * Ignores both version numbers, drops all four tables and rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Status");
        db.execSQL("DROP TABLE IF EXISTS Sim_Auth");
        db.execSQL("DROP TABLE IF EXISTS Awaiting_Status");
        db.execSQL("DROP TABLE IF EXISTS Push_Status");
        // Create tables again
        onCreate(db);
    }

    /**
     * Returns {"r": {id: most recent "0" time}, "ref": {id: status object}} for the ids in
     * Awaiting_Status, but only when at least one of them needs a request. Otherwise it returns
     * null, and that includes an empty queue. needRequest is shared across all rows, so a single
     * row that needs a request makes the whole batch be returned.
     */
    public JsonObject getAwaitingRequests()
    {
        JsonObject result = null;
        JsonObject refResult = new JsonObject();
        JsonObject rResult = null;

        Cursor awaitingRows = null;
        Cursor awaitingQuery = null;

        boolean needRequest = false;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            awaitingRows = db.rawQuery("SELECT * FROM Awaiting_Status", null);

            List<String> ids = new ArrayList<String>();
            if (awaitingRows != null && awaitingRows.moveToFirst()) {
                while ( ! awaitingRows.isAfterLast() ) {

                    ids.add(awaitingRows.getString(awaitingRows.getColumnIndex("id")));

                    awaitingRows.moveToNext();
                }
            }


            // Skipping this block when the queue is empty avoids the exception that
            // makePlaceholders throws on zero ids.
            if (ids.size() > 0)
            {
                rResult = new JsonObject();

                String[] idArray = new String[ids.size()];
                idArray = ids.toArray(idArray);

                awaitingQuery = db.rawQuery("SELECT id, s, o FROM Status WHERE id IN (" + makePlaceholders(idArray.length) + ")", idArray);

                if (awaitingQuery != null && awaitingQuery.moveToFirst())
                {
                    while ( ! awaitingQuery.isAfterLast() ) {

                        String id = awaitingQuery.getString(awaitingQuery.getColumnIndex("id"));
                        String status = awaitingQuery.getString(awaitingQuery.getColumnIndex("s"));
                        long outTime = awaitingQuery.getLong(awaitingQuery.getColumnIndex("o"));

                        JsonParser parser = new JsonParser();
                        JsonObject statDoc = new JsonObject();
                        // When s is null, statDoc stays empty, so the else branch below sets
                        // needRequest.
                        if (status != null)
                        {
                            statDoc = parser.parse(status).getAsJsonObject();
                        }

                        // mostRecent is the largest "0" value across receivers. A receiver with no
                        // "2", or whose "2" is earlier than o, sets needRequest. For example, with
                        // o=1000, A={"0":900,"2":950} and B={"0":1200,"2":1300}, mostRecent
                        // becomes 1200 and needRequest is true because of A, since 1000 > 950.
                        long mostRecent = 0;
                        if (statDoc != null && statDoc.keySet().size() > 0)
                        {
                            for (String key : statDoc.keySet())
                            {
                                // A receiver value that is not a JSON object throws here. The
                                // outer catch then runs, and what is returned depends on
                                // needRequest as it stood at that point.
                                JsonObject stat = statDoc.getAsJsonObject(key);

                                if (stat.has("0"))
                                {
                                    long recTime = stat.get("0").getAsLong();
                                    if (recTime > mostRecent)
                                    {
                                        mostRecent = recTime;
                                    }
                                }
                                if (stat.has("2"))
                                {
                                    needRequest |= outTime > stat.get("2").getAsLong();
                                }
                                else
                                {
                                    needRequest |= true;
                                }
                            }
                        }
                        else
                        {
                            // if there is no status in the database, request it
                            needRequest = true;
                        }

                        refResult.add(id, statDoc);
                        rResult.addProperty(id, mostRecent);
                        ids.remove(id);

                        awaitingQuery.moveToNext();
                    }
                }
                else
                {
                    for (String id : ids)
                    {
                        rResult.addProperty(id, 0);
                    }
                }
            }

        } catch(Exception e) {
            Log.i(TAG, "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {

            if (awaitingQuery != null) {
                awaitingQuery.close();
            }

            if (awaitingRows != null) {
                awaitingRows.close();
            }

            // Returning from finally also covers the catch path. result is still null here, so the
            // caller gets null whenever no row needed a request.
            if (!needRequest)
            {
                Log.i(TAG, "needRequest? " + needRequest);
                return result;
            }
        }

        if (rResult != null)
        {
            result = new JsonObject();
            result.add("r", rResult);
            result.add("ref", refResult);
        }

        return result;
    }

    /**
     * Same lookup as getSimAuthByPhone, but keyed on the primary key ssNo, so at most one row can
     * match. Returns "no entries" when no row exists.
     */
    public String getSimAuth(String ssNo)
    {
        String result = null;

        Cursor allRows = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            allRows = db.rawQuery("SELECT auth FROM Sim_Auth WHERE ssNo = ?", new String[]{ssNo});

            if (allRows != null && allRows.moveToFirst()) {
                result = allRows.getString(allRows.getColumnIndex("auth"));
            }
            else
            {
                result = "no entries";
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (allRows != null) {
                allRows.close();
            }
        }

        return result;
    }

    /**
     * Keeps "1" and "2" under receiver key "0" in the s JSON for an existing Status row, and does
     * nothing when the row is missing. Stored values only rise, and a missing value counts as
     * Long.MIN_VALUE. For example, {"0":{"1":500}} with receiptTime 400 keeps "1" at 500 and sets
     * "2" to 400.
     */
    public void updateReceiptTime(String id, long receiptTime)
    {
        Cursor statusRow = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            statusRow = db.rawQuery("SELECT s FROM Status WHERE id = ?", new String[]{id});

            if (statusRow != null && statusRow.moveToFirst()) {
                String status = statusRow.getString(statusRow.getColumnIndex("s"));

                JsonParser parser = new JsonParser();
                JsonObject statDoc = new JsonObject();
                if (status != null)
                {
                    statDoc = parser.parse(status).getAsJsonObject();
                }

                // If "0" is missing or is not an object, a fresh object holding both times
                // replaces it.
                if (statDoc == null || ! statDoc.has("0") || ! statDoc.get("0").isJsonObject())
                {
                    JsonObject s = new JsonObject();

                    s.addProperty("1", receiptTime);
                    s.addProperty("2", receiptTime);

                    statDoc.add("0", s);
                }
                else
                {
                    JsonObject read = statDoc.getAsJsonObject("0");

                    long curDel = read.has("1") ? read.get("1").getAsLong() : Long.MIN_VALUE;
                    long curRead = read.has("2") ? read.get("2").getAsLong() : Long.MIN_VALUE;

                    if (curDel < receiptTime)
                    {
                        read.addProperty("1", receiptTime);
                    }

                    if (curRead < receiptTime)
                    {
                        read.addProperty("2", receiptTime);
                    }
                }

                String doc = statDoc.toString();

                ContentValues statusValues = new ContentValues();
                statusValues.put("s", doc);

                // Writes back the whole s document, leaving r and o untouched.
                db.update("Status", statusValues, "id = ?", new String[] {id});
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (statusRow != null) {
                statusRow.close();
            }
        }

    }

    /**
     * For each id in statusUpdate, merges the update per receiver and per field, keeping the
     * larger time, into the non-empty existing object, or uses the update as-is when there is
     * none. Writes s only through update, so ids with no Status row are skipped. The merge loop
     * and these updates are not inside a try, so their exceptions reach the caller.
     */
    public void mergeStatus(JsonObject statusUpdate, JsonObject existingStatus)
    {
        if (statusUpdate == null || statusUpdate.keySet().size() == 0)
        {
            return;
        }

        if(existingStatus == null)
        {
            // Treating a null existingStatus as empty means every id takes the update object
            // unchanged.
            existingStatus = new JsonObject();
        }

        SQLiteDatabase db = this.getWritableDatabase();

        List<String> updatedIds = new ArrayList<String>();

        for (String id : statusUpdate.keySet()) {

            JsonObject status = null;

            if (existingStatus.has(id) && existingStatus.isJsonObject() && existingStatus.getAsJsonObject(id).keySet().size() > 0)
            {
                // The existing object is changed in place, so the caller's existingStatus holds
                // the merged result afterwards.
                status = existingStatus.getAsJsonObject(id);

                JsonObject toMerge = statusUpdate.getAsJsonObject(id);

                for (String receiver : toMerge.keySet())
                {
                    JsonObject existingTimes = status.getAsJsonObject(receiver);
                    if (existingTimes == null)
                    {
                        existingTimes = new JsonObject();
                        status.add(receiver, existingTimes);
                    }

                    JsonObject mergeTimes = toMerge.getAsJsonObject(receiver);
                    if (mergeTimes == null)
                    {
                        mergeTimes = new JsonObject();
                    }

                    // Each field keeps the larger of the two times. For example, existing
                    // {"1":100,"2":300} merged with {"1":200,"2":250} gives {"1":200,"2":300}.
                    for(String rStat : mergeTimes.keySet())
                    {
                        long mergeTime = mergeTimes.get(rStat).getAsLong();
                        if (existingTimes.has(rStat))
                        {
                            if (mergeTime > existingTimes.get(rStat).getAsLong())
                            {
                                existingTimes.addProperty(rStat, mergeTime);
                            }
                        }
                        else
                        {
                            existingTimes.addProperty(rStat, mergeTime);
                        }
                    }
                }
            }
            else
            {
                status = statusUpdate.getAsJsonObject(id);
            }

            if (status != null)
            {
                String updateString = status.toString();

                ContentValues statusValues = new ContentValues();
                statusValues.put("s", updateString);

                // Only ids whose row was actually changed can later leave Awaiting_Status.
                int changed = db.update("Status", statusValues, "id = ?", new String[] {id});
                if (changed > 0)
                {
                    updatedIds.add(id);
                }
            }
        }


        // An updated id stays queued when any receiver's "2" in statusUpdate (not in the merged
        // document) is earlier than the row's o. For example, with o=1000, a "2" of 900 keeps the
        // id queued, while 1100 allows it to be removed. Receivers with no "2" do not keep an id
        // queued.
        Cursor outStatusRows = null;
        try
        {
            if (updatedIds.size() > 0)
            {
                String[] idsToUpdate = new String[updatedIds.size()];
                idsToUpdate = updatedIds.toArray(idsToUpdate);

                outStatusRows = db.rawQuery("SELECT id, o FROM Status WHERE id IN (" + makePlaceholders(updatedIds.size()) + ")", idsToUpdate);
                if (outStatusRows != null && outStatusRows.moveToFirst()) {
                    while ( ! outStatusRows.isAfterLast() ) {

                        String id = outStatusRows.getString(outStatusRows.getColumnIndex("id"));
                        long oTime = outStatusRows.getLong(outStatusRows.getColumnIndex("o"));

                        JsonElement status = statusUpdate.get(id);
                        if (status != null && status.isJsonObject())
                        {
                            JsonObject statDoc = status.getAsJsonObject();

                            boolean needUpdate = false;
                            for(String receipt : statDoc.keySet()) {

                                JsonObject rInfo = statDoc.getAsJsonObject(receipt);

                                if (rInfo.has("2"))
                                {
                                    long readTime = rInfo.get("2").getAsLong();
                                    if (readTime < oTime)
                                    {
                                        needUpdate = true;
                                    }
                                }
                            }

                            if (needUpdate)
                            {
                                updatedIds.remove(id);
                            }
                        }

                        outStatusRows.moveToNext();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (outStatusRows != null) {
                outStatusRows.close();
            }
        }

        // The ids left in updatedIds are removed from Awaiting_Status. If the check above threw
        // part way through, whatever ids it had not yet pruned are deleted as well.
        if (updatedIds.size() > 0)
        {
            String[] idsToUpdate = new String[updatedIds.size()];
            idsToUpdate = updatedIds.toArray(idsToUpdate);
            db.delete("Awaiting_Status", "id IN (" + makePlaceholders(idsToUpdate.length) + ")", idsToUpdate);
        }
    }

    /**
     * A null or empty array does nothing, and delete errors are printed, not thrown.
     */
    public void removePushStatus(String[] idArg)
    {
        if (idArg != null && idArg.length > 0)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            try
            {
                db.delete(PUSH_STATUS_TABLE, "id IN (" + makePlaceholders(idArg.length) + ")", idArg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets o to time on the Status row, creating the row when it is missing and otherwise keeping
     * its s and r. It then queues the id in Awaiting_Status. SQLiteDatabase.insert returns -1 on a
     * key conflict instead of throwing, so an id that is already queued stays as a single row.
     */
    public void markMessageSent(String id, long time) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor checkExist = null;
        try {

            checkExist = db.rawQuery("SELECT id FROM Status WHERE id = ?", new String[]{id});

            ContentValues statusValues = new ContentValues();
            statusValues.put("o", time);

            // On a fresh cursor, moveToNext lands on the first row, so this tests whether the row
            // exists.
            if (checkExist != null && checkExist.moveToNext())
            {
                db.update("Status", statusValues, "id = ?", new String[] {id});
            }
            else
            {
                statusValues.put("id", id);
                db.insert("Status", null, statusValues);
            }


            ContentValues awaitingValues = new ContentValues();
            awaitingValues.put("id", id);
            db.insert("Awaiting_Status", null, awaitingValues);

        } catch (Exception e) {
            Log.e("messageSent", e.getLocalizedMessage());
        } finally {
            if (checkExist != null)
            {
                checkExist.close();
            }
        }
    }

    /**
     * Queues the id in Push_Status and passes the id and the current time to SettingsManager. It
     * then sets r[field] = timestamp, keeping the existing keys when r parses as an object and
     * starting a new object otherwise. When field is "2", it also sets "3" to deliveryTime.
     * Malformed r text throws before Status is written, but the Push_Status insert has already
     * been made.
     */
    public void saveReceivedDoc(String id, long timestamp, long deliveryTime, String field) {

        Cursor cursorQ = null;
        RichCommunicationDatabase.receiving = true;
        try
        {


            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues pushStatusValues = new ContentValues();
            pushStatusValues.put("id", id);

            SettingsManager.getInstance().saveTime(id, System.currentTimeMillis());

            // A duplicate id returns -1 here without failing, so repeated receipts of the same id
            // are fine.
            db.insert("Push_Status", null, pushStatusValues);

            cursorQ = db.rawQuery("SELECT r FROM Status WHERE id = ?", new String[]{id});

            JsonObject doc = new JsonObject();

            boolean updating = false;
            if (cursorQ != null && cursorQ.moveToFirst())
            {
                String rStr = cursorQ.getString(cursorQ.getColumnIndex("r"));

                JsonParser parser = new JsonParser();
                if (rStr != null)
                {
                    JsonElement docJson = parser.parse(rStr);

                    if (docJson != null && docJson.isJsonObject())
                    {
                        doc = docJson.getAsJsonObject();
                        doc.addProperty(field, timestamp);
                    }
                    else
                    {
                        doc.addProperty(field, timestamp);
                    }
                }
                else
                {
                    doc.addProperty(field, timestamp);
                }

                updating = true;
            }
            else
            {
                doc.addProperty(field, timestamp);
            }

            if ("2".equals(field))
            {
                doc.addProperty("3", deliveryTime);
            }

            Log.i("Received Doc", doc.toString());

            if (doc != null)
            {
                String docString = doc.toString();

                ContentValues docValues = new ContentValues();
                docValues.put("r", docString);

                // updating records whether the Status row exists, which decides between update and
                // insert.
                if (updating)
                {
                    db.update("Status", docValues, "id = ?", new String[] {id});
                }
                else
                {
                    docValues.put("id", id);
                    db.insert("Status", null, docValues);
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            if (cursorQ != null) {
                cursorQ.close();
            }
        }
        RichCommunicationDatabase.receiving = false;
    }

    /**
     * Stores only ssNo and ph; vcd and auth stay null and val stays 0. An existing ssNo makes
     * insert return -1, so the method returns false.
     */
    public boolean insertSimAuth(String ssNo, String phone)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("ssNo", ssNo);
            contentValues.put("ph", phone);
            return db.insert("Sim_Auth", null, contentValues) > 0;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only non-empty arguments are written, and val becomes 1 only together with auth. If both are
     * empty, the values are empty and SQLiteDatabase.update throws IllegalArgumentException, which
     * is caught here, so false is returned. It also returns false when no row has this ssNo.
     */
    public boolean updateSimAuth(String ssNo, String vcd, String auth)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            if(vcd != null && ! vcd.isEmpty())
            {
                values.put("vcd", vcd);
            }

            if(auth != null && ! auth.isEmpty())
            {
                values.put("auth", auth);
                values.put("val", 1);
            }

            String ssNOArr[] = { ssNo };

            int changed = db.update("Sim_Auth", values, "ssNo = ?", ssNOArr);
            return changed > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Works like updateReceiptTime, but under the given receiver key and only for "1". For
     * example, {"A":{"1":800}} with receiver "A" and 600 keeps 800, yet the document is still
     * written back. Nothing happens when the Status row does not exist.
     */
    public void updateDeliveryTime(String id, String receiver, long receiptTime)
    {
        Cursor statusRow = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            statusRow = db.rawQuery("SELECT s FROM Status WHERE id = ?", new String[]{id});

            if (statusRow != null && statusRow.moveToFirst()) {
                String status = statusRow.getString(statusRow.getColumnIndex("s"));

                JsonParser parser = new JsonParser();
                JsonObject statDoc = new JsonObject();
                if (status != null)
                {
                    statDoc = parser.parse(status).getAsJsonObject();
                }

                // A missing or non-object entry for the receiver is replaced by {"1":
                // receiptTime}.
                if (statDoc == null || ! statDoc.has(receiver) || ! statDoc.get(receiver).isJsonObject())
                {
                    JsonObject s = new JsonObject();

                    s.addProperty("1", receiptTime);

                    statDoc.add(receiver, s);
                }
                else
                {
                    JsonObject read = statDoc.getAsJsonObject(receiver);

                    long curDel = read.has("1") ? read.get("1").getAsLong() : Long.MIN_VALUE;

                    if (curDel < receiptTime)
                    {
                        read.addProperty("1", receiptTime);
                    }
                }

                String doc = statDoc.toString();

                DebugLog.log("Read Receipts", "updateDelivery() doc: " + doc);

                ContentValues statusValues = new ContentValues();
                statusValues.put("s", doc);

                db.update("Status", statusValues, "id = ?", new String[] {id});
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (statusRow != null) {
                statusRow.close();
            }
        }
    }
}
