package com.group.chat.message.presentation.manage_storage;

import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;

/**
 * The storage screen; coming back to it does not count as bringing the app to the foreground.
 */
public class ManageStorageActivity extends BaseActivity {

    @Override
    public BaseContract.Presenter getPresenter() {
        return null;
    }
}
