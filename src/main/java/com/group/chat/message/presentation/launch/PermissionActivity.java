package com.group.chat.message.presentation.launch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.group.chat.message.R;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;

import io.reactivex.Scheduler;

/**
 * Asks for the SMS and contacts permissions the conversation list needs, and closes once they are
 * granted.
 */
public class PermissionActivity extends BaseActivity {

    Scheduler scheduler;

    private final BaseContract.Presenter presenter = new BasePresenter() {
        @Override
        public void subscribe(BaseContract.View view) {
        }

        @Override
        public void unsubscribe() {
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, PermissionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this)).injectPermissionActivity(this);
        findViewById(R.id.allow_button).setOnClickListener(v -> requestPermissions());
    }

    private void requestPermissions() {
        getPermissionHelper().request(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS)
                .observeOn(scheduler)
                .subscribe(granted -> {
                    if (granted) {
                        finish();
                    }
                });
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }
}
