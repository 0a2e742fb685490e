package com.group.chat.message.usecase.notice;

import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.Notice;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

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
}
