/*
 * Stores and reads chat appearance settings as Gson-serialized ChatPreference entries in
 * ChatPreferences: a background reference plus sent, received, theme and primary colors. Entries
 * are keyed by the thread id as a string for one conversation, or by "common" for the app-wide
 * setting, and most methods pick the key from an isGlobal flag and a ThreadModel. applyBackground
 * and applyPresetBackground check the background reference, then hand off to applyChatPreference,
 * which builds and saves a fresh entry. resetPreference removes entries, and getThreadPreference
 * fills gaps in a thread entry from the global one. saveBitmap writes wallpaper images to disk
 * when its Observable is subscribed.
 */
package com.group.chat.message.settings;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ThreadModel;

import io.alterac.blurkit.BlurLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class Notice {

    private final Context context;
    private final Gson gson;
    public Notice(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    /**
     * Returns a prompt only when there is a stored entry to reset: the global message when
     * "common" exists, the thread message when that thread's key exists. Null means nothing is
     * stored, including when isGlobal is false and thread is null.
     */
    public String getResetMessage(ThreadModel thread, boolean isGlobal){

        ChatPreferences preferences = ChatPreferences.getInstance(context);

        if(isGlobal){

            if(preferences
                    .getChatPreference(gson, "common") != null){
                return context.getString(R.string.reset_appearance_all_message);
            }

        }else if(thread != null &&  preferences
                .getChatPreference(gson, thread.getThreadId() + "") != null){
            return context.getString(R.string.reset_appearance_thread_message);
        }

        return null;
    }

    /**
     * A null thread falls back to the global entry. The global path returns the raw "common"
     * entry, while the thread path goes through getThreadPreference and so gets its gaps filled
     * from the global one.
     */
    public ChatPreference getPreference(ThreadModel thread, boolean isGlobal){

        ChatPreference chatPreference = null;

        if(isGlobal || thread == null){
            chatPreference = ChatPreferences.getInstance(context)
                    .getChatPreference(gson, "common");
        }else{
            return getThreadPreference(thread.getThreadId());
        }

        return chatPreference;
    }

    /**
     * Emits the target file path once, then completes. For non-primary images it first writes a
     * blurred copy, and a failure to write either file ends with onError instead.
     */
    public Observable saveBitmap(String threadIdentity,
                                        Bitmap bitmap, boolean isPrimary, boolean mark){

        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String>  call() throws Exception {
                return new ObservableSource(){
                    @Override
                    public void subscribe(Observer observer) {

                        File file = null;
                        // Primary and regular images go to different files from MessageUtils, both
                        // derived from the same threadIdentity.
                        if(isPrimary){
                            file = MessageUtils.getPrimaryImageFile
                                    (context,threadIdentity);
                        }else{
                            file = MessageUtils.getImageFile
                                    (context, threadIdentity);
                        }

                        try{
                            // With mark false the main image is not written, yet its path is still
                            // emitted, pointing at whatever file already exists there.
                            if(mark){
                                writeBitmap(bitmap, file);
                            }
                            if(!isPrimary){

                                // The blurred copy is written only for non-primary images and only
                                // when BlurLayout.a returns a bitmap; a null result skips it
                                // without error.
                                Bitmap blurred = BlurLayout.a(bitmap);

                                if(blurred != null){
                                    File blurFile = MessageUtils.getBlurredImageFile(context,threadIdentity);
                                    writeBitmap(blurred,blurFile);
                                }
                            }
                            observer.onNext(file.getAbsolutePath());
                            observer.onComplete();


                        }catch (Exception e){
                            observer.onError(e);
                            e.printStackTrace();
                        }
                    }
                };
            }
        });
    }

    public void setNewMessageCount(int count){
        ChatPreferences.getInstance(context).setNewMessageCount(count);
    }

    public int getNewMessageCount(){
        return ChatPreferences.getInstance(context).getNewMessageCount();
    }

    /**
     * Overwrites path with a JPEG at quality 100. The stream is closed in finally, so it is
     * released even if compress throws; compress's boolean result is not checked.
     */
    private void writeBitmap(Bitmap bitmap, File path) throws Exception{

        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }finally {
            out.close();
        }
    }

    /**
     * id indexes BackgroundResourceIds.WALLPAPERS, and an out-of-range id throws. If the preset file is
     * missing, nothing is saved.
     */
    public void applyPresetBackground(ThreadModel thread, boolean isGlobal, boolean contactReset,
                                       int id, int sentBubbleColor, int recievedBubbleColor,
                                       int themeColor, int primaryColor){

        int resId = BackgroundResourceIds.WALLPAPERS[id];

        File file = MessageUtils.getPresetFile(context,resId);
        if(file.exists()){
            // Presets are saved with isLocalImage false, while every path through applyBackground
            // passes true.
            applyChatPreference(thread, isGlobal, file.getAbsolutePath(),
                    contactReset, false, sentBubbleColor, recievedBubbleColor,
                    themeColor, primaryColor);
        }
    }

    /**
     * Accepts four forms of identity: null, the literal "none", a seven-character "#"-prefixed
     * color such as "#1A2B3C", or a path to an existing file, which is stored in absolute form.
     * Anything else is ignored and nothing is saved, for example "#FFF" (four characters) when no
     * file of that name exists.
     */
    public void applyBackground(ThreadModel thread, boolean isGlobal, boolean contactReset,
                                             String identity,
                                             int sentBubbleColor, int recievedBubbleColor,
                                             int themeColor, int primaryColor){

        if(identity == null){

            applyChatPreference(thread, isGlobal, identity, contactReset, true,
                    sentBubbleColor, recievedBubbleColor, themeColor, primaryColor);

        }else{

            File file = new File(identity);

            if("none".equals(identity)){

                applyChatPreference(thread, isGlobal, identity, contactReset, true,
                        sentBubbleColor, recievedBubbleColor, themeColor, primaryColor);

            }else if(identity.length() == 7 && identity.startsWith("#")){

                applyChatPreference(thread, isGlobal, identity, contactReset, true,
                        sentBubbleColor, recievedBubbleColor, themeColor, primaryColor);

            }else if(file.exists()){

                applyChatPreference(thread, isGlobal, file.getAbsolutePath(), contactReset, true,
                        sentBubbleColor, recievedBubbleColor, themeColor, primaryColor);
            }

        }
    }

    /**
     * Builds a new entry from the arguments alone, so it replaces any stored entry for the key
     * rather than merging with it. Global scope uses "common" and honors contactReset. Thread
     * scope forces contactReset to false and stores the thread title as the name. A null thread
     * outside global scope saves nothing.
     */
    private void applyChatPreference(ThreadModel thread, boolean isGlobal,
                                             String bgRef, boolean contactReset, boolean isLocalImage,
                                             int sentBubbleColor, int recievedBubbleColor,
                                             int themeColor, int primaryColor){


        ChatPreference chatPreference = new ChatPreference();
        chatPreference.setUri(bgRef);
        chatPreference.setLocal(isLocalImage);

        chatPreference.setSentBubbleColor(sentBubbleColor);
        chatPreference.setReceivedBubbleColor(recievedBubbleColor);
        chatPreference.setThemeColor(themeColor);
        chatPreference.setPrimaryColor(primaryColor);

        String threadIdentity = null;
        if(isGlobal){
            threadIdentity = "common";
        }else{
            contactReset = false;
            if(thread != null){
                threadIdentity = thread.getThreadId() + "";
                chatPreference.setName(thread.getTitle());
            }
        }

        if(threadIdentity != null){
            ChatPreferences preferences = ChatPreferences.getInstance(context);

            // contactReset clears every stored chat preference, global and per-thread alike,
            // before saving. With a "none" background nothing is saved afterwards, leaving the
            // store empty.
            if(contactReset){
                preferences.clearChatPreferences();
                if(!"none".equals(chatPreference.getUri())){
                    preferences.saveChatPreference
                            (gson, threadIdentity, chatPreference);
                }
            }else{
                preferences.saveChatPreference
                        (gson, threadIdentity, chatPreference);
            }
        }

    }


    /**
     * Global scope removes the "common" entry, or clears every entry when isAll is true. Thread
     * scope ignores isAll and removes only that thread's key. A null thread outside global scope
     * does nothing.
     */
    public void resetPreference(ThreadModel thread,
                                           boolean isGlobal, boolean isAll){

        String identity = null;
        if(isGlobal){
            identity = "common";
        }else{
            isAll = false;
            if(thread != null){
                identity = "" + thread.getThreadId();
            }
        }

        if(identity != null){
            ChatPreferences preferences = ChatPreferences.getInstance(context);

            if(isAll){
                preferences.clearChatPreferences();
            }else{
                preferences.removeChatPreference(identity);
            }
        }
    }

    /**
     * Passes null as the key unless isContact is true and a thread is given.
     */
    public String getPreferenceDescription(ThreadModel threadModel, boolean isContact){
        ChatPreferences prefs = ChatPreferences.getInstance(context);

        String threadIdenty = null;
        if(isContact && threadModel != null){
            threadIdenty = threadModel.getThreadId() + "";
        }

        return prefs.describeSavedPreferences(gson, threadIdenty);

    }

    /**
     * Merges a thread entry over the global one field by field, filling each null field in the
     * thread entry from "common". Example: a thread entry with its own background uri but a null
     * primary color, and a global entry with primary color 0xFF2196F3, yields the thread uri with
     * color 0xFF2196F3. With no thread entry the global entry is returned as is, and with neither,
     * null.
     */
    public ChatPreference getThreadPreference(long threadId){

        ChatPreferences preferences = ChatPreferences.getInstance(context);

        if(preferences == null) return null;

        ChatPreference chatPreference = preferences
                .getChatPreference(gson,"" + threadId);
        ChatPreference common = preferences
                .getChatPreference(gson, "common");

        if(chatPreference == null){
            chatPreference = common;

        }else if(common != null){

            if(chatPreference.getUri() == null)
                chatPreference.setUri(common.getUri());

            if(chatPreference.getPrimaryColor() == null)
                chatPreference.setPrimaryColor(common.getPrimaryColor());

            if(chatPreference.getThemeColor() == null)
                chatPreference.setThemeColor(common.getThemeColor());

            if(chatPreference.getSentBubbleColor() == null)
                chatPreference.setSentColor(common.getSentBubbleColor());

            if(chatPreference.getReceivedBubbleColor() == null)
                chatPreference.setReceivedColor(common.getReceivedBubbleColor());
        }

        return chatPreference;
    }


    public ChatPreference getGlobalPreference(){

        ChatPreferences preferences = ChatPreferences.getInstance(context);
        ChatPreference common = preferences
                .getChatPreference(gson, "common");
        return common;
    }

    /**
     * Same indexing rule as applyPresetBackground: an out-of-range position throws, and a missing
     * preset file gives null.
     */
    public String getPresetPath(int position){

        int id = BackgroundResourceIds.WALLPAPERS[position];
        File file = MessageUtils.getPresetFile(context,id);
        if(file.exists()){
            return file.getAbsolutePath();
        }
        return null;
    }
}
