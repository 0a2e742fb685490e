package com.group.chat.message.presentation.chat;

import static com.group.chat.message.presentation.chat.ChatComposerTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendReq;
import com.group.chat.message.R;
import com.picker.gallery.view.PickerActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.utils.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Attachments in a conversation, picked as the composer's attach panel offers them; they go as MMS. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentsTest {
    ChatActivityTest chat = new ChatActivityTest();
    @Rule
    public final TestRule setUp = chat.around();

    /** Taps the attach button, then the panel's button. */
    static void attach(ChatActivity screen, String button) {
        withText(screen.findViewById(R.id.input), "+").performClick();
        withText(screen.findViewById(R.id.input), button).performClick();
        ChatActivityTest.idle();
    }

    /** Runs the screen the chat started for a result, handing it what it started for its own result, and returns its result to the chat. */
    static void returnFrom(ChatActivity screen, Class<? extends Activity> picker, Intent answer) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Activity opened = Robolectric.buildActivity(picker, started.intent).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(opened).getNextStartedActivityForResult();
        shadowOf(opened).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        shadowOf(screen).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        ChatActivityTest.idle();
    }

    static File png(Activity screen) throws Exception {
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The types of the MMS parts stored with their content, oldest first, once one of the given type is. */
    List<String> partsOnceSent(String type) throws InterruptedException {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 100 && !types.contains(type); i++) {
            Thread.sleep(20);
            ChatActivityTest.idle();
            types.clear();
            try (Cursor parts = chat.resolver.query(Uri.parse("content://mms/part"), new String[]{"ct", "_data"}, null, null, "_id")) {
                while (parts.moveToNext()) {
                    if (parts.isNull(1) || new File(parts.getString(1)).length() > 0) types.add(parts.getString(0));
                }
            }
        }
        return types;
    }

    /** The types of the parts in the MMS the radio was handed; the radio then answers that it went, and the MMS leaves the outbox. */
    public static List<String> sentByRadio(Application app) throws Exception {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && radio.getLastSentMultimediaMessageParams() == null; i++) {
            Thread.sleep(20);
            ChatActivityTest.idle();
        }
        ShadowSmsManager.SendMultimediaMessageParams sent = radio.getLastSentMultimediaMessageParams();
        assertNotNull("no MMS reached the radio", sent);
        PduBody body;
        try (InputStream pdu = app.getContentResolver().openInputStream(sent.getContentUri())) {
            body = ((SendReq) new PduParser(pdu.readAllBytes(), true).parse()).getBody();
        }
        List<String> types = new ArrayList<>();
        for (int i = 0; i < body.getPartsNum(); i++) types.add(new String(body.getPart(i).getContentType()));
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        String box = "4";
        for (int i = 0; i < 100 && "4".equals(box); i++) {
            Thread.sleep(20);
            ChatActivityTest.idle();
            try (Cursor mms = app.getContentResolver().query(Uri.parse("content://mms"), new String[]{"msg_box"}, null, null, "_id DESC")) {
                box = mms.moveToFirst() ? mms.getString(0) : null;
            }
        }
        assertEquals("2", box);
        // the open conversation draws the answer, once a pending mark drawn just before has held its 400 ms
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return types;
    }

    static void send(ChatActivity screen) {
        withText(screen.findViewById(R.id.input), "\u27a4").performClick();
    }

    @Test
    public void photosAndVideoFromGalleryAndCameraGoInOneMmsWithTheText() throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        attach(screen, "Gallery");
        returnFrom(screen, PickerActivity.class, new Intent().setData(Uri.fromFile(png(screen))));
        attach(screen, "Camera");
        returnFrom(screen, net.sourceforge.opencamera.MainActivity.class,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        File video = new File(screen.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        attach(screen, "Video");
        returnFrom(screen, PickerActivity.class, new Intent().setData(Uri.fromFile(video)));
        ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().setText("Photos from the trip");
        send(screen);
        assertEquals(List.of("application/smil", "image/png", "image/jpeg", "video/mp4", "text/plain"), partsOnceSent("text/plain"));
        assertEquals("4", chat.column("content://mms", "msg_box"));
        assertEquals(List.of("application/smil", "image/png", "image/jpeg", "video/mp4", "text/plain"), sentByRadio(chat.app));
        assertEquals("\u2713", ChatActivityTest.mark(screen));
    }

    @Test
    public void aPictureThatFailedGoesAgainWithThePictureWhenTapped() throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        attach(screen, "Gallery");
        returnFrom(screen, PickerActivity.class, new Intent().setData(Uri.fromFile(png(screen))));
        send(screen);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && radio.getLastSentMultimediaMessageParams() == null; i++) {
            Thread.sleep(20);
            ChatActivityTest.idle();
        }
        radio.getLastSentMultimediaMessageParams().getSentIntent().send(chat.app, SmsManager.MMS_ERROR_UNSPECIFIED, null);
        radio.clearLastSentMultimediaMessageParams();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View picture = picture(screen.findViewById(R.id.messages_list));
        ((View) picture.getParent().getParent()).performClick();
        assertEquals(List.of("application/smil", "image/png"), sentByRadio(chat.app));
    }

    static View picture(View view) {
        if (view instanceof RoundedImageView && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = picture(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void videoOverTheCarriersMmsSizeIsNotSent() throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        File video = new File(screen.getCacheDir(), "long.mp4");
        Files.write(video.toPath(), new byte[301 * 1024]);
        attach(screen, "Video");
        returnFrom(screen, PickerActivity.class, new Intent().setData(Uri.fromFile(video)));
        send(screen);
        ChatActivityTest.idle();
        assertEquals(screen.getString(R.string.thread_read_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, chat.column("content://mms", "_id"));
    }

    @Test
    public void pickedContactCardGoesAsMmsOnce() throws Exception {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Bea");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+12025550102");
        String lookup = chat.resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values).getLastPathSegment();
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        attach(screen, "Contact");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // the contact chooser answers with the contact's vCard (ContactsActivityTest)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("vcard_path",
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup).toString()));
        assertEquals(List.of("application/smil", "text/x-vcard"), partsOnceSent("text/x-vcard"));
        assertEquals(List.of("application/smil", "text/x-vcard"), sentByRadio(chat.app));
        Thread.sleep(200);
        ChatActivityTest.idle();
        try (Cursor mms = chat.resolver.query(Uri.parse("content://mms"), null, null, null, null)) {
            assertEquals(1, mms.getCount());
        }
    }

    @Test
    public void recordedVoiceMessageGoesAsMms() throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        send(screen);
        // what the microphone took, in the file the input records to (the shadow's recorder writes none)
        Field recording = MessageInput.class.getDeclaredField("recording");
        recording.setAccessible(true);
        Files.write(new File((String) recording.get(screen.findViewById(R.id.input))).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        withText(screen.findViewById(R.id.input), "\u25a0").performClick();
        assertEquals(List.of("application/smil", "audio/mpeg"), partsOnceSent("audio/mpeg"));
        assertEquals(List.of("application/smil", "audio/mpeg"), sentByRadio(chat.app));
    }

    @Test
    public void sharedLocationGoesAsText() throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = chat.app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8977);
        here.setLongitude(-77.0365);
        here.setTime(1000);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        attach(screen, "Location");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatActivityTest.idle();
        for (int i = 0; i < 100 && "Hello".equals(chat.column("content://sms", "body")); i++) {
            Thread.sleep(20);
            ChatActivityTest.idle();
        }
        // the shadow's geocoder knows no street address
        assertEquals("38.8977,-77.0365", chat.column("content://sms", "body"));
    }
}
