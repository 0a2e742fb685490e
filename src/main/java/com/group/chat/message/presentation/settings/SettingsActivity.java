package com.group.chat.message.presentation.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.group.chat.message.R;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings screen the main screen's menu opens.
 */
public class SettingsActivity extends BaseActivity implements BaseContract.NightModeSettingView {

    SettingsPresenter presenter;
    private SettingsAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        applyThemeBackground();
        ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this))
                .injectSettingsActivity(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings_title);

        adapter = new SettingsAdapter(this, presenter, getPrimaryColor());
        presenter.setListener(adapter);
        RecyclerView list = findViewById(R.id.settings_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        presenter.subscribe(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay permission and the notification channel may have changed elsewhere.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006: the ringtone picker; 2023: number verification.
        if (requestCode == 1006 || requestCode == 2023) {
            presenter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    /** The stored mode is applied at once; the main screen follows on DARK_MODE_CHANGED. */
    @Override
    public void setNightMode(int mode) {
        applyNightModeSetting();
        checkNightModeSchedule();
        EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DARK_MODE_CHANGED));
    }

    @Override
    public void switchDarkMode(boolean isDarkMode) {
        presenter.switchDarkMode(isDarkMode);
    }

    /** Opens in the app's browser (see BaseActivity.startActivity). */
    void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.info_url))));
    }

    /** The chat appearance for all chats. */
    void openChatAppearance() {
        ringtonePicker.openChatPreferences(this, -1, false, false);
    }

    void openVerification() {
        ringtonePicker.openVerify(this, null);
    }

    void requestOverlayPermission() {
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())));
    }
}
