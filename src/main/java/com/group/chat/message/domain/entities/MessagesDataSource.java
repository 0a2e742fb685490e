package com.group.chat.message.domain.entities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.domain.entities.persistance.RcsGroup;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The thread lists the screens share: the main list, the archived list and the RCS group threads,
 * one set for the whole app. ConnectionHelper sets the pace of the status pushes.
 */
public class MessagesDataSource {
    /** The thread open on screen, or -1; its incoming messages raise no notification. */
    public static long sThreadId = -1;
    /** True while no screen of the app is in the foreground. */
    public static boolean sBackground = true;

    private final Context context;
    private final RcsGroupDao rcsGroupDao;
    private final List<ThreadModel> threads = new ArrayList<>();
    private final List<ThreadModel> archivedThreads = new ArrayList<>();
    private final List<ThreadModel> rcsThreads = new ArrayList<>();
    private Disposable timer = Disposables.disposed();

    public MessagesDataSource(Context context, ConnectionHelper connectionHelper, RcsGroupDao rcsGroupDao) {
        this.context = context;
        this.rcsGroupDao = rcsGroupDao;
    }

    public List<ThreadModel> getMessages(boolean archived) {
        return archived ? archivedThreads : threads;
    }

    public List<ThreadModel> getRcsMessages() {
        return rcsThreads;
    }

    /** A listed thread with this id, or with this alternate id for a group; null when none is listed. */
    public ThreadModel getThread(long threadId, boolean group) {
        for (List<ThreadModel> list : new List[]{threads, archivedThreads, rcsThreads}) {
            for (ThreadModel t : list) {
                if (t.getThreadId() == threadId || (group && t.getAlternateThreadId() == threadId)) {
                    return t;
                }
            }
        }
        return null;
    }

    public void updateRcsGroupDatabase(ThreadModel thread) {
        RcsGroup group = new RcsGroup();
        group.mId = thread.getThreadId();
        group.mAltId = thread.getAlternateThreadId();
        rcsGroupDao.insert(group).subscribeOn(Schedulers.io()).subscribe(() -> { }, error -> { });
    }

    public void removeRcsThread(ThreadModel thread) {
        rcsThreads.remove(thread);
        rcsGroupDao.deleteById(thread.getThreadId()).subscribeOn(Schedulers.io()).subscribe((count, error) -> { });
    }

    public String getTime(ThreadModel thread) {
        return thread.getTime(context);
    }

    public String getLastMessage(ThreadModel thread, boolean showSender) {
        return thread.getLastMessage(context, showSender);
    }

    /** Queues the status push; PushStatusService sends what the status store holds. */
    public void pushStatus() {
        JobIntentService.enqueueWork(context, new ComponentName(context,
                "com.group.chat.message.domain.services.PushStatusService"), 2002, new Intent());
    }

    /** Pushes the statuses every ConnectionHelper.backgroundDelay seconds, starting over with the current pace. */
    public void restartTimer() {
        timer.dispose();
        timer = Observable.interval(ConnectionHelper.backgroundDelay, TimeUnit.SECONDS)
                .subscribe(tick -> pushStatus(), error -> { });
    }
}
