package com.group.chat.message.presentation.ringtone;

import com.group.chat.message.domain.entities.Ringtone;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;
import com.group.chat.message.usecase.ringtone.RingtoneUseCase;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone screen: lists the default and the device's notification tones with the stored one
 * marked, and stores the one picked for the thread or for all.
 */
public class RingtonePresenter extends BasePresenter {
    private final RingtoneUseCase ringtoneUseCase;
    private final List<Ringtone> ringtones = new ArrayList<>();
    private RingtoneActivity view;

    public RingtonePresenter(RingtoneUseCase ringtoneUseCase) {
        this.ringtoneUseCase = ringtoneUseCase;
    }

    @Override
    public void subscribe(BaseContract.View view) {
        this.view = (RingtoneActivity) view;
    }

    @Override
    public void unsubscribe() {
        view = null;
    }

    /** conversation: threadId's own tone; otherwise the one for all conversations. */
    @SuppressWarnings("unchecked")
    public void loadRingtones(long threadId, boolean conversation) {
        ringtoneUseCase.setThread(threadId, conversation);
        ringtones.clear();
        ringtoneUseCase.execute2(new Observer<Ringtone>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Ringtone ringtone) {
                ringtones.add(ringtone);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                if (view != null) view.showRingtones(ringtones);
            }
        });
    }

    public void selectRingtone(int position) {
        Ringtone picked = ringtones.get(position);
        for (Ringtone ringtone : ringtones) {
            ringtone.setSelected(ringtone == picked);
        }
        if (view != null) view.playRingtone(picked);
        ringtoneUseCase.saveRingtone(picked, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean saved) {
                if (saved && view != null) view.onRingtoneSaved();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
