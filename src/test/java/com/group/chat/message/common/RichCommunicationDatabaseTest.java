package com.group.chat.message.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichCommunicationDatabaseTest {
    private static final String ID = "+15550001+15550002";
    private RichCommunicationDatabase db;

    @Before
    public void setUp() {
        RichCommunicationDatabase.instance = null;
        db = RichCommunicationDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pulledReadReceiptIsStoredAndStopsTheWait() {
        db.markMessageSent(ID, 1000);
        JsonObject request = db.getAwaitingRequests();
        assertEquals(0, request.getAsJsonObject("r").get(ID).getAsLong());

        JsonObject response = JsonParser.parseString("{\"" + ID + "\":{\"+15550001\":{\"1\":1100,\"2\":1200}}}").getAsJsonObject();
        db.mergeStatus(response, request.getAsJsonObject("ref"));

        JsonObject status = db.getOutgoingStatus(ID);
        assertEquals(1000, status.get("outgoing").getAsLong());
        assertEquals(1200, status.getAsJsonObject("+15550001").get("2").getAsLong());
        assertNull(db.getAwaitingRequests());
    }

    @Test
    public void deliveryReportKeepsTheLatestTime() {
        db.markMessageSent(ID, 1000);
        db.updateDeliveryTime(ID, "0", 1500);
        db.updateDeliveryTime(ID, "0", 1400);
        assertEquals(1500, db.getOutgoingStatus(ID).getAsJsonObject("0").get("1").getAsLong());
    }

    @Test
    public void readReceiptAfterADeliveryReportIsStored() {
        db.markMessageSent(ID, 1000);
        db.updateDeliveryTime(ID, "0", 1500);
        db.updateReceiptTime(ID, 1600);
        assertEquals(1600, db.getOutgoingStatus(ID).getAsJsonObject("0").get("2").getAsLong());
    }

    @Test
    public void receivedReceiptIsPushedOnce() {
        db.saveReceivedDoc(ID, 2000, 1900, "1");
        JsonObject push = db.getPushStatus();
        assertEquals(2000, push.getAsJsonObject("r").getAsJsonObject(ID).get("1").getAsLong());

        db.removePushStatus(new String[] {ID});
        assertNull(db.getPushStatus());
    }
}
