package com.group.chat.message.presentation.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.group.chat.message.R;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.Ringtone;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone picker ChatNavigator.openRingtonePicker opens: for one conversation (is_chat with
 * th_id) or for all.
 */
public class RingtoneActivity extends BaseActivity {

    RingtonePresenter presenter;
    private ListView ringtoneList;
    private android.media.Ringtone preview;

    public static Intent createIntent(Context context) {
        return new Intent(context, RingtoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        ButterKnife.bind(this);
        applyThemeBackground();
        ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this))
                .injectRingtoneActivity(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.default_notification_ringtone);

        boolean isChat = getIntent().getBooleanExtra("is_chat", false);
        conversationId = getIntent().getLongExtra("th_id", -1);
        ringtoneList = findViewById(R.id.ringtone_list);
        ringtoneList.setOnItemClickListener((parent, view, position, id) -> presenter.selectRingtone(position));
        presenter.subscribe(this);
        presenter.loadRingtones(conversationId, isChat);
    }

    @Override
    protected void onDestroy() {
        if (preview != null) preview.stop();
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    void showRingtones(List<Ringtone> ringtones) {
        List<String> names = new ArrayList<>();
        for (Ringtone ringtone : ringtones) {
            names.add(ringtone.getName());
        }
        ringtoneList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < ringtones.size(); i++) {
            if (ringtones.get(i).isSelected()) ringtoneList.setItemChecked(i, true);
        }
    }

    void playRingtone(Ringtone ringtone) {
        if (preview != null) preview.stop();
        preview = ringtone.getUri() == null ? null
                : RingtoneManager.getRingtone(this, Uri.parse(ringtone.getUri()));
        if (preview != null) preview.play();
    }

    void onRingtoneSaved() {
        setResult(Activity.RESULT_OK);
    }
}
