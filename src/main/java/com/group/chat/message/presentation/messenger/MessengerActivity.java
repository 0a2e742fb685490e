package com.group.chat.message.presentation.messenger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.facebook.ads.NativeBannerAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.domain.services.TutorialService;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.view.ProviderWebView;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;
import com.smaato.soma.internal.nativead.BannerNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the conversation list with its ad row, search, multi-select actions and the
 * overflow menu. MessengerPresenter drives it.
 */
public class MessengerActivity extends BaseActivity implements MessengerView, NativeAdManager.AdListener {

    MessengerPresenter presenter;

    RecyclerView mRecyclerView;
    SearchView mSearchView;
    TextView noMessagesText;
    ProgressBar mProgress;
    ViewGroup fastContactsView;

    private MessengerAdapter adapter;
    private SearchAdapter searchAdapter;
    private LinearLayoutManager layoutManager;
    private ActionMode actionMode;
    private boolean threadsLoaded;
    /** Web views kept alive until their provider reports back. */
    private final List<ProviderWebView> webViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        ButterKnife.bind(this);

        ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this)).injectMessengerActivity(this);
        adapter = new MessengerAdapter(this, presenter, ChatGlide.with(this), getThemeBackgroundColor(), getPrimaryColor());
        searchAdapter = new SearchAdapter();
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        setSupportActionBar(mToolbar);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (query.trim().length() <= 1) {
                    mRecyclerView.setAdapter(adapter);
                }
                presenter.search(query);
                return true;
            }
        });

        presenter.subscribe(this, adapter);
        messengerNavigator.setAdListener(this);
        messengerNavigator.loadAds(true, 1);
        loadThreads();
        handleIntent(getIntent());

        if (getIntent().getBooleanExtra("showMenu", false)) {
            mToolbar.post(() -> showOverflowMenu(mToolbar));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messengerNavigator.resume();
        if (!threadsLoaded && getPermissionHelper().isGranted(Manifest.permission.READ_SMS)) {
            loadThreads();
        }
    }

    /** Back from another screen, such as a conversation begun from New message. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (threadsLoaded) {
            presenter.resumeMessages();
        }
    }

    @Override
    protected void onPause() {
        messengerNavigator.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (ProviderWebView webView : webViews) {
            webView.stopLoading();
            webView.destroy();
        }
        webViews.clear();
        presenter.unsubscribe();
        messengerNavigator.setAdListener(null);
        super.onDestroy();
    }

    private void loadThreads() {
        requestPermissions2(granted -> {
            if (granted) {
                threadsLoaded = true;
                presenter.switchArchived(true, false, false);
            } else {
                ringtonePicker.openPermissions(this, false);
            }
        }, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Deep links (sms:, smsto:, mms:, mmsto:) open a draft or a thread; a thread or thread id in
     * the extras opens that conversation.
     */
    private void handleIntent(Intent intent) {
        if (intent.getData() != null) {
            presenter.handleDeepLink(intent.getData().toString(), intent.getStringExtra("sms_body"));
        } else if (intent.getParcelableExtra("thread") != null) {
            ThreadModel thread = intent.getParcelableExtra("thread");
            openThread(thread.getThreadId(), -1, false, true, false, null, false,
                    intent.getBooleanExtra("landscape_keyboard", false));
        } else if (intent.getLongExtra("th_id", -1) != -1) {
            openThread(intent.getLongExtra("th_id", -1), -1, intent.getBooleanExtra("isArchived", false),
                    true, false, null, false, false);
        }
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messenger_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            showOverflowMenu(mToolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOverflowMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_messenger);
        showMenuPopup(anchor, popupMenu.getMenu());
    }

    public void onNewMessage(View view) {
        if (requestDefaultSmsApp(ActionType.SEND)) {
            ringtonePicker.composeMessage(this, null, null);
        }
    }

    @Override
    public void onCustomMenuItemSelected(int menuItemId) {
        if (menuItemId == R.id.action_mark_all_read) {
            if (requestDefaultSmsApp(ActionType.MARK_ALL_AS_READ)) {
                presenter.markAllRead();
            }
        } else if (menuItemId == R.id.action_archives) {
            ringtonePicker.openArchive(this);
        } else if (menuItemId == R.id.action_dark_mode) {
            showDarkModeAlert();
        } else if (menuItemId == R.id.action_settings) {
            ringtonePicker.openSettings(this);
        }
    }

    @Override
    public void setNightMode(int mode) {
        presenter.setNightModeSetting(mode);
        applyNightModeSetting();
        checkNightModeSchedule();
        recreateActivity();
    }

    @Override
    public void switchDarkMode(boolean isDarkMode) {
        saveNightModeTime(isDarkMode);
        applyNightModeSetting();
        recreateActivity();
    }

    //region list
    @Override
    public void applyUpdate(ThreadListUpdate update) {
        runOnUiThread(() -> mRecyclerView.post(update::apply));
    }

    @Override
    public int getScrollOffset() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void setEmptyState(boolean empty) {
        noMessagesText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListChanged() {
        setEmptyState(presenter.getItemCount() == 0);
        hideProgress();
        presenter.updateFastContacts();
        fastContactsView.removeAllViews();
        for (ContactModel contact : presenter.messagesUseCase.getFastContacts()) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_fast_contact, fastContactsView, false);
            item.setText(contact.getDisplayName());
            item.setOnClickListener(v -> presenter.openThreadByAddress(contact.getPhoneNumber()));
            fastContactsView.addView(item);
        }
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onTransition(boolean show, boolean animate) {
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThreadsReloaded() {
        adapter.updateAdapterView();
    }

    @Override
    public void showFastContactsView() {
        fastContactsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFastContactsView() {
        fastContactsView.setVisibility(View.GONE);
    }

    @Override
    public void updateSelection(int count, boolean allPinned) {
        if (count == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
            return;
        }
        if (actionMode == null) {
            actionMode = startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    getMenuInflater().inflate(R.menu.menu_edit, menu);
                    menu.findItem(R.id.action_unarchive).setVisible(false);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.action_archive) {
                        presenter.deleteSelectedThreads();
                        mode.finish();
                    } else if (id == R.id.action_pin) {
                        presenter.pinSelectedThreads();
                        mode.finish();
                    } else if (id == R.id.action_unpin) {
                        presenter.clearSelectedThreads();
                        mode.finish();
                    } else if (id == R.id.action_delete && requestDefaultSmsApp(ActionType.DELETE)) {
                        showDeleteConfirmation();
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    presenter.clearSelection();
                    actionMode = null;
                }
            });
        }
        actionMode.setTitle(String.valueOf(count));
        actionMode.getMenu().findItem(R.id.action_pin).setVisible(!allPinned);
        actionMode.getMenu().findItem(R.id.action_unpin).setVisible(allPinned);
    }

    private void showDeleteConfirmation() {
        int count = presenter.getSelectedCount();
        String message = count == 1 ? getString(R.string.delete_single_thread_alert, count)
                : getString(R.string.delete_threads_alert, count);
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.yes_button_title, (dialog, which) -> presenter.deleteThreads())
                .setNegativeButton(R.string.no_button_title, null)
                .show();
    }

    @Override
    public void onSelectionCleared() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    //endregion

    //region search
    @Override
    public void onSearchQuery(String query) {
        searchAdapter.query = query;
        searchAdapter.results.clear();
        searchAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(searchAdapter);
        presenter.filterThreads(query);
        presenter.loadThreadsByQuery(query);
        presenter.loadThreadsByPhone(query);
    }

    @Override
    public void addThread(ThreadModel thread) {
        if (!searchAdapter.results.contains(thread)) {
            searchAdapter.results.add(thread);
            searchAdapter.notifyItemInserted(searchAdapter.results.size() - 1);
        }
    }

    /**
     * Search results, shown in place of the thread list while a query is typed. Rows reuse the
     * thread row and are bound by the presenter.
     */
    class SearchAdapter extends RecyclerView.Adapter<MessengerAdapter.ViewHolder> {
        final List<ThreadModel> results = new ArrayList<>();
        String query;

        @Override
        public MessengerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MessengerActivity.this).inflate(R.layout.thread_view, parent, false);
            return adapter.new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessengerAdapter.ViewHolder holder, int position) {
            ThreadModel thread = results.get(position);
            holder.hideUnreadCount();
            presenter.bindSearchItem(holder, thread, query);
            holder.itemView.setOnClickListener(v -> presenter.openThreadWithContacts(thread));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
    //endregion

    //region navigation
    @Override
    public void openThread(long threadId, int searchId, boolean archived, boolean noAnimation, boolean keyboard,
                           MessageModel message, boolean reschedule, boolean landscapeKeyboard) {
        ringtonePicker.openChat(this, threadId, searchId, archived, noAnimation, keyboard, message, reschedule, landscapeKeyboard);
    }

    @Override
    public void openSmsDraft(String text) {
        ringtonePicker.composeMessage(this, text, null);
    }

    @Override
    public void openUri(String utm, Uri uri, boolean copy, boolean external, boolean local) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showError();
        }
    }

    @Override
    public void showContactConflict(String[] names, String[] ids) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.contact_conflict_title)
                .setItems(names, (dialog, which) -> ringtonePicker.openContactLookup(this, ids[which], null))
                .show();
    }
    //endregion

    //region messages
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showBlockedMessage() {
        Toast.makeText(this, R.string.blocked_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRestricted() {
        Toast.makeText(this, R.string.restricted_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSpamWarning() {
        Toast.makeText(this, R.string.spam_warning_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRestartPrompt() {
        Toast.makeText(this, R.string.restart_prompt_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void restartTutorial() {
        JobIntentService.enqueueWork(this, TutorialService.class, 2004, new Intent());
        presenter.switchArchived(true, false, false);
    }

    @Override
    public void onForeground() {
        presenter.checkDefaultSms();
    }

    @Override
    public void onInternetAvailable() {
        messengerNavigator.retryLoad();
    }

    @Override
    public void onDownloadStarted() {
    }
    //endregion

    //region tiles
    @Override
    public void addProvider(DataListBean<TileModel> tiles, JsonObject provider) {
        ProviderWebView webView = new ProviderWebView(this, location, new Gson(), provider, null);
        webViews.add(webView);
        webView.setOnDataParseListener(new ProviderWebView.DataParseListener() {
            @Override
            public void onPageLoaded() {
            }

            @Override
            public void onDataReady(TileModel data, String tag) {
                webViews.remove(webView);
                presenter.processTile(data, tiles);
            }
        });
    }

    @Override
    public void addTileProvider(TileModel tile, JsonObject provider) {
        ProviderWebView webView = new ProviderWebView(this, location, new Gson(), provider, null);
        webViews.add(webView);
        webView.setOnFlightPriceListener(price -> {
            webViews.remove(webView);
            if (price != null) {
                tile.isPriceProcessed = true;
                tile.setPrice(price);
                presenter.processTile(tile, null);
            }
        });
    }
    //endregion

    //region ads
    @Override
    public void addAd(AdEntry ad) {
        if (adapter.isDifferentAd(ad)) {
            adapter.setContextualAd(ad);
        }
    }

    @Override
    public void addAdAt(int position, AdEntry ad) {
        if (position == 0) {
            addAd(ad);
        }
    }

    @Override
    public void onAdInserted() {
        if (getScrollOffset() <= 1) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAdTouched() {
        messengerNavigator.reportTouch();
    }

    @Override
    public void onAdmobClicked(boolean clicked) {
        if (clicked) {
            messengerNavigator.retryLoad();
        }
    }

    @Override
    public void onMopubInitialized() {
        messengerNavigator.loadAds(false, 1);
    }

    @Override
    public void showFanAd(NativeBannerAd fanAd) {
        adapter.setFacebookAd(fanAd);
    }

    @Override
    public void showAdmobAd(com.google.android.gms.ads.formats.j_2 admobAd) {
        adapter.setAdmobAd(admobAd);
    }

    @Override
    public void whenReady(NativeAdManager.ReadyCallback readyCallback) {
        runOnUiThread(readyCallback::onReady);
    }

    @Override
    public void showMopubAd(NativeAd mopubAd, ViewBinder mopubViewBinder) {
        adapter.setMopubAd(mopubAd, mopubViewBinder);
    }

    @Override
    public void showSmaatoAd(BannerNativeAd smaatoBannerAd) {
        adapter.setSmaatoAd(smaatoBannerAd);
        messengerNavigator.recordSmaatoImpression();
    }

    @Override
    public void onPeriodicRefresh() {
        runOnUiThread(() -> messengerNavigator.loadAds(false, 1));
    }

    @Override
    public void onNativeAdClicked() {
    }

    @Override
    public void onRefreshReady() {
    }

    @Override
    public boolean isFallbackNeeded() {
        return adapter.getAdItemCount() == 0;
    }

    @Override
    public boolean canShowSdkAd(boolean skipOffset) {
        return skipOffset || getScrollOffset() == 0;
    }

    @Override
    public void showDefaultAd(boolean delayedFetch) {
        runOnUiThread(() -> {
            if (presenter.hasAdToShow(false)) {
                presenter.showAd(false);
            } else if (presenter.ads.isEmpty()) {
                // The networks answered before the stored ads were read: they are read again, and the newest is shown.
                presenter.onEvent(new BusEvent<>(null, BusEvent.EventType.UPDATE_ADS));
            }
        });
    }
    //endregion
}
