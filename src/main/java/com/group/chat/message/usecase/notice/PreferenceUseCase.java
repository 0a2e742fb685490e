package com.group.chat.message.usecase.notice;

import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.Notice;
import com.group.chat.message.usecase.UseCase;

import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Chat appearance preferences (wallpaper, bubble and theme colours) of one thread or of all, and
 * the night mode, through Notice.
 */
public class PreferenceUseCase extends UseCase {
    private final Notice notice;

    public PreferenceUseCase(Scheduler observeScheduler, Notice notice) {
        super(observeScheduler);
        this.notice = notice;
    }

    @Override
    protected Observable createObservable() {
        return Observable.just(notice.getGlobalPreference());
    }

    public ChatPreference getPreference(ThreadModel thread, boolean global) {
        return notice.getPreference(thread, global);
    }

    public ChatPreference getDefaultPreference() {
        return notice.getGlobalPreference();
    }

    /** The stored path of a preset wallpaper, by its 0-based index. */
    public String getWallpaperUri(int index) {
        return notice.getPresetPath(index);
    }

    public int getNightMode() {
        return notice.getNewMessageCount();
    }

    public void setNightMode(int mode) {
        notice.setNewMessageCount(mode);
    }

    // The chat appearance screen's saves and resets. global is the scope of all chats; contactReset
    // also clears the chats that keep their own appearance.

    /** The prompt about other chats that keep their own appearance, or null when there are none. */
    public String getPendingWallpaperUri(ThreadModel thread, boolean global) {
        return notice.getPreferenceDescription(thread, !global);
    }

    /** The reset confirmation, or null when nothing is saved in that scope. */
    public String getPreferenceUri(ThreadModel thread, boolean global) {
        return notice.getResetMessage(thread, global);
    }

    public void saveWallpaperUriPreference(ThreadModel thread, boolean global, boolean contactReset, String uri,
            int sentBubbleColor, int receivedBubbleColor, int themeColor, int primaryColor) {
        notice.applyBackground(thread, global, contactReset, uri, sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
    }

    public void saveWallpaperIndexPreference(ThreadModel thread, boolean global, boolean contactReset, int index,
            int sentBubbleColor, int receivedBubbleColor, int themeColor, int primaryColor) {
        notice.applyPresetBackground(thread, global, contactReset, index, sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
    }

    public void setCustomPreference(ThreadModel thread, boolean global, boolean all) {
        notice.resetPreference(thread, global, all);
    }

    @SuppressWarnings("unchecked")
    public void saveWallpaperImage(String identity, Bitmap bitmap, boolean isPrimary, boolean mark, Observer<String> observer) {
        notice.saveBitmap(identity, bitmap, isPrimary, mark).subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }
}
