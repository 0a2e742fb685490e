/*
 * Lists notification ringtones and saves a chosen one through ChatPreferences, both as cold
 * Observables. loadRingtones emits a "default" entry for the system notification sound, then each
 * tone RingtoneManager reports, flagging as selected any entry equal to the stored choice for the
 * chosen key. saveRingtone chooses the storage key from the scope flags and emits whether it
 * saved. Both call onSubscribe with an empty Disposable, so disposing does not stop emission
 * already under way.
 */
package com.group.chat.message.settings;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.group.chat.message.R;
import com.group.chat.message.domain.entities.Ringtone;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.Callable;

public class Session {
    private Context context;

    public Session(Context context) {
        this.context = context;
    }

    public Observable loadRingtones(long threadId, boolean convScope) {
        return Observable.defer(new Callable<ObservableSource<? extends Ringtone>>() {

            @Override
            public ObservableSource<? extends Ringtone> call() throws Exception {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        observer.onSubscribe(Disposables.empty());

                        // The per-thread key is used only when convScope is true and threadId is
                        // not -1. For example, (42, true) reads "42", while (42, false) or (-1,
                        // true) read "common".
                        String threadIdentifier = (convScope && threadId != -1) ?
                                "" + threadId : "common";

                        ChatPreferences preferences = ChatPreferences.getInstance(context);

                        Ringtone current = preferences.getRingtone(context, threadIdentifier);

                        String storedUri = null;
                        try{
                            // If reading the system default notification URI throws,
                            // RingtoneManager's default notification URI is used instead.
                            storedUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                        }catch (Exception e){
                            storedUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                        }

                        Ringtone defaultR = new Ringtone(context.getString(R.string.default_text),
                                storedUri);

                        // Selection depends on Ringtone.equals matching the tone stored for the
                        // chosen key.
                        defaultR.setSelected(defaultR.equals(current));

                        observer.onNext(defaultR);

                        RingtoneManager manager = new RingtoneManager(context);
                        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
                        Cursor ringtonesCursor = manager.getCursor();
                        try {

                            if(ringtonesCursor != null && ringtonesCursor.moveToFirst()){

                                while(ringtonesCursor.isAfterLast() == false){

                                    String title = ringtonesCursor.getString(1);
                                    String uri = ringtonesCursor.getString(2) + "/" + ringtonesCursor.getString(0);

                                    Ringtone tone = new Ringtone(title, uri);
                                    tone.setSelected(tone.equals(current));

                                    observer.onNext(tone);
                                    ringtonesCursor.moveToNext();
                                }
                            }
                        } finally {
                            if (ringtonesCursor != null) {
                                ringtonesCursor.close();
                            }
                            // onComplete sits in finally, so the stream completes even with a null
                            // or empty cursor. If reading throws, the observer is completed and
                            // the exception then propagates out of subscribe.
                            observer.onComplete();
                        }
                    }
                };
            }
        });
    }

    /**
     * With convScope the tone is saved under "common", with the thread id as extension when
     * convExt is set and threadId is not -1; without convScope it is saved under the thread id.
     * Example: (42, true, true) saves "common" with extension "42"; (42, false, any) saves "42";
     * (-1, false, any) saves nothing and emits false.
     */
    public Observable saveRingtone(long threadId, boolean convScope, boolean convExt, Ringtone ringtone){

        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                return new ObservableSource() {
                    @Override
                    public void subscribe(Observer observer) {
                        observer.onSubscribe(Disposables.empty());

                        ChatPreferences preferences =  ChatPreferences.getInstance(context);

                        String threadIdentifier = null;
                        String extension = null;
                        if(convScope){
                            if(convExt && threadId != -1){
                                extension = "" + threadId;
                            }
                            threadIdentifier = "common";
                        }else if(threadId != -1){
                            threadIdentifier = "" + threadId;
                        }

                        if(threadIdentifier == null){
                            observer.onNext(false);
                            observer.onComplete();
                            return;
                        }

                        preferences.saveRingtone(threadIdentifier, extension, ringtone);

                        observer.onNext(true);
                        observer.onComplete();
                    }
                };
            }
        });
    }
}
