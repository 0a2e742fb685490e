package com.group.chat.message.usecase.chat;

import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * Smart replies for a received message, through ChatMediaService, whose session the owner starts
 * and stops.
 */
public class MmsSessionHelper extends UseCase {
    private final ChatMediaService mediaService;
    private String message;

    public MmsSessionHelper(Scheduler observeScheduler, ChatMediaService mediaService) {
        super(observeScheduler);
        this.mediaService = mediaService;
    }

    @Override
    protected Observable createObservable() {
        return mediaService.suggestReplies(message);
    }

    public void loadSuggestions(String message, Observer<String> observer) {
        this.message = message;
        execute2(observer);
    }

    public void start() {
        mediaService.onStart();
    }

    public void stop() {
        mediaService.onStop();
    }

    /** The GIF and sticker source of the emoji panel. */
    public ChatMediaService getMediaService() {
        return mediaService;
    }
}
