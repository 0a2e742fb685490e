/*
 * Lets the user choose contacts as tokens in a ContactCompleteView above a RecyclerView list, in
 * one of four modes set by intent extras: picking one contact (pick_contact), forwarding
 * (forward), sharing a card titled by share_tile, or plain selection. onCreate reads the extras
 * and sets up the toolbar. It then injects the presenter through ActivityComponent and attaches it
 * with the adapter, by which point ButterKnife must already have bound the views. The presenter
 * drives the UI through the ContactsView callbacks, while token changes, text edits and the menu
 * action flow back to it. Results leave through finish or the presenter's send calls.
 */
package com.group.chat.message.presentation.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.view.ContactCompleteView;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements ContactsView, TextWatcher {

    private ContactsAdapter adapter;
    /**
     * At most one token popup is kept; dismissPopup closes and forgets it.
     */
    private PopupWindow tokenPopup;
    private ActivityComponent component;

    private String searchQuery;
    /**
     * Set only in pick mode by shareVcard and returned to the caller from finish.
     */
    private String vcardPath;

    private boolean pickContact;
    private String shareTitle;
    private boolean forward;
    private Date scheduledDate;

    ContactsPresenterImpl presenter;

    RecyclerView mContactsRecyclerView;
    ContactCompleteView mContactCompleteView;
    RelativeLayout mmsSwitchLyt;
    Switch mmsSwitch;
    TextView mmsSubTitle;

    protected com.bumptech.glide.RequestManager requestManager;

    /**
     * True when a share title or the forward extra was supplied; decides whether the menu action
     * sends or simply finishes.
     */
    boolean isShare = false;

    private void dismissPopup() {
        if(tokenPopup != null && tokenPopup.isShowing()) {
            tokenPopup.dismiss();
            tokenPopup = null;
        }
    }

    @Override
    public void showForwardActions() {
        mmsSubTitle.setText(R.string.exluding_media_message);
    }


    @Override
    public void showContacts() {
        // The search extra is appended once and then removed from the intent, so later calls do
        // not append it again.
        if(getIntent().hasExtra("search")) {
            mContactCompleteView.append(searchQuery);
            getIntent().removeExtra("search");
        }
    }

    @Override
    public void showShareMode() {
        mmsSwitchLyt.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContactList() {
        invalidateOptionsMenu();
    }

    @Override
    public void showSuccess() {
        try {
            if(!isFinishing()) Toast.makeText(this, R.string.forwarded_text, Toast.LENGTH_SHORT).show();
        }catch(Exception e){ }
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The presenter gets the view's parsed search term 10 ms later, on a later pass of the
        // main loop, rather than inside the text callback.
        mContactCompleteView.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.onSearchChanged(mContactCompleteView.getSearchTerm());
            }
        }, 10);
    }

    @Override
    public void removeContact(ContactModel contactModel) {
        // Tokens are not edited in pick mode.
        if(pickContact)return;
        mContactCompleteView.removeContact(contactModel);
    }

    @Override
    public void hideSendButton() {
        mmsSubTitle.setText("");
    }

    @Override
    public void showSendButton() {
        mmsSubTitle.setText(R.string.single_message_message);
    }

    @Override
    public void showError() { }

    @Override
    public void showEmptyResult() {
        // Both branches use request code 1001, which onRequestPermissionsResult checks; READ_SMS
        // is asked for only when no rationale is due.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(ContactsActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    1001);
        }else{
            ActivityCompat.requestPermissions(ContactsActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_SMS},
                    1001);
        }
    }

    @Override
    public void openContact(ContactModel contactModel) {
        if(pickContact)return;
        presenter.onContactSelectionChanged(mContactCompleteView.getObjects(), contactModel);
    }

    @Override
    public void showSharePreview() {
        mmsSwitchLyt.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void finish(){
        // The keyboard is hidden first, while a focused view still provides a window token.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // A vCard path or a non-empty token list ends with RESULT_OK; with neither, the default
        // RESULT_CANCELED stands.
        if(vcardPath != null){
            Intent intent = new Intent();
            intent.putExtra("vcard_path", vcardPath);
            setResult(RESULT_OK, intent);
        }
        if(mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void showNoSelection() {
        try {
            if(isFinishing()) return;
            Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
        }catch(Exception e){}
    }

    @Override
    public void showEmptyState() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onThemeColorApplied(int themeBackgroundColor) {
        super.onThemeColorApplied(themeBackgroundColor);
        // A zero colour is skipped, as is a missing token view.
        if(themeBackgroundColor != 0 && mContactCompleteView != null) mContactCompleteView.setBackgroundColor(themeBackgroundColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Binding must follow setContentView, and the bound views are used from here on.
        ButterKnife.bind(this);
        requestManager = ChatGlide.with(this);
        applyThemeBackground();
        pickContact = getIntent().getBooleanExtra("pick_contact", false);
        searchQuery = getIntent().getStringExtra("search");
        shareTitle = getIntent().getStringExtra("share_tile");
        forward = getIntent().getBooleanExtra("forward", false);

        int themeBackgroundColor = getThemeBackgroundColor();
        if(themeBackgroundColor != 0) mContactCompleteView.setBackgroundColor(themeBackgroundColor);

        Serializable serializable = getIntent().getSerializableExtra("scheduled_date");
        // Any extra that is not a Date is ignored, leaving scheduledDate null.
        if(serializable != null && serializable instanceof Date) scheduledDate = (Date) serializable;

        if(shareTitle != null || forward) isShare =true;
        setTitle("");
        setToolbarText("");

        // Mode precedence is pick_contact, then forward, then share_tile; plain selection keeps an
        // empty toolbar.
        if(pickContact) {
            mToolbar.setSubtitle(R.string.pick_a_contact);
            mContactCompleteView.setPrefix("   ");

        }else if(forward){
            mToolbar.setSubtitle(R.string.forward_to);
            mContactCompleteView.setPrefix("   To   ");

        }else if(shareTitle != null) {
            if(scheduledDate!=null){
                String timePattern = null;
                // A date is added only when DateFormatter.a returns false for now and the
                // scheduled date.
                if(!DateFormatter.a(new Date(), scheduledDate))
                    timePattern = "dd/MM/yy";

                String _24HourTime="hh:mm a";
                if(DateFormat.is24HourFormat(this)){
                    _24HourTime = "HH:mm";
                }

                // The time follows the device's clock style, 14:30 in 24-hour mode and 02:30 PM
                // otherwise, followed by " on " and the dd/MM/yy date when needed.
                String scheduledAt = getString(R.string.scheduled_at_text) + " "+new SimpleDateFormat(_24HourTime).format(scheduledDate);

                if(timePattern!=null) scheduledAt+=" on "+new SimpleDateFormat(timePattern).format(scheduledDate);

                mToolbar.setTitle(R.string.share_magic_card_to);
                mToolbar.setSubtitle(scheduledAt);

            }else{
                mToolbar.setSubtitle(R.string.share_magic_card_to);
            }
            mContactCompleteView.setPrefix("   To   ");
        }
        // Injection fills presenter, which must happen before the adapter is built with it below.
        component = ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this));
        component.injectContactsActivity(this);
        setSupportActionBar(mToolbar);

        // getSupportActionBar returns the toolbar installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new ContactsAdapter(presenter, requestManager);
        // attach receives the adapter and mode before setPickTarget runs and before any loading
        // starts.
        presenter.attach(this, adapter, pickContact, scheduledDate);
        presenter.setPickTarget(searchQuery);

        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mContactsRecyclerView.setAdapter(adapter);
        // In forward mode the presenter is asked to prepare the shared content.
        if(forward)presenter.initSharedContent();

        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        // Loading follows the current READ_CONTACTS grant; a later grant reaches the presenter
        // through onRequestPermissionsResult.
        presenter.toggleContactLoading(hasPermission);

        mmsSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            presenter.onSendTypeChanged(isChecked);
        });

        mContactCompleteView.addTextChangedListener(this);
        // Tapping a token opens a popup card, bound by presenter.bindContact at position -1, whose
        // action button removes that token.
        mContactCompleteView.setTokenClickListener((obj, location) -> {
            dismissPopup();
            View tokenPopupView = getLayoutInflater().inflate(R.layout.contact_popup, null);
            ContactsAdapter.ViewHolder holder = new ContactsAdapter.ViewHolder(tokenPopupView, requestManager);
            presenter.bindContact(holder, -1, obj, true);
            holder.mActionButton.setOnClickListener((view) -> {
                removeContact(obj);
                dismissPopup();
            });

            tokenPopupView.setOnClickListener((view) -> dismissPopup());
            tokenPopup = new PopupWindow(tokenPopupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tokenPopup.setFocusable(true);
            tokenPopup.setOutsideTouchable(true);
            tokenPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // A non-null background, even one wrapping no bitmap, lets outside-touch dismissal
            // work on older Android versions.
            tokenPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // Measuring with unspecified specs gives the popup's natural height before it is
            // shown.
            tokenPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The popup's bottom is aligned with the token's bottom: a token with bottom 400 and a
            // popup 150 high places the popup at y 250.
            tokenPopup.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY, location.left,
                                      location.bottom - tokenPopupView.getMeasuredHeight());

        });
        // Callbacks a and c both report the full current token list to the presenter; the others
        // do nothing.
        mContactCompleteView.setTokenListener(new ContactCompleteView.TokenListener() {
            @Override
            public void a(ContactModel contactModel) {
                presenter.onContactsLoaded(mContactCompleteView.getObjects());
            }

            @Override
            public void b(ContactModel contactModel) {

            }

            @Override
            public void c(ContactModel contactModel) {
                presenter.onContactsLoaded(mContactCompleteView.getObjects());
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!pickContact){
            getMenuInflater().inflate(R.menu.menu_contacts, menu);
            MenuItem item = menu.findItem(R.id.add_action);
            // The confirm action shows only while tokens exist, pick mode gets no menu at all, and
            // showContactList and showEmptyState refresh it.
            item.setVisible(mContactCompleteView.getObjects().size() > 0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The presenter is unsubscribed and the popup dismissed before the window goes away.
        presenter.unsubscribe();
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.add_action){
            // Plain selection returns the tokens through finish; share and forward hand them to
            // the presenter, whose outcome returns through the view callbacks.
            if(!isShare){
                finish();
            }else {
                if (shareTitle != null) {
                    presenter.sendToContacts(shareTitle, mContactCompleteView.getObjects());
                } else if (forward) {
                    presenter.sendSelected(mContactCompleteView.getObjects());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            // Only the first result is checked, and it is READ_CONTACTS in both requests.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.toggleContactLoading(true);
            }
        }
    }

    @Override
    public void showSendResult(boolean success) {

        if(success) {
            try {
                if(!isFinishing()) Toast.makeText(this, R.string.tile_shared_message, Toast.LENGTH_SHORT).show();
            }catch(Exception e){}
            // Success is logged before finishing; failure keeps the screen open with an error
            // toast.
            logEvent("Magic card shared", new JSONObject());
            finish();
        } else {
            try {
                if(isFinishing()) return;
                Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show();
            }catch(Exception e){}
        }
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void sendSms(String phone) {
        if(phone != null) SmsLauncher.open(this, phone, true);
    }

    @Override
    public void shareVcard(String path) {
        // Outside pick mode the path is dropped, but the screen still finishes.
        if(pickContact) vcardPath = path;
        finish();
    }

    @Override
    public boolean isSelected(ContactModel contactModel) {
        // A null token list counts as not selected.
        return mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().contains(contactModel);
    }

    @Override
    public void addContact(ContactModel contactModel) {
        if(pickContact)return;
        mContactCompleteView.addContact(contactModel);
        // The typed search is cleared so the field shows only tokens.
        mContactCompleteView.clearText();
    }

    public static Intent createIntent(Context context){
        // No extras are set, so the screen opens in plain selection mode.
        return new Intent(context, ContactsActivity.class);
    }
}
