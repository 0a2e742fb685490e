/*
 * Backs the chat preference screen. It keeps the wallpaper choice (a custom URI, a background
 * colour or a predefined index) and four colour values being edited, compares them with the stored
 * preference to enable saving, and writes them through the preference use case. subscribe attaches
 * the view and registers on the default event bus for wallpaper download progress; unsubscribe
 * undoes both, and most view calls check for null first. thread stays null until loadThread gets
 * an id other than -1, and it is passed as-is to every use-case call that takes it. The class also
 * serves as the tile data source for the preview message list.
 */
package com.group.chat.message.presentation.chatpreference;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.group.chat.message.R;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.notice.PreferenceUseCase;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.ChatPresenter;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.GlideProgress;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.chat.ChatEvent;
import com.group.chat.message.presentation.chat.ChatImageView;
import com.group.chat.message.presentation.chat.ContactItem;
import com.group.chat.message.presentation.chat.MainRecyclerViewAdapter;
import com.group.chat.message.presentation.chat.SubheaderItem;
import com.group.chat.message.presentation.chat.TileDataSource;
import com.group.chat.message.presentation.chat.TileUpdateListener;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.commons.e.c_2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatPreferencePresenterImpl extends BasePresenter
    implements ChatPreferencePresenter, TileDataSource {

  /**
   * 0 means no predefined wallpaper. setWallpaperIndex and setWallpaperUri clear each other's
   * value, so through them at most one of this and wallpaperUri is set.
   */
  private int wallpaperIndex = 0;
  /**
   * The colour values are ARGB ints, either parsed from the stored preference or set through the
   * setters. 0 means unset, which applyPreferences and updateChangeState rely on.
   */
  private int sentBubbleColorValue = 0;
  private int themeColorValue = 0;
  private int primaryColorValue = 0;
  private int receivedBubbleColorValue = 0;
  private int backgroundColorValue = 0;
  /**
   * Remote wallpaper address. Download callbacks and progress events are matched by whether their
   * path or URL contains this string.
   */
  private String wallpaperUrl;
  /**
   * Custom wallpaper URI. applyPreferences and updateChangeState check it before the background
   * colour and the index.
   */
  private String wallpaperUri;
  private ThreadModel thread;
  private PreferenceUseCase preferenceUseCase;
  private ChatHeadPresenter tileUseCase;
  private ChatPreferenceView view;
  private MessagesDataSource messagesDataSource;
  private EventBus eventBus = EventBus.getDefault();
  /**
   * Passed to getPendingWallpaperUri. Setting it to true also loads the default preference into
   * preference.
   */
  private boolean useDefaultPreference;
  /**
   * Read only by the string colour getters, which fall back to fixed hex defaults when this or the
   * requested field is null. Only setUseDefaultPreference assigns it.
   */
  private ChatPreference preference;
  /**
   * setWallpaperIndex and setWallpaperUri call this without a null check, so it must be set before
   * either runs.
   */
  private RefreshListener refreshListener;

  public ChatPreferencePresenterImpl(PreferenceUseCase preferenceUseCase,
      ChatPresenter threadUseCase, ChatHeadPresenter tileUseCase, MessagesDataSource dataSource) {
    this.preferenceUseCase = preferenceUseCase;
    this.tileUseCase = tileUseCase;
    this.messagesDataSource = dataSource;
  }

  @Override public int getPrimaryColorValue() {
    return primaryColorValue;
  }

  public void setPrimaryColorValue(int primaryColorValue) {
    this.primaryColorValue = primaryColorValue;
  }

  @Override public int getReceivedBubbleColorValue() {
    return receivedBubbleColorValue;
  }

  public void setReceivedBubbleColorValue(int receivedBubbleColorValue) {
    this.receivedBubbleColorValue = receivedBubbleColorValue;
  }

  @Override public int getBackgroundColorValue() {
    return backgroundColorValue;
  }

  public void setBackgroundColorValue(int backgroundColorValue) {
    this.backgroundColorValue = backgroundColorValue;
  }

  @Override public int getWallpaperIndex() {
    return wallpaperIndex;
  }

  public void setWallpaperIndex(int wallpaperIndex) {
    // Clearing the URI lets the index take effect, since applyPreferences checks wallpaperUri
    // before the index.
    this.wallpaperUri = null;
    this.wallpaperIndex = wallpaperIndex;
    this.refreshListener.refresh();
  }

  @Override public int getSentBubbleColorValue() {
    return sentBubbleColorValue;
  }

  public void setSentBubbleColorValue(int sentBubbleColorValue) {
    this.sentBubbleColorValue = sentBubbleColorValue;
  }

  @Override public String getPrimaryColor() {
    if (preference != null && preference.getPrimaryColor() != null) {
      return preference.getPrimaryColor();
    }
    return "#2196F3";
  }

  /**
   * Shows the preferences in both cases; only a loaded thread also puts its title in the toolbar.
   * Needs a subscribed view.
   */
  public void showTitle() {
    if (thread != null) {
      view.setToolbarTitle(R.string.action_chat_preference,
          thread.getTitle());
      view.showPreferences();
    } else {
      view.showPreferences();
    }
  }

  public String getWallpaperUrl() {
    return wallpaperUrl;
  }

  public void setWallpaperUrl(String wallpaperUrl) {
    this.wallpaperUrl = wallpaperUrl;
  }

  public boolean isContactSaved() {
    if (thread != null) {
      return thread.hasContactSaved();
    }
    return false;
  }

  @Override public String getWallpaperUri() {
    return wallpaperUri;
  }

  public void setWallpaperUri(String wallpaperUri) {
    // Resetting the index keeps the two wallpaper sources exclusive.
    this.wallpaperIndex = 0;
    this.wallpaperUri = wallpaperUri;
    this.refreshListener.refresh();
  }

  @Override public String getThemeColor() {
    if (preference != null && preference.getThemeColor() != null) {
      return preference.getThemeColor();
    }
    return "#fafafa";
  }

  @Override public int getThemeColorValue() {
    return themeColorValue;
  }

  public void setThemeColorValue(int themeColorValue) {
    this.themeColorValue = themeColorValue;
  }

  public void applyDefaultPreference() {
    preferenceUseCase.setCustomPreference(thread, false, false);
  }

  /**
   * -1 means there is no thread to load. thread then keeps its current value, which is null on a
   * new presenter.
   */
  public void loadThread(long id, boolean isGroup) {
    if (id != -1L) {
      thread = messagesDataSource.getThread(id, isGroup);
    }
  }

  /**
   * With applyPreference true, a pending wallpaper URI from the use case is shown in the view
   * (preview false) instead of saving. Otherwise the edits are saved without firing an event and
   * the switch is disabled. Does nothing without a view.
   */
  public void updateWallpaper(boolean applyPreference, int wallpaperId) {
    if (view != null) {
      if (applyPreference) {
        String uri = preferenceUseCase.getPendingWallpaperUri(thread, useDefaultPreference);
        if (uri != null) {
          view.showPendingWallpaper(false, uri);
        } else {
          applyPreferences(true, false, wallpaperId);
          view.setSwitchEnabled(false);
        }
      } else {
        applyPreferences(false, false, wallpaperId);
        view.setSwitchEnabled(false);
      }
    }
  }

  /**
   * Chooses what to store, in priority order: a predefined wallpaper, then wallpaperUri, then
   * backgroundColorValue, then the index or any colour edit, else a reset. Every save carries the
   * four current colour values. Example: wallpaperId 0, no URI and backgroundColorValue 0xFF112233
   * store "#112233", because the mask drops the alpha byte.
   */
  private void applyPreferences(boolean applyPreference, boolean fireEvent, int wallpaperId) {
    // 0 means no predefined wallpaper. A larger id is stored as the zero-based index wallpaperId -
    // 1, so 3 stores index 2.
    if (wallpaperId == 0) {
      if (wallpaperUri != null) {
        preferenceUseCase.saveWallpaperUriPreference(thread, applyPreference, fireEvent, wallpaperUri,
            sentBubbleColorValue, receivedBubbleColorValue, themeColorValue, primaryColorValue);
      } else if (backgroundColorValue != 0) {
        // A background colour is stored as its "#RRGGBB" uri.
        preferenceUseCase.saveWallpaperUriPreference(thread, applyPreference, fireEvent,
            String.format("#%06X", 0xFFFFFF & backgroundColorValue),
            sentBubbleColorValue, receivedBubbleColorValue, themeColorValue, primaryColorValue);
      } else if ((wallpaperIndex != 0 || sentBubbleColorValue != 0 || receivedBubbleColorValue != 0
          || themeColorValue != 0 || primaryColorValue != 0)) {
        // Index 0 gives a null URI, so only the colour edits are stored.
        String wallpaperUri = wallpaperIndex != 0 ? MessageUtils.wallpaperUriFromIndex(wallpaperIndex) : null;
        preferenceUseCase.saveWallpaperUriPreference(thread, applyPreference, fireEvent, wallpaperUri,
            sentBubbleColorValue, receivedBubbleColorValue, themeColorValue, primaryColorValue);
      } else {
        // Nothing has been edited here, so all colour values are 0. Applying only turns the custom
        // preference on. Not applying stores the literal "none" URI and never fires an event.
        if (applyPreference) {
          preferenceUseCase.setCustomPreference(thread, applyPreference, fireEvent);
        } else {
          preferenceUseCase.saveWallpaperUriPreference(thread, applyPreference, false, "none",
              sentBubbleColorValue, receivedBubbleColorValue, themeColorValue, primaryColorValue);
        }
      }
    } else {
      // predefined wallpapers
      preferenceUseCase.saveWallpaperIndexPreference(thread, applyPreference, fireEvent, wallpaperId - 1,
          sentBubbleColorValue, receivedBubbleColorValue, themeColorValue, primaryColorValue);
    }
  }

  /**
   * Same as applyPreferences with applyPreference always true.
   */
  public void savePreferences(boolean fireEvent, int wallpaperId) {
    applyPreferences(true, fireEvent, wallpaperId);
  }

  @Override public void notifyItemChanged(int position) {
    if (view != null) {
      view.updateAdapterItem(position);
    }
  }

  /**
   * Like updateWallpaper, but a pending URI is shown with preview true. Without a pending URI it
   * only switches the custom preference on or off rather than saving edits, and then enables the
   * switch.
   */
  public void saveWallpaperPreference(boolean usePreference) {
    if (view != null) {
      if (usePreference) {
        String uri = preferenceUseCase.getPendingWallpaperUri(thread, useDefaultPreference);
        if (uri != null) {
          view.showPendingWallpaper(true, uri);
        } else {
          preferenceUseCase.setCustomPreference(thread, true, false);
          view.setSwitchEnabled(true);
        }
      } else {
        preferenceUseCase.setCustomPreference(thread, false, false);
        view.setSwitchEnabled(true);
      }
    }
  }

  @Override public String getSentBubbleColor() {
    if (preference != null && preference.getSentBubbleColor() != null) {
      return preference.getSentBubbleColor();
    }
    return "#428bf4";
  }

  public void applyPreference(boolean fireEvent) {
    preferenceUseCase.setCustomPreference(thread, true, fireEvent);
  }

  /**
   * Only a uri beginning with "#" counts as a colour; an image wallpaper uri returns the default
   * instead.
   */
  @Override public String getBackgroundColor() {
    if (preference != null
        && preference.getUri() != null
        && preference.getUri().startsWith("#")) {
      return preference.getUri();
    }
    return "#fafafa";
  }

  public String getPreferenceUri(boolean table) {
    return preferenceUseCase.getPreferenceUri(thread, table);
  }

  @Override public void setNightMode(int mode) {
    preferenceUseCase.setNightMode(mode);
  }

  /**
   * Setting false leaves any preference loaded earlier in place.
   */
  public void setUseDefaultPreference(boolean useDefaultPreference) {
    this.useDefaultPreference = useDefaultPreference;
    if (this.useDefaultPreference) {
      preference = preferenceUseCase.getDefaultPreference();
    }
  }

  @Override public String getReceivedBubbleColor() {
    if (preference != null && preference.getReceivedBubbleColor() != null) {
      return preference.getReceivedBubbleColor();
    }
    return "#e0e0e0";
  }

  @Override public int getNightMode() {
    return preferenceUseCase.getNightMode();
  }

  /**
   * The cast requires a ChatPreferenceView. After registering, onEvent receives bus events until
   * unsubscribe.
   */
  @Override public void subscribe(BaseContract.View baseView) {
    this.view = (ChatPreferenceView) baseView;
    eventBus.register(this);
  }

  @Override public void unsubscribe() {
    this.view = null;
    eventBus.unregister(this);
  }

  @Override
  public void uploadWallpaper(Bitmap bitmap, String filePath, boolean uploadToFirebase) {
    preferenceUseCase.saveWallpaperImage(filePath, bitmap, false, uploadToFirebase,
        new Observer<String>() {
          @Override public void onSubscribe(Disposable d) {

          }

          @Override public void onNext(String o) {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
  }

  public void setRefreshListener(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /**
   * Fetches a tile for thumbnailUrl through the tile use case; errors and completion are not acted
   * on.
   */
  @Override public void loadTile(TileUpdateListener listener, b_2 callback, String thumbnailUrl,
      boolean selected) {
    tileUseCase.loadReferenced(
        ChatHeadPresenter.LoadType.GET_TILE_FROM_URL,
        thumbnailUrl,
        null,
        null,
        -1L,
        new Observer<TileModel>() {
          @Override public void onSubscribe(Disposable d) {

          }

          // Each emitted tile is marked with the caller's selected flag before it and callback
          // reach the listener.
          @Override public void onNext(TileModel tileModel) {
            tileModel.setSelected(selected);
            listener.setTiles(tileModel, callback);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
  }

  @Override public void showImagePicker() {
    if (view != null) {
      view.openImagePicker();
    }
  }

  @Override public void applyColorFor(ThemeColorType type, int typeTag) {
    if (view != null) {
      view.applyColorFor(type, typeTag);
    }
  }

  @Override public void applyColor(int color, ThemeColorType type) {
    if (view != null) {
      view.applyColor(color, type);
    }
  }

  /**
   * Reacts only when the path contains the whole current wallpaperUrl, so events for other
   * downloads are dropped. onWallpaperCancelled and onWallpaperFailed filter the same way.
   */
  @Override public void onWallpaperDownloaded(String filePath) {
    if (view != null && filePath != null) {
      if (wallpaperUrl != null && filePath.contains(wallpaperUrl)) {
        view.showWallpaperDownloaded();
      }
    }
  }

  @Override public void onWallpaperCancelled(String filePath) {
    if (view != null && filePath != null) {
      if (wallpaperUrl != null && filePath.contains(wallpaperUrl)) {
        view.showWallpaperCancelled();
      }
    }
  }

  @Override public void onWallpaperFailed(String filePath) {
    if (view != null && filePath != null) {
      if (wallpaperUrl != null && filePath.contains(wallpaperUrl)) {
        view.showWallpaperFailed();
      }
    }
  }

  /**
   * Builds an in-memory sample with id -1, type 1, message id 200 and the current time, then
   * appends it. Needs a subscribed view, since view is not null-checked here.
   */
  public void addSystemPreviewMessage(String content) {
    MessageModel model = new MessageModel(-1);
    model.setDate(System.currentTimeMillis());
    model.setMms(false);
    model.setType(1);
    model.setMessageId(200);
    model.setSmsBody(content);
    model.setSenderNumber("Messages");
    view.appendMessage(model);
  }

  /**
   * Sample with type 2 and message id 100, dated 2 * 60 * 1000 = 120000 ms before now, with its
   * delivered, read and thread-open times set to now.
   */
  public void addUserPreviewMessage(String content) {
    MessageModel model = new MessageModel(-1);
    model.setDate(System.currentTimeMillis() - (2 * 60 * 1000));
    model.setMms(false);
    model.setType(2);
    model.setMessageId(100);
    model.setLastDelivered(System.currentTimeMillis());
    model.setLastRead(System.currentTimeMillis());
    model.setLastThreadOpen(System.currentTimeMillis());
    model.setSmsBody(content);
    model.setSenderNumber("User");
    view.appendMessage(model);
  }

  /**
   * Delivered on the main thread. Progress is shown only for a URL containing both wallpaperUrl
   * and "Wallpapers", and only while a view is attached.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(BusEvent busEvent) {
    if (busEvent.getType() == BusEvent.EventType.UPDATE_PROGRESS) {
      if (busEvent.getPayload() instanceof GlideProgress) {
        GlideProgress progress = (GlideProgress) busEvent.getPayload();
        if (progress.getUrl() != null && wallpaperUrl != null) {
          if (progress.getUrl().contains(wallpaperUrl) && progress.getUrl().contains("Wallpapers")) {
            if (view != null) {
              view.setWallpaperProgress(progress.getProgress());
            }
          }
        }
      }
    }
  }

  /**
   * Reads the stored preference for the thread and the system flag, shows its wallpaper, and
   * copies each colour that parses into its field. A colour that fails to parse is skipped and the
   * field keeps its earlier value. With no preference or no view, a load error is shown if a view
   * exists.
   */
  public void loadPreferenceColors(boolean system) {
    ChatPreference preference = preferenceUseCase.getPreference(thread, system);
    if (preference != null && view != null) {
      if (preference.getUri() != null) {
        view.setWallpaperImage(preference.getUri(), preference.isLocal());
      }

      if (preference.getSentBubbleColor() != null) {
        try {
          sentBubbleColorValue = Color.parseColor(preference.getSentBubbleColor());
        } catch (Exception e) {

        }
      }

      if (preference.getReceivedBubbleColor() != null) {
        try {
          receivedBubbleColorValue = Color.parseColor(preference.getReceivedBubbleColor());
        } catch (Exception e) {

        }
      }
      // Bubble colours are pushed even when neither parsed, using whatever the fields hold.
      view.setBubbleColors(sentBubbleColorValue, receivedBubbleColorValue);

      if (preference.getThemeColor() != null) {
        try {
          themeColorValue = Color.parseColor(preference.getThemeColor());
          view.setColorsEnabled(true);
        } catch (Exception e) {

        }
      }

      // A parsed theme colour enables the colours and a parsed primary colour disables them. When
      // both parse, the view ends with colours disabled.
      if (preference.getPrimaryColor() != null) {
        try {
          primaryColorValue = Color.parseColor(preference.getPrimaryColor());
          view.setColorsEnabled(false);
        } catch (Exception e) {

        }
      }
    } else {
      if (view != null) {
        view.showLoadError();
      }
    }
  }

  /**
   * Enables the save button when the edited wallpaper or colours differ from the stored
   * preference. Stored colours that are missing or fail to parse count as 0, the same as an unset
   * field. With no stored preference, every set field counts as a change.
   */
  public void updateChangeState(boolean system, int wallpaperId) {
    ChatPreference preference = preferenceUseCase.getPreference(thread, system);
    boolean preferenceChanged = false;
    boolean wallpaperChanged = false;
    int t = 0;
    int p = 0;
    int sb = 0;
    int rb = 0;
    String uri = null;
    if (preference != null) {
      if (preference.getThemeColor() != null) {
        try {
          t = Color.parseColor(preference.getThemeColor());
        } catch (Exception e) {

        }
      }
      if (preference.getPrimaryColor() != null) {
        try {
          p = Color.parseColor(preference.getPrimaryColor());
        } catch (Exception e) {

        }
      }
      if (preference.getSentBubbleColor() != null) {
        try {
          sb = Color.parseColor(preference.getSentBubbleColor());
        } catch (Exception e) {

        }
      }
      if (preference.getReceivedBubbleColor() != null) {
        try {
          rb = Color.parseColor(preference.getReceivedBubbleColor());
        } catch (Exception e) {

        }
      }
      if (preference.getUri() != null) {
        uri = preference.getUri();
      } else {
        // A stored preference without a uri counts as changed whenever a predefined wallpaper is
        // chosen.
        if (wallpaperId > 0) {
          wallpaperChanged = true;
        }
      }
    }

    if (!wallpaperChanged) {
      if (wallpaperId > 0) {
        // Looks up the predefined wallpaper with the same minus-one offset used when saving; a
        // null result counts as unchanged.
        String uri1 = preferenceUseCase.getWallpaperUri(wallpaperId - 1);
        if (uri1 != null && !uri1.equals(uri)) {
          wallpaperChanged = true;
        }
      } else {
        // Same priority as applyPreferences: custom URI first, then the background color, then the
        // index.
        if (wallpaperUri != null) {
          // A null stored uri never equals a custom URI, so any custom URI then counts as a
          // change.
          wallpaperChanged = !wallpaperUri.equals(uri);
        } else if (backgroundColorValue != 0) {
          wallpaperChanged = !String.format("#%06X", 0xFFFFFF & backgroundColorValue).equals(uri);
        } else if (wallpaperIndex != 0) {
          wallpaperChanged = !MessageUtils.wallpaperUriFromIndex(wallpaperIndex).equals(uri);
        }
      }
    }

    // Colours are compared only when the wallpaper is unchanged, since either difference alone
    // enables saving.
    if (!wallpaperChanged) {
      if (themeColorValue != t ||
          primaryColorValue != p ||
          sentBubbleColorValue != sb ||
          receivedBubbleColorValue != rb) {
        preferenceChanged = true;
      }
    }

    if (view != null) {
      if (preferenceChanged || wallpaperChanged) {
        view.enableSaveButton();
      } else {
        view.disableSaveButton();
      }
    }
  }

  /**
   * Does nothing for a null thread or the tutorial thread. With one contact, the avatar uses its
   * contact uri image, else a uri from its contact id with a letter and colour, else letters or
   * the default avatar. Several contacts get index-aligned arrays, and an empty or null contact
   * list gets the thread's first letter.
   */
  public void loadAvatar(ChatImageView avatar) {
    String[] avatarUris;
    String[] avatarFirstLetters;
    int[] avatarColors;
    if (thread == null) return;
    if (thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
      return;
    }
    if (thread.getContacts() != null) {
      if (thread.getContacts().size() == 1) {
        String firstLetter = thread.getSenderFirstLetter();
        if (thread.getContactUri() != null) {
          avatar.setAvatarImageFromUri(new String[]{thread.getContactUri()});
        } else if (thread.getContactId() != null) {
          Uri uri = MessageUtils.getContactUri(thread.getContactId());
          avatarUris = new String[] { uri != null ? uri.toString(): null };
          avatarFirstLetters = new String[] { firstLetter };
          avatarColors = new int[] { thread.getColorIndex(-1) };
          avatar.setAvatars(avatarUris, avatarFirstLetters, avatarColors);
        } else {
          if (firstLetter.isEmpty()){
            avatar.setDefaultAvatar();
          } else {
            avatarUris = new String[] { firstLetter };
            avatarColors = new int[] { thread.getColorIndex(-1) };
            avatar.setAvatarLetters(avatarUris, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, avatarColors);
          }
        }
      } else if (thread.getContacts().size() > 1) {
        // The arrays line up with the contacts by index. A slot stays null when no letter or uri
        // is found, and colours come from each contact's colour resource id.
        int[] colors = new int[thread.getContacts().size()];
        String[] firstLetters = new String[thread.getContacts().size()];
        String[] contactUris = new String[thread.getContacts().size()];
        for (int i = 0; i < thread.getContacts().size(); i++) {
          ContactModel contact = thread.getContacts().get(i);
          String firstLetter = contact.getSenderFirstLetter();
          // a first letter made only of "+" signs is not shown
          if (firstLetter != null && !firstLetter.replace("+", "").isEmpty()) {
            firstLetters[i] = firstLetter;
          }
          if (contact.getContactUri() != null && !contact.getContactUri().isEmpty()) {
            contactUris[i] = contact.getContactUri();
          } else if (contact.getId() != null){
            Uri uri = MessageUtils.getContactUri(contact.getId());
            if (uri != null) {
              contactUris[i] = uri.toString();
            }
          }
          colors[i] = contact.getColorResId();
        }
        avatar.setAvatars(contactUris, firstLetters, colors);
      } else {
        avatarUris = new String[] { thread.getSenderFirstLetter() };
        avatarColors = new int[] { thread.getColorIndex(-1) };
        avatar.setAvatarLetters(avatarUris, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, avatarColors);
      }
    } else {
      avatarUris = new String[] { thread.getSenderFirstLetter() };
      avatarColors = new int[] { thread.getColorIndex(-1) };
      avatar.setAvatarLetters(avatarUris, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, avatarColors);
    }
  }

  @Override public void switchDarkMode(boolean enabled) {
    // not handled on this screen
  }

  // The preview list's data source: two sample messages, with no contacts, media or magic card.

  @Override public void loadTiles(MainRecyclerViewAdapter adapter, b_2 message, String url, boolean selected) {
    // Delegates to loadTile with the adapter as the TileUpdateListener.
    loadTile(adapter, message, url, selected);
  }

  /**
   * Each remaining callback does nothing or returns 0, false, -1 or null.
   */
  @Override public void loadFastContacts() {}
  @Override public boolean isHeaderPosition(int position) { return false; }
  @Override public int getContactCount() { return 0; }
  @Override public int getCount() { return 0; }
  @Override public void bindContact(ContactItem item, int position, boolean fast) {}
  @Override public void bindSubheader(SubheaderItem item, int position) {}
  @Override public void onContactClicked(int position, boolean fast) {}
  @Override public void addImageTag(String url) {}
  @Override public void removeImageTag(String url) {}
  @Override public void openFile(ImageLoader.b_2 request) {}
  @Override public void openMedia(String title, ArrayList<c_2> media) {}
  @Override public boolean hasMagicCard() { return false; }
  @Override public int getMagicCardPosition() { return -1; }
  @Override public boolean shouldAnimateMagicCard() { return false; }
  @Override public void setMagicCardVisible(boolean visible) {}
  @Override public void setMagicCardOffset(int offset) {}
  @Override public void onMagicCardBound() {}
  @Override public void onMagicCardShown() {}
  @Override public void onMagicCardDismissed() {}
  @Override public void refreshMagicCard() {}
  @Override public void onOverScrollReleased() {}
  @Override public int getTileCount() { return 0; }
  @Override public TileModel getTile(int index) { return null; }
  @Override public void updateTile(TileModel tile) {}
  @Override public void removeTile(TileModel tile) {}
  @Override public String getFlightPrice(String link) { return null; }
  @Override public void setFlightPrice(String link, String price) {}
  @Override public void sendStopMessage(String text, String address) {}
  @Override public void shareContact(String name) {}
  @Override public void requestLocation() {}
  @Override public boolean isFirstTileClick() { return false; }
  @Override public boolean isFirstIntentTileClick() { return false; }
  @Override public boolean isFirstProviderTileClick() { return false; }
  @Override public void onBindStarted() {}
  @Override public void onListSettled() {}
  @Override public void scrollListBy(int dy) {}
  @Override public void dispatchEvent(ChatEvent event) {}
}
