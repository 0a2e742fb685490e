/*
 * Shows archived conversation threads by reusing the messenger screen's layout, adapter and
 * presenter, and hides the search field, progress indicator and floating button. onCreate injects
 * the presenter, wires a MessengerAdapter to it and then asks to become the default SMS app.
 * Either the answer to that request, arriving as request code 1002, or a direct call triggers
 * switchArchived, which loads the list. The presenter drives the screen through MessengerView
 * callbacks such as applyUpdate, updateSelection and onListChanged. A contextual action mode lets
 * the user delete or unarchive the selected threads, and many other MessengerView callbacks are
 * left empty here.
 */
package com.group.chat.message.presentation.archive;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.ContactsObserver;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.messenger.MessengerAdapter;
import com.group.chat.message.presentation.messenger.MessengerPresenter;
import com.group.chat.message.presentation.messenger.MessengerView;
import com.group.chat.message.presentation.messenger.ThreadListUpdate;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;

import java.util.Arrays;
import java.util.List;

public class ArchiveActivity extends BaseActivity implements MessengerView {

    /**
     * Assigned by ArchiveActivityMembersInjector during injection in onCreate. It stays
     * package-private so the injector can write it, and it is null until then.
     */
    MessengerPresenter presenter;

    /**
     * This view field and the ones after it are assigned by ArchiveActivity_ViewBinding when
     * ButterKnife.bind runs in onCreate, and they are null before that.
     */
    RecyclerView mRecyclerView;
    TabLayout mTabLayout;
    SearchView mSearchView;
    FloatingActionButton mFab;
    TextView noMessagesText;
    LinearLayout mNotifierLyt;
    Button dismissButton;
    Button installButton;
    AppBarLayout mAppBar;

    /**
     * Glide request manager tied to this activity; onCreate hands it to the adapter for image
     * loading.
     */
    protected RequestManager requestManager;

    /**
     * Non-null only while the selection action mode is open. onDestroyActionMode resets it, and
     * updateSelection checks it so that a second mode is never started on top of the first.
     */
    private ActionMode actionMode;
    /**
     * Holds the last delete confirmation shown, so onDestroy can dismiss it if it is still on
     * screen.
     */
    private AlertDialog alertDialog;
    private MessengerAdapter adapter;

    /**
     * Registered on the contacts URI once the permissions are granted, and unregistered in
     * onDestroy.
     */
    private ContactsObserver contactsObserver;
    /**
     * Draft text from openSmsDraft, held until onNewMessage passes it to the composer. It is
     * cleared only when the default-SMS check passes.
     */
    private String pendingText;

    /**
     * Component built in onCreate from the app component and an ActivityHolder for this activity;
     * its only use shown here is injecting this activity.
     */
    private ActivityComponent presenterHost;

    /**
     * True only when both fine and coarse location are granted. The result becomes the second
     * argument of switchArchived.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires both READ_SMS and READ_CONTACTS. When both are granted it also refreshes contacts
     * and starts observing them, and the returned boolean becomes the first argument of
     * switchArchived.
     */
    private boolean checkContactsAndSmsPermissions() {
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            // Posts CONTACTS_UPDATED with a null payload on the default bus so subscribers reload
            // contacts now. The observer registered next catches later changes, including those to
            // descendant URIs, because its second argument is true.
            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.CONTACTS_UPDATED));

            contactsObserver = new ContactsObserver();
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

        }
        return hasPermission;
    }

    /**
     * Returns the index just past the last visible row: the first visible position plus the number
     * of attached children. For example, a first visible position of 10 with 7 children gives 17.
     * It returns 0 when the list or its layout manager is missing or of another type.
     */
    @Override
    public int getScrollOffset() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            WrapContentLinearLayoutManager wrapContentLinearLayoutManager = (WrapContentLinearLayoutManager) mRecyclerView.getLayoutManager();
            return wrapContentLinearLayoutManager.findFirstVisibleItemPosition() + wrapContentLinearLayoutManager.getChildCount();
        }
        return 0;
    }

    public void showDeleteConfirmation() {
        // The selected count picks between the singular and plural strings. For example, 1 uses
        // delete_single_thread_alert and 3 uses delete_threads_alert, each formatted with the
        // count.
        int count = presenter.getSelectedCount();
        String message;
        if (count == 1) {
            message = getString(R.string.delete_single_thread_alert, count);
        } else {
            message = getString(R.string.delete_threads_alert, count);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes and then ends the action mode; ending the mode clears the
                        // presenter's selection in onDestroyActionMode.
                        presenter.deleteThreads();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.no_button_title, null);
        // Any exception from show() is swallowed, so no dialog appears and alertDialog keeps its
        // previous value.
        try {
            alertDialog = builder.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdmobClicked(boolean clicked) {

    }

    @Override
    public void setEmptyState(boolean empty) {
        // GONE rather than INVISIBLE, so the text takes no space while threads are listed.
        noMessagesText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1002 is the change-default-SMS request started in onCreate. Whatever the user chose,
            // the archive then loads with the current permission flags.
            case 1002:
                presenter.switchArchived(checkContactsAndSmsPermissions(), hasLocationPermission(), true);
                break;

            // Request 1004 closes this archive only when the result is OK and carries
            // unarchived=true; cancelled or other results leave it open.
            case 1004:
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("unarchived", false)) {
                    finish();
                }
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate. The window draws the system bar backgrounds
        // itself behind a transparent status bar and lays out stably as if the navigation bar were
        // hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        // Fills the view fields through ArchiveActivity_ViewBinding, so every use of
        // mRecyclerView, mAppBar and the other views must come after this call.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 21) {
            // The content now starts under the status bar, so the app bar is padded down by the
            // status bar height.
            int statusBarHeight = (int) MessageUtils.getStatusBarHeight(getApplicationContext());
            mAppBar.setPadding(0, statusBarHeight, 0, 0);
        }

        requestManager = ChatGlide.with(this);
        applyThemeBackground();

        // Injection must come before the adapter is built, since both the adapter and subscribe use
        // the injected presenter.
        presenterHost = ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this));
        presenterHost.injectArchiveActivity(this);
        adapter = new MessengerAdapter(this, presenter, requestManager, getThemeBackgroundColor(), getPrimaryColor());
        // Links the presenter to this view and the adapter. onDestroy reverses this with
        // unsubscribe.
        presenter.subscribe(this, adapter);

        //Create recyclerview
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // getScrollOffset depends on this exact manager type and returns 0 for any other.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        setSupportActionBar(mToolbar);
        // The shared messenger layout's search field, progress indicator and floating button have
        // no role in the archive, so they are hidden.
        mSearchView.setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.GONE);
        mFab.hide();

        setTitle(R.string.action_archives);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String packageName = getPackageName();
        // If this app is not the default SMS app, it asks to become one after 100 ms, and the
        // answer comes back as request 1002, which loads the list. If that intent cannot be
        // started, a toast is attempted and the list loads anyway.
        if (!packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        startActivityForResult(intent, 1002);
                    } catch (Exception e) {
                        try {
                            Toast.makeText(ArchiveActivity.this, R.string.default_messaging_app_error, Toast.LENGTH_SHORT).show();
                        } catch (Exception bb) {
                        }
                        e.printStackTrace();
                        presenter.switchArchived(checkContactsAndSmsPermissions(), hasLocationPermission(), true);
                    }
                }
            }, 100);
        } else {
            // Already the default SMS app, so the archived threads load at once.
            presenter.switchArchived(checkContactsAndSmsPermissions(), hasLocationPermission(), true);
        }

        // The shared tab bar gets a single conversations tab.
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText(R.string.conversations_text);
        mTabLayout.addTab(tab);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes first so the presenter stops calling back into a view that is being
        // destroyed.
        presenter.unsubscribe();
        // The observer is unregistered only while contacts permission is still granted, and any
        // failure there is ignored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (contactsObserver != null) {
                try {
                    getContentResolver().unregisterContentObserver(contactsObserver);
                } catch (Exception e) {

                }
            }
        }

        // An open delete dialog is dismissed so its window does not outlive the activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Goes ahead only when requestDefaultSmsApp(SEND) returns true: it opens the composer with any
     * pendingText and then clears it. Otherwise the text is kept for a later try. The view
     * argument is not read, so it may be null.
     */
    public void onNewMessage(View view) {
        if (requestDefaultSmsApp(BaseContract.View.ActionType.SEND)) {
            ringtonePicker.composeMessage(this, pendingText, null);
            pendingText = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only handle our own permission request
        switch (requestCode) {
            case 1001:
                // Each grant result is found by the index of its permission name rather than by an
                // assumed order. An index of -1, or a results array that is too short, skips that
                // branch; a cancelled request, for instance, delivers empty arrays.
                List<String> permissionsList = Arrays.asList(permissions);
                int permissionResultNumberReadContacts = permissionsList.indexOf(Manifest.permission.READ_CONTACTS);
                int permissionResultNumberReadSms = permissionsList.indexOf(Manifest.permission.READ_SMS);
                if (permissionResultNumberReadContacts != -1 && grantResults.length > permissionResultNumberReadContacts &&
                        grantResults[permissionResultNumberReadContacts] == PackageManager.PERMISSION_GRANTED) {
                    // If we get granted READ_CONTACTS permission, fetch contacts again
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.CONTACTS_UPDATED));

                    contactsObserver = new ContactsObserver();
                    getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

                }
                // Contacts and SMS are handled separately, so either can be granted alone. The SMS
                // branch passes true directly because the grant was just confirmed.
                if (permissionResultNumberReadSms != -1 && grantResults.length > permissionResultNumberReadSms &&
                        grantResults[permissionResultNumberReadSms] == PackageManager.PERMISSION_GRANTED) {
                    // If we get granted READ_SMS permission, fetch threads again
                    presenter.switchArchived(true, hasLocationPermission(), true);
                }
                break;
        }
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void applyUpdate(ThreadListUpdate update) {
        // Callers may be on any thread. The update hops to the UI thread and is then posted to the
        // RecyclerView's queue, so it runs after the current message rather than inside it.
        runOnUiThread(() -> {
            mRecyclerView.post(() -> update.apply());
        });
    }

    @Override
    public void updateSelection(int count, boolean refreshList) {
        // A count of 0 ends any open mode. A positive count opens a mode only if none is open, so
        // later changes to the count reuse the existing mode.
        if (count == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else if (actionMode == null) {

            actionMode = startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Reuses the messenger edit menu and hides archive, pin and unpin, which do
                    // not apply to archived threads; delete and unarchive are handled below. On
                    // API 21 and up the status bar takes the theme background color while the mode
                    // is shown.
                    getMenuInflater().inflate(R.menu.menu_edit, menu);

                    MenuItem archive = menu.findItem(R.id.action_archive);
                    MenuItem unpin = menu.findItem(R.id.action_unpin);
                    MenuItem pin = menu.findItem(R.id.action_pin);
                    archive.setVisible(false);
                    pin.setVisible(false);
                    unpin.setVisible(false);

                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.theme_background) );
                    }

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false means the menu built in onCreateActionMode needs no refresh.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            // Deleting needs the default SMS role, so the confirmation appears
                            // only when requestDefaultSmsApp(DELETE) returns true.
                            if (requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) {
                                showDeleteConfirmation();
                            }
                            break;

                        case R.id.action_archive:
                            presenter.deleteSelectedThreads();
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            break;

                        case R.id.action_unarchive:
                            // Unarchives the selection; ending the mode afterwards clears it.
                            presenter.unarchiveSelected();
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            break;
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, including the finish() calls above. It clears
                    // the presenter's selection and resets actionMode so the next selection opens
                    // a fresh mode. The status bar returns to transparent after 500 ms.
                    presenter.clearSelection();
                    actionMode = null;

                    if (Build.VERSION.SDK_INT >= 21) {

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            getWindow().setStatusBarColor(Color.TRANSPARENT);
                        } , 500);
                    }
                }
            });

        }
    }

    /**
     * ORs the rationale check over every permission, so one true answer makes the result true.
     * From M upward it uses the activity's own method, and below M it uses the compat helper.
     */
    private boolean shouldShowAnyRationale(String[] permissions) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                result |= shouldShowRequestPermissionRationale(permission);
            }

        } else {
            for (String permission : permissions) {
                result |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        return result;
    }

    /**
     * Builds the permission set from the two flags, contacts and SMS first, then fine and coarse
     * location; when both flags are false the array is null. Results come back as request 1001 to
     * onRequestPermissionsResult, which looks up contacts and SMS by name.
     */
    public void requestAppPermissions(boolean isReadCalls, boolean isAccessLocation) {

        final String[] permissions;

        if (isReadCalls && isAccessLocation) {
            permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else if (isReadCalls) {
            permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_SMS
            };
        } else if (isAccessLocation) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else {
            permissions = null;
        }

        if (permissions != null && shouldShowAnyRationale(permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1001);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1001);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1001);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1001);
            }
        }
    }

    @Override
    public void openThread(long threadId, int searchId, boolean archived, boolean noAnimation, boolean keyboard, MessageModel message, boolean reschedule, boolean landscapeKeyboard) {
        // When a view has focus, the keyboard is hidden and the search query is emptied without
        // submitting before the thread opens.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();

        }

        // Hands the thread id together with the archived and keyboard flags to
        // ringtonePicker.openChat, with -1 and fixed false values in the other positions.
        ringtonePicker.openChat(this, threadId, -1, archived, false, keyboard, null, false, false);
    }

    @Override
    public void restartTutorial() {
        // Reloads after 300 ms. presenter is read when the runnable runs and the reload is skipped
        // if it is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MessengerPresenter current = presenter;
                if (current != null) {
                    current.switchArchived(true, false, true);
                }
            }
        }, 300);
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onAdInserted() {
    }

    @Override
    public void showFastContactsView() {
    }

    @Override
    public void openSmsDraft(String text) {
        // Stores the text so onNewMessage can hand it to the composer; it stays pending if the
        // default-SMS check fails.
        pendingText = text;
        onNewMessage(null);
    }

    /**
     * Returns an explicit intent for this activity with no extras; the caller must start it.
     */
    public static Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, ArchiveActivity.class);
        return intent;
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void showError() {

    }

    @Override
    public void onListChanged() {
        // The empty text shows exactly when the presenter reports zero items.
        setEmptyState(presenter.getItemCount() == 0);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void hideFastContactsView() {

    }

    @Override
    public void addThread(ThreadModel thread) {

    }

    @Override
    public void onThreadsReloaded() {

    }

    @Override
    public void showBlockedMessage() {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void addAdAt(int position, AdEntry ad) {

    }

    @Override
    public void addAd(AdEntry ad) {

    }

    @Override
    public void addTileProvider(TileModel tile, JsonObject object) {

    }

    @Override
    public void openUri(String utm, Uri uri, boolean copy, boolean external, boolean local) {

    }

    @Override
    public void addProvider(DataListBean<TileModel> tiles, JsonObject ads) {

    }

    @Override
    public void onInternetAvailable() {

    }

    @Override
    public void showRestricted() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onMopubInitialized() {

    }

    @Override
    public void onAdTouched() {

    }

    @Override
    public void showSpamWarning() {

    }

    @Override
    public void showToast(String message) {
        // Posts to the main looper so callers on any thread can use it, and skips the toast once
        // the activity is finishing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void showContactConflict(String[] names, String[] ids) {

    }

    @Override
    public void onCustomMenuItemSelected(int id) {

    }

    @Override
    public void setNightMode(int mode) {

    }

    @Override
    public void switchDarkMode(boolean isDark) {

    }

    @Override
    public void onTransition(boolean show, boolean animate) {
    }

    @Override
    public void onSearchQuery(String query) {
    }

    @Override
    public void showRestartPrompt() {
    }
}
