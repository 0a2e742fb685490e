/*
 * Backs the conversation list screen: dataSource holds an inbox list (getMessages(false)) and an
 * archived list (getMessages(true)), and archivedMode picks which one the adapter shows and which
 * one row positions index. subscribe(view, adapterView) registers for EventBus events, loads ads
 * and listens for incoming messages. switchArchived with load true starts a thread load that
 * reports back through this class's own Observer methods: each emitted thread is merged into a
 * list, and completion sorts, redraws and asks for the next page. Tile requests, from LOAD_MC
 * events or incoming messages, pass through a 500 ms debounce into tileObserver, then through
 * processTile, referenced loads and finishTiles. unsubscribe disposes every subscription and drops
 * both view references, and many callbacks check for a null view because results can arrive after
 * that.
 */
package com.group.chat.message.presentation.messenger;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.ContactConflictException;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ApiRequest;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.ChatActionUseCase;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.messenger.MessengerUseCase;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MessengerPresenter extends BasePresenter implements MessengerContract, Observer<ThreadModel> {

  /**
   * Set by subscribe and cleared by unsubscribe, so asynchronous callbacks that run later find it
   * null.
   */
  MessengerView view;
  /**
   * Adapter hook; every position passed to notifyItemChanged or notifyItemInserted is an index
   * into dataSource.getMessages(archivedMode).
   */
  AdUpdateListener adapterView;

  MessengerUseCase messagesUseCase;
  ChatActionUseCase threadUseCase;
  ConnectionHelper settingsUseCase;
  AdUseCase adsUseCase;
  ChatHeadPresenter tilesUseCase;
  /**
   * Shared store of both thread lists; getMessages(true) is the archived list, since archiving
   * adds threads there and unarchiving moves them back to getMessages(false).
   */
  MessagesDataSource dataSource;

  /**
   * Collects the tile, referenced-tile and incoming-message subscriptions; unsubscribe disposes it
   * and nothing here creates a new one.
   */
  private CompositeDisposable disposables;

  /**
   * Replaced as a whole on each loadAdsInternal result and read by hasAdToShow and showAd.
   */
  List<AdEntry> ads = new ArrayList<>();
  
  /**
   * Recreated on each search call, so a new search first disposes whatever the previous one
   * started through threadObserver.
   */
  CompositeDisposable searchSubscription;
  /**
   * Holds the running delete so deleteThreads can cancel it before starting another.
   */
  Disposable deleteSubscription;

  /**
   * Thread ids kept as strings and compared as "" + threadId; switchArchived fills it from
   * getBlockedNumbers, and mergeThread uses it to send unseen threads to the archived list.
   */
  List<String> archivedThreadIds;

  /**
   * Static, so shared across instances: true from onSubscribe until the main thread load ends;
   * syncThread callbacks refresh only while it is false.
   */
  public static boolean loading;
  /**
   * Shared by the main thread load and newThreadsObserver; loadNewThreads starts a new run only
   * when it is disposed, so the two never run at once through this field.
   */
  Disposable messagesSubscription;
  /** Lists the threads begun while the screen was away, such as a new message's; see resumeMessages. */
  private Observer<ThreadModel> newThreadsObserver;
  /**
   * Starts disposed and is only checked in unsubscribe.
   */
  Disposable threadsSubscription;
  
  Disposable stickersSubscription;
  /**
   * Replaced on each CONTACTS_UPDATED event after the previous contact loads are disposed.
   */
  CompositeDisposable contactsSubscription = new CompositeDisposable();
  
  /**
   * Collects the per-thread subscriptions started by syncThread so unsubscribe can cancel them.
   */
  CompositeDisposable refreshSubscription = new CompositeDisposable();

  /**
   * False shows the inbox, true the archived list; most lookups try getMessages(archivedMode)
   * first and getMessages(!archivedMode) second.
   */
  private boolean archivedMode;
  /**
   * Set by DARK_MODE_CHANGED and cleared by consumeDarkModeChanged, so each change is reported
   * once.
   */
  private boolean darkModeChanged;

  /**
   * Selected threads in the order they were picked; each has isSelected true, and toggleSelection,
   * clearSelection and removeThread keep the flag and the list in step.
   */
  private ArrayList<ThreadModel> selectedThreads;
  private Disposable adsSubscription;

  /**
   * -1 means not read yet; getFontColor fills it on first use and FONT_CHANGED overwrites it.
   */
  private int fontColor = -1;

  /**
   * Collects the snippet loads that mergeThread starts for threads whose snippet is empty.
   */
  private CompositeDisposable snippetSubscription;
  /**
   * RCS threads handed to syncThread and not yet answered; reset to 0 whenever a main load
   * subscribes.
   */
  private int pendingThreadCount = 0;

  /**
   * Debounce window in milliseconds for tile requests.
   */
  private static final int TIME_TO_WAIT = 500;

  /**
   * Every tile request goes through here; with the debounce only the last request of a burst
   * loads, e.g. requests 100 ms apart at 0, 100 and 200 ms give one load of the third at about 700
   * ms.
   */
  private PublishSubject<ApiRequest> requestSubject = PublishSubject.create();
  /**
   * Chosen by hasAdToShow and shown by showAd; it stays set until the next pick.
   */
  AdEntry currentAd = null;


  //region LOAD TILES
  public Observer<DataListBean<TileModel>> tileObserver = new Observer<DataListBean<TileModel>>() {

    // tileObserver receives the tile beans for a message request; handled is set only when a
    // result comes back empty and has no reference, so onComplete then skips MC_ON_COMPLETE, since
    // no referenced load will post it either.
    boolean handled = false;

    @Override
    public void onSubscribe(Disposable disposable) {
      // Cleared per subscription so a previous request's empty result does not silence this one's
      // completion.
      handled = false;
      EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.MC_ON_SUBSCRIBE));
      // Kept in disposables so unsubscribe cancels a load still in flight.
      disposables.add(disposable);
    }

    @Override
    public void onNext(DataListBean<TileModel> dataListBean) {
      // Failed beans and beans without a results list are dropped without any event.
      if (dataListBean.isSuccess() && dataListBean.getResults() != null) {

        // Started first so hasPendingTiles is already set when processTile later checks whether a
        // referenced load is still running.
        loadReferencedTiles(dataListBean);
        handled = false;

        // No providers means nothing will call processTile, so the unprocessed count is set to 0
        // and the bean is finished right here.
        if (dataListBean.getActualProvidersCount() == 0) {
          dataListBean.setUnprocessedCount(0);
          EventBus.getDefault().post(new BusEvent<>(dataListBean, BusEvent.EventType.MC_ON_NEXT));
          // Empty results: loading is closed, and onError on this same observer is called directly
          // so MC_ON_ERROR is posted.
          if (dataListBean.getResults().size() == 0) {
            tilesUseCase.finishLoading(dataListBean);
            // True only without a reference; with a reference the referenced load still runs and
            // posts its own events.
            handled = dataListBean.getReference() == null;
            tileObserver.onError(new Throwable("Empty response"));
          } else {
            // purgeResults false is passed to insertTile for each tile of this direct result.
            finishTiles(dataListBean, false);
          }
        } else {
          // One count per provider; each processTile call takes one off, and at 0 finishTiles
          // runs, e.g. 3 providers give 3, and the third processTile call reaches 0.
          dataListBean.setUnprocessedCount(dataListBean.getActualProvidersCount());
          EventBus.getDefault().post(new BusEvent<>(dataListBean, BusEvent.EventType.MC_ON_NEXT));
          if (dataListBean.getProviders() != null) {
            // Each provider goes to the view for processing and is recorded by adsUseCase with the
            // bean's date.
            for (JsonObject provider : dataListBean.getProviders()) {
              view.addProvider(dataListBean, provider);
              adsUseCase.insertCategory(provider, dataListBean.getDate());
            }
          }

          if (dataListBean.getUberProviders() != null) {
            for (JsonObject provider : dataListBean.getUberProviders()) {
              // Providers of the second list are marked isIgnored before the same handling.
              provider.addProperty("isIgnored", true);
              view.addProvider(dataListBean, provider);
              adsUseCase.insertCategory(provider, dataListBean.getDate());
            }
          }
        }
      }
    }

    @Override
    public void onError(Throwable t) {
      EventBus.getDefault().post(new BusEvent<>(t, BusEvent.EventType.MC_ON_ERROR));
    }

    @Override
    public void onComplete() {
      // Skips the completion event for an empty result without a reference, as set in onNext.
      if (handled) {
        return;
      }

      EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.MC_ON_COMPLETE));
    }
  };
  //endregion

  //region SEARCH THREADS
  private Observer<ThreadModel> threadObserver = new Observer<ThreadModel>() {

    // threadObserver receives search results; its subscription joins searchSubscription so the
    // next search call disposes it.
    @Override
    public void onSubscribe(Disposable disposable) {
      searchSubscription.add(disposable);
    }

    @Override
    public void onNext(ThreadModel threadModel) {
      if (view != null) {
        // Each match is added to the view's search results as it arrives.
        view.addThread(threadModel);
      }
    }

    @Override
    public void onError(Throwable e) {
      if (view != null) {
        // Loading is hidden on failure as well as on completion, so the spinner never stays up.
        view.hideLoading();
      }
    }

    @Override
    public void onComplete() {
      if (view != null) {
        view.hideLoading();
      }
    }
  };
  //endregion

  //region THREAD DELETE
  private Observer<ThreadModel> deleteObserver = new Observer<ThreadModel>() {

    // deleteObserver reports the threads removed by a DELETE_THREADS action; the stored disposable
    // lets deleteThreads cancel a running delete.
    @Override
    public void onSubscribe(Disposable disposable) {

      deleteSubscription = disposable;
    }

    @Override
    public void onNext(ThreadModel threadModel) {

      // Each emitted thread leaves the shown list, the RCS store and the selection through
      // removeThread.
      removeThread(threadModel);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
      // Read before clearSelection empties the list, so updateSelection receives the number still
      // selected after removeThread took out each deleted thread.
      int selectedCount = selectedThreads.size();
      if (selectedCount > 0) {
        clearSelection();
      }

      view.updateSelection(selectedCount, false);
    }
  };
  //endregion

  public MessengerPresenter(MessengerUseCase messagesUseCase, ChatActionUseCase threadUseCase,
                            ConnectionHelper settingsUseCase, AdUseCase adUseCase, ChatHeadPresenter tilesUseCase,
                            MessagesDataSource dataSource) {
    // Every Disposable field starts as Disposables.disposed(), so isDisposed checks work before
    // the first subscription and never meet null.
    selectedThreads = new ArrayList<>();
    archivedThreadIds = new ArrayList<>();

    threadsSubscription = Disposables.disposed();

    messagesSubscription = Disposables.disposed();
    deleteSubscription = Disposables.disposed();
    stickersSubscription = Disposables.disposed();

    searchSubscription = new CompositeDisposable();
    disposables = new CompositeDisposable();
    adsSubscription = Disposables.disposed();
    snippetSubscription = new CompositeDisposable();

    // Built here because it needs the instance fields; loadNewThreads hands it to
    // subscribeNewThreads.
    newThreadsObserver = new Observer<ThreadModel>() {
      // Threads this observer appended during the current run; a second emission of one of them in
      // the same run is neither added again nor merged.
      ArrayList<ThreadModel> addedThreads = new ArrayList<>();

      @Override
      public void onSubscribe(Disposable disposable) {
        messagesSubscription = disposable;
      }

      @Override
      public void onNext(ThreadModel threadModel) {
        // Searches both lists through ThreadModel.equals, so a thread is known if either list
        // holds it.
        int position = MessengerPresenter.this.dataSource.getMessages(archivedMode).indexOf(threadModel);
        int otherPosition = MessengerPresenter.this.dataSource.getMessages(!archivedMode).indexOf(threadModel);

        // Unknown in both lists: appended to the shown list unsorted, and the sort happens in
        // refreshThreads when the run completes.
        if (position == -1 && otherPosition == -1) {
          MessengerPresenter.this.dataSource.getMessages(archivedMode).add(threadModel);
          addedThreads.add(threadModel);
          EventBus.getDefault().post(new BusEvent<>(threadModel, BusEvent.EventType.UPDATE_THREAD));
        } else if (addedThreads.indexOf(threadModel) == -1) {
          // The store's row brings a listed thread's snippet, date and unread count.
          mergeThread(threadModel);
          // The listed instance is found so new messages land on the object the adapter draws.
          ThreadModel existingThread = null;

          if (position > -1) {
            existingThread = MessengerPresenter.this.dataSource.getMessages(archivedMode).get(position);
          } else if (otherPosition > -1) {
            existingThread = MessengerPresenter.this.dataSource.getMessages(!archivedMode).get(otherPosition);
          }

          if (existingThread == null) {
            return;
          }

          // Only messages the listed thread lacks are added; its date follows each added message,
          // ending at the last one's date in emission order.
          for (MessageModel messageModel : threadModel.getMessages()) {
            if (existingThread.getMessages().indexOf(messageModel) == -1) {
              existingThread.addMessage(messageModel);
              existingThread.setDate(messageModel.getDate());

              // Messages of type 1 add one to the unread count each.
              if (messageModel.getType() == 1) {
                existingThread.incrementUnreadCount();
              }

              // One UPDATE_THREAD event is posted per added message, not per thread.
              EventBus.getDefault().post(new BusEvent<>(existingThread, BusEvent.EventType.UPDATE_THREAD));
            }
          }
        }
      }

      @Override
      public void onError(Throwable e) {
      }

      @Override
      public void onComplete() {
        // Each run lists its own additions; the next run updates them as listed threads.
        addedThreads.clear();
        // Sorts, redraws and persists the inbox order once the store has emitted every thread.
        refreshThreads();

        // Disposing here makes isDisposed true again so the next loadNewThreads can start a run.
        if (!messagesSubscription.isDisposed()) {
          messagesSubscription.dispose();
        }
      }
    };

    this.messagesUseCase = messagesUseCase;
    this.threadUseCase = threadUseCase;
    this.settingsUseCase = settingsUseCase;
    this.adsUseCase = adUseCase;
    this.dataSource = dataSource;
    this.tilesUseCase = tilesUseCase;

    // Requests are delivered on the Android main thread because loadMessagesPage leads into
    // tileObserver, which calls into the view.
    requestSubject.debounce(TIME_TO_WAIT, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((request) -> loadMessagesPage(request));
  }

  public void startSync() {
    messagesUseCase.startSyncing();
  }

  /**
   * Moves the selected threads to the archived list: joins their ids with commas, e.g. ids 4, 9
   * and 12 give "4,9,12", passes that to moveThreads, then updates both local lists.
   */
  public void deleteSelectedThreads() {
    if (selectedThreads != null) {
      String joinedThreadIds = "";
      for (ThreadModel threadModel : selectedThreads) {
        // Only the first list entry gets no leading comma; every other entry is prefixed with ",".
        if (selectedThreads.indexOf(threadModel) == 0) {
          joinedThreadIds = joinedThreadIds + threadModel.getThreadId();
        } else {
          joinedThreadIds = joinedThreadIds + "," + threadModel.getThreadId();
        }
      }

      // An empty selection yields an empty string, so nothing is moved or redrawn.
      if (!joinedThreadIds.isEmpty()) {
        messagesUseCase.moveThreads(joinedThreadIds);
        dataSource.getMessages(true).addAll(selectedThreads);
        // The archived list is re-sorted with ThreadComparator because the moved threads were
        // appended at its end.
        Collections.sort(dataSource.getMessages(true), new ThreadModel.ThreadComparator());
        dataSource.getMessages(false).removeAll(selectedThreads);
        adapterView.updateAdapterView();
        // The stored order is kept for the inbox only, and only while the inbox is the shown list.
        if (!archivedMode) {
          messagesUseCase.persistThreadOrder(dataSource.getMessages(archivedMode));
        }
      }
    }
  }

  public void stopSync() {
    settingsUseCase.cancelAll();
  }

  public void checkConnectionStatus() {
    // A false result from the callback only hides the progress; true changes nothing here.
    messagesUseCase.checkConnected(aBoolean -> {
      if (view != null && !aBoolean) {
        view.hideProgress();
      }
    });
  }

  public void pauseSync() {
    messagesUseCase.stopMessageSync();
  }

  /**
   * Splits the selection: the tutorial thread is removed locally after its message ids go to
   * applyId, and all other threads are deleted through threadUseCase with deleteObserver.
   */
  public void deleteThreads() {
    ArrayList<ThreadModel> contactThreads = new ArrayList<>();

    ThreadModel scheduled = null;

    for (ThreadModel threadModel : selectedThreads) {
      if (threadModel.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID) {
        contactThreads.add(threadModel);
      } else {
        scheduled = threadModel;

        for (MessageModel messageModel : threadModel.getMessages()) {
          messagesUseCase.applyId(messageModel.getMessageId());
        }
      }
    }

    if (scheduled != null) {
      // The tutorial thread is removed from the shown list only.
      dataSource.getMessages(archivedMode).remove(scheduled);

      selectedThreads.remove(scheduled);
      // With force false the read-receipt check redraws no rows; the full redraw follows.
      refreshAdapter(false);
      adapterView.updateAdapterView();
    }

    if (contactThreads.size() != 0) {
      // Cancels a delete still running before starting a new one.
      if (!deleteSubscription.isDisposed()) {
        deleteSubscription.dispose();
      }

      threadUseCase.prepareThreads(deleteObserver,
          ChatActionUseCase.ChatAction.DELETE_THREADS, contactThreads);
    } else {
      // Reached when only the tutorial thread was selected; it has already been taken out, so this
      // clears any rest of the selection.
      if (selectedThreads.size() > 0) {
        clearSelection();
      }
    }
  }

  /**
   * Takes the color of the first inbox thread's first contact, or R.color.lock_color when the
   * inbox is empty or that thread has no contacts.
   */
  public int getThreadColor() {
    if (dataSource.getMessages(false).size() > 0) {
      ThreadModel firstThreadModel = dataSource.getMessages(false).get(0);

      if (firstThreadModel != null) {
        if (firstThreadModel.getContacts().size() > 0) {
          ContactModel firstContactModel = firstThreadModel.getContacts().get(0);
          return ContactModel.getPreviousColor(firstContactModel, 0);
        }
      }
    }

    return R.color.lock_color;
  }

  /**
   * Thread rows in the shown list plus the adapter's ad items, e.g. 20 threads and 2 ads give 22;
   * without an adapter only threads count.
   */
  public int getItemCount() {
    int placeholdersSize = 0;
    if (adapterView != null) {
      placeholdersSize = adapterView.getAdItemCount();
    }
    return dataSource.getMessages(archivedMode).size() + placeholdersSize;
  }

  /**
   * Returns 0 when no view is attached.
   */
  public int getScrollPosition() {
    if (view != null) {
      return view.getScrollOffset();
    }

    return 0;
  }

  public boolean consumeDarkModeChanged() {
    boolean dmc = darkModeChanged;

    darkModeChanged = false;

    return dmc;
  }

  public int getFontColor() {
    // The value from getMessageCount is cached; if that call itself returns -1 the cache stays
    // empty and is read again next time.
    if (fontColor == -1) {
      fontColor = threadUseCase.getMessageCount();
    }

    return fontColor;
  }

  public int getSelectedCount() {
    return selectedThreads.size();
  }

  public boolean hasSelection() {
    return selectedThreads.size() > 0;
  }

  /**
   * Zeroes the unread counters of the shown list only, then passes a null id to markRead; the cast
   * selects the String overload.
   */
  public void markAllRead() {
    if (dataSource.getMessages(archivedMode) != null) {
      for (int i = 0; i < dataSource.getMessages(archivedMode).size(); i++) {
        dataSource.getMessages(archivedMode).get(i).setUnreadCounter(0);
      }

      adapterView.updateAdapterView();
    }

    messagesUseCase.markRead((String) null);
  }

  /**
   * Each selected thread's id goes to applyId and the thread is marked pinned, then the list is
   * re-sorted and redrawn; clearSelectedThreads undoes this.
   */
  public void pinSelectedThreads() {
    if (selectedThreads != null && selectedThreads.size() > 0) {
      for (ThreadModel threadModel : selectedThreads) {
        if (threadModel != null) {
          messagesUseCase.applyId(threadModel.getThreadId());
          threadModel.setPinned(true);
        }
      }

      refreshThreads();
    }
  }

  public void stopTyping() {
    messagesUseCase.stopTyping();
  }

  public void showFastContacts() {
    if (view != null) {
      view.showFastContactsView();
    }
  }

  public void hideFastContacts() {
    if (view != null) {
      view.hideFastContactsView();
    }
  }

  /**
   * Passes the current shown list to loadMoreThreads and, for the inbox, saves the order.
   */
  public void loadNextPage() {
    messagesUseCase.loadMoreThreads(dataSource.getMessages(archivedMode));
    if (!archivedMode) {
      messagesUseCase.persistThreadOrder(dataSource.getMessages(archivedMode));
    }
  }

  public void restartMessagesTimer() {
    if (dataSource != null) {
      dataSource.restartTimer();
    }
  }

  /**
   * Rebuilds the use case's fast-contact list from the shown threads in list order; nothing is
   * done without a view.
   */
  public void updateFastContacts() {
    if (view == null) {
      return;
    }

    messagesUseCase.getFastContacts().clear();
    for (int i = 0; i < dataSource.getMessages(archivedMode).size(); i++) {
      ThreadModel threadModel = dataSource.getMessages(archivedMode).get(i);

      // The size is checked before each thread, not each contact, so the list can pass 6, e.g. 5
      // collected and a next thread with 3 qualifying contacts gives 8.
      if (messagesUseCase.getFastContacts().size() >= 6) {
        break;
      }

      if (threadModel.getContacts() != null) {
        for (ContactModel contact : threadModel.getContacts()) {
          // A contact qualifies with a non-empty name, not already in the list, and a phone number
          // that normalizes to an optional "+" followed by 4 to 13 digits, e.g. "+1234" passes and
          // "123" does not.
          if (contact.getDisplayName() != null
              && !contact.getDisplayName().isEmpty()
              && !messagesUseCase.getFastContacts().contains(contact)) {
            if (contact.getPhoneNumber() != null) {
              String address = MessageUtils.normalizeNumber(contact.getPhoneNumber());
              if (address.matches("^[+]?[0-9]{4,13}$")) {
                messagesUseCase.getFastContacts().add(contact);
              }
            }
          }
        }
      }
    }

    if (EventBus.getDefault() != null) {
      EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.RELOAD_FAST_CONTACTS));
    }
  }

  public void onSelectionCleared() {
    if (view != null) {
      view.onSelectionCleared();
    }
  }

  public void pauseMessages() {
    messagesUseCase.pauseMessages();
  }

  /**
   * Resumes the use case, then pulls threads that arrived meanwhile into the lists.
   */
  public void resumeMessages() {
    messagesUseCase.resumeMessages();
    loadNewThreads();
  }

  /** Hands the store's threads to newThreadsObserver, which lists new ones and merges listed ones. */
  private void loadNewThreads() {
    // Both loads keep their subscription in messagesSubscription, so one still running is left to end.
    if (messagesSubscription.isDisposed()) {
      messagesUseCase.subscribeNewThreads(newThreadsObserver);
    }
  }

  @Override
  public int getNightMode() {
    return settingsUseCase.getNightMode();
  }

  /**
   * Flips one row's selection and reports the new count to the view; positions outside the shown
   * list are ignored.
   */
  public void toggleSelection(int position) {
    try {
      if (position < 0
          || position > dataSource.getMessages(archivedMode).size() - 1) {
        return;
      }

      ThreadModel threadModel = dataSource.getMessages(archivedMode).get(position);

      if (threadModel.isSelected()) {
        threadModel.setSelected(false);
        selectedThreads.remove(threadModel);
      } else {
        threadModel.setSelected(true);
        selectedThreads.add(threadModel);
      }

      adapterView.notifyItemChanged(position);
      int selectionCount = selectedThreads.size();

      // True only when every selected thread is pinned; an empty selection also gives true because
      // the loop never runs.
      boolean allPinned = true;
      for (ThreadModel currentThread : selectedThreads) {
        if (!currentThread.isPinned()) {
          allPinned = false;
          break;
        }
      }

      view.updateSelection(selectionCount, allPinned);
    } catch (Exception e) {
    }
  }

  public void checkBlocked() {
    // A true result from checkPinned makes the view show its blocked message.
    messagesUseCase.checkPinned(aBoolean -> {
      if (aBoolean) {
        if (view != null) {
          view.showBlockedMessage();
        }
      }
    });
  }

  /**
   * End of the main thread load started by switchArchived: sort and redraw, free the subscription,
   * clear loading, then request the next page.
   */
  @Override
  public void onComplete() {
    try {
      Log.i("CDMA Test", "On Complete start messages: " + dataSource.getMessages(archivedMode).size());
    } catch (Exception e) {
      e.printStackTrace();
    }
    refreshThreads();

    if (!messagesSubscription.isDisposed()) {
      messagesSubscription.dispose();
    }

    // Cleared before loadNextPage and before syncThread callbacks may run, so a sync finishing
    // later can refresh on its own.
    loading = false;
    loadNextPage();

    Log.i("CDMA Test", "On Complete end");
  }

  @Override
  public void onError(Throwable t) {
    // Clears loading so later syncThread completions can refresh the list.
    loading = false;
    view.showError();
  }

  /**
   * Runs on the main thread because of ThreadMode.MAIN, so list changes here need no thread
   * switch; subscribe registers this method and unsubscribe unregisters it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BusEvent event) {

    switch (event.getType()) {

      // The map must hold "messages" and a Boolean "reload", since unboxing a missing value
      // throws; "forceReload" defaults to false and "phone" to null.
      case LOAD_MC:
        if (event.getPayload() instanceof Map) {
          Map payload = (Map) event.getPayload();
          ArrayList<MessageModel> messages = (ArrayList<MessageModel>) payload.get("messages");

          boolean isReload = (boolean) payload.get("reload");
          boolean forceReload = payload.containsKey("forceReload")
              ? (boolean) payload.get("forceReload")
              : false;
          String phone = payload.containsKey("phone")
              ? (String) payload.get("phone")
              : null;

          // The poster's map is emptied once its values are read.
          payload.clear();

          // Goes into the debounced request stream, so several LOAD_MC events in quick succession
          // load once.
          requestMessages(messages, phone, isReload, forceReload);
        }

        break;

      case SHOW_TOAST:
        if (view != null && event.getPayload() instanceof String) {
          view.showToast((String) event.getPayload());
        }

        break;

      case DEFAULT_SMS_HANDLER_CHANGED:
        refreshThreads();
        break;

      case MESSAGE:
        // A message came in: the listed rows take the store's threads again.
        loadNewThreads();
        break;

      case RESTART_TUTORIAL_SERVICE:
        if (view != null) {
          view.restartTutorial();
        }
        break;

      case INTERNET_CONNECTION_AVAILABLE:
        if (view != null) {
          view.onInternetAvailable();
        }
        break;
      case MOPUB_INITIALIZED:
        if (view != null) {
          view.onMopubInitialized();
        }
        break;

      // The tutorial thread joins the inbox only when neither list holds it, then the list is
      // re-sorted.
      case UPDATE_TUTORIAL_THREAD: {
        ThreadModel threadModel = (ThreadModel) event.getPayload();
        if (!dataSource.getMessages(false).contains(threadModel)
            && !dataSource.getMessages(true).contains(threadModel)) {
          dataSource.getMessages(false).add(threadModel);

          refreshThreads();
        }

        break;
      }

      case UPDATE_ADS:
        // notify true makes the first fetched ad reach the view.
        loadAdsInternal(true);
        break;

      case QUIT_APP:
        if (view != null) {
          view.quitApp();
        }

        break;

      case READ_RECEIPT:
        // force true redraws the row of each thread the read-receipt check emits.
        refreshAdapter(true);
        break;

      case SMS_OR_MMS_FAILED:
        // A String payload is shown directly; a Boolean payload subscribes to failure texts and
        // shows each as a toast while a view is attached.
        if (view != null && event.getPayload() instanceof String) {
          view.showToast((String) event.getPayload());
        } else if (event.getPayload() instanceof Boolean) {
          messagesUseCase.subscribeSmsFailure(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(String s) {
              if (view != null) {
                view.showToast(s);
              }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
          });
        }

        break;

      // Both events move the thread with the Long id payload from the archived list into the
      // inbox, found through a probe ThreadModel built from that id.
      case UNARCHIVED_FROM_CHAT:
      case UNARCHIVED:
        if (event.getPayload() != null && event.getPayload() instanceof Long) {
          long threadId = (Long) event.getPayload();
          ThreadModel tempThread = new ThreadModel(threadId);
          int archivePosition = dataSource.getMessages(true).indexOf(tempThread);

          if (archivePosition != -1) {
            ThreadModel acthread = dataSource.getMessages(true).get(archivePosition);

            if (acthread != null) {
              dataSource.getMessages(true).remove(archivePosition);
              // A thread already in the inbox is not added twice.
              if (dataSource.getMessages(false).indexOf(acthread) == -1) {
                dataSource.getMessages(false).add(acthread);
              }
            }
          }

          // Only UNARCHIVED_FROM_CHAT re-sorts here.
          if (event.getType() == BusEvent.EventType.UNARCHIVED_FROM_CHAT) {
            refreshThreads();
          }
        } else {
          // Without a Long payload, as posted by unarchiveSelected, the list refreshes only when
          // the inbox is shown.
          if (!archivedMode) {
            refreshThreads();
          }
        }

        break;

      case NOTIFY_DATA_SET_CHANGED:
        if (adapterView != null) {
          adapterView.updateAdapterView();
        }
        break;

      case DOWNLOAD_STARTED:
        view.onDownloadStarted();
        break;

      // Moves the sent scheduled message to the front of its thread's messages; a thread id of -1
      // or a thread in neither list ends the handler.
      case SCHEDULED_MESSAGE_SENT:
        if (event.getPayload() != null && event.getPayload() instanceof MessageModel) {
          MessageModel messageModel = (MessageModel) event.getPayload();
          if (messageModel.getThreadId() == -1) return;

          ThreadModel threadModel = null;

          ThreadModel tempThread = new ThreadModel(messageModel.getThreadId());
          int position = dataSource.getMessages(archivedMode).indexOf(tempThread);

          if (position > -1) {
            threadModel = dataSource.getMessages(archivedMode).get(position);
          } else {
            int otherPosition = dataSource.getMessages(!archivedMode).indexOf(tempThread);
            if (otherPosition > -1) {
              threadModel = dataSource.getMessages(!archivedMode).get(otherPosition);
            }
          }

          if (threadModel == null) return;

          // Removing before inserting at 0 keeps the message from appearing twice.
          threadModel.getMessages().remove(messageModel);
          threadModel.getMessages().add(0, messageModel);

          // If the thread's snippet type is -5 and the message's old id equals the thread's
          // scheduled message id, the scheduled id is reset to 0 and the snippet takes the
          // message's type.
          if (threadModel.getSnippetType() == -5
              && messageModel.getOldId() == threadModel.getScheduledMessageId()) {
            threadModel.setScheduledMessageId(0);
            threadModel.setSnippetType(messageModel.getType());
          }

          // Only a row in the shown list is redrawn; a thread in the other list changes silently.
          if (position > -1) {
            adapterView.notifyItemChanged(position);
          }
        }

        break;


      // Redraws the row of the updated message's thread, located in the shown list through a probe
      // built from its thread id.
      case MESSAGE_UPDATED:
        if (event.getPayload() != null && event.getPayload() instanceof MessageModel) {
          MessageModel messageModel = (MessageModel) event.getPayload();

          if (messageModel.getThreadId() == -1) return;

          ThreadModel tempThread = new ThreadModel(messageModel.getThreadId());
          int position = dataSource.getMessages(archivedMode).indexOf(tempThread);
          adapterView.notifyItemChanged(position);
        }

        break;

      case UPDATE_MESSAGES:
        refreshThreads();

        if (event.getPayload() != null) {
          boolean isThread = event.getPayload() instanceof ThreadModel;
        }

        break;

      case DELETE_THREAD:
        removeThread((ThreadModel) event.getPayload());
        break;

      // Reloads contact details for every thread in the shown list, cancelling contact loads from
      // an earlier event first.
      case CONTACTS_UPDATED:
        if (!contactsSubscription.isDisposed()) {
          contactsSubscription.dispose();
        }

        contactsSubscription = new CompositeDisposable();

        for (int i = 0; i < dataSource.getMessages(archivedMode).size(); i++) {
          ThreadModel threadModel = dataSource.getMessages(archivedMode).get(i);

          Observer<ContactModel> contactObserver = new Observer<ContactModel>() {
            boolean handled = false;

            @Override
            public void onSubscribe(Disposable disposable) {
              contactsSubscription.add(disposable);

              // Group threads start from an empty address so names can be appended; the tutorial
              // thread's address is set to "Messages".
              if (threadModel.getContacts().size() > 1) {
                threadModel.setAddress("");
              } else if (threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
                threadModel.setAddress("Messages");
              }
            }

            @Override
            public void onNext(ContactModel contactModel) {
              // Group threads append, after ", " when getTitle() is non-empty, each contact's
              // display name, or its phone number when the name is blank.
              if (!(threadModel.getContacts().size() == 1)) {
                if (!threadModel.getTitle().isEmpty()) {
                  threadModel.setAddress(threadModel.getTitle() + ", ");
                }

                if (contactModel.getDisplayName() == null ||
                    contactModel.getDisplayName().trim().isEmpty()) {
                  threadModel.setAddress(threadModel.getTitle() + contactModel.getPhoneNumber());
                } else {
                  threadModel.setAddress(threadModel.getTitle() + contactModel.getDisplayName());
                }

                if (contactModel.getContactUri() != null &&
                    !contactModel.getContactUri().trim().isEmpty()) {
                  threadModel.setContactUri(contactModel.getContactUri());
                  handled = true;
                }

                // Every contact of a group thread marks the row changed; a single-contact thread
                // changes only when a name or URI is present.
                handled = true;
              } else {
                if (contactModel.getDisplayName() != null &&
                    !contactModel.getDisplayName().trim().isEmpty()) {
                  threadModel.setAddress(contactModel.getDisplayName());
                  handled = true;
                }

                if (contactModel.getContactUri() != null &&
                    !contactModel.getContactUri().trim().isEmpty()) {
                  threadModel.setContactUri(contactModel.getContactUri());
                  handled = true;
                }
              }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
              // The position is looked up at completion because the list may have changed since
              // the load began.
              if (handled) {
                int threadPosition = dataSource.getMessages(archivedMode).indexOf(threadModel);
                adapterView.notifyItemChanged(threadPosition);
                EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.UPDATE_CHAT));
              }
            }
          };

          messagesUseCase.loadContacts(threadModel.getContacts(),
              MessengerUseCase.MessengerAction.READ_CONTACT,
              contactObserver);
        }
        break;

      // Merges a pushed thread into its listed copy in either list, or puts an unknown one at the
      // top of the shown list; either way the list is then re-sorted.
      case ADD_THREAD: {
        ThreadModel pushedThreadModel = (ThreadModel) event.getPayload();

        if (dataSource.getMessages(archivedMode).contains(pushedThreadModel) ||
            dataSource.getMessages(!archivedMode).contains(pushedThreadModel)) {

          int pushedPosition = dataSource.getMessages(archivedMode).indexOf(pushedThreadModel);
          ThreadModel updateModel = null;

          if (pushedPosition > -1) {
            updateModel = dataSource.getMessages(archivedMode).get(pushedPosition);
          } else {
            pushedPosition = dataSource.getMessages(!archivedMode).indexOf(pushedThreadModel);

            if (pushedPosition > -1) {
              updateModel = dataSource.getMessages(!archivedMode).get(pushedPosition);
            }
          }

          if (updateModel == null) {
            return;
          }

          updateModel.setDate(pushedThreadModel.getDate());
          updateModel.setNew(false);

          // The to-be-added flag is read before it is cleared, so the choice to report new
          // messages follows its earlier value.
          boolean messages = pushedThreadModel.areMessagesTobeAdded();
          pushedThreadModel.setMessagesBeAdded(false);

          ArrayList<MessageModel> updatedMessages = new ArrayList<>();
          for (MessageModel messageModel : pushedThreadModel.getMessages()) {
            if (!updateModel.getMessages().contains(messageModel)) {
              messageModel.setToBeAdded(pushedThreadModel.areMessagesTobeAdded());
              updateModel.addMessage(messageModel);

              if (messages) {
                updatedMessages.add(messageModel);
              }
            }
          }

          // UN_UPDATED_MESSAGES is posted only when the flag was set and at least one message was
          // new to the listed thread.
          if (updatedMessages.size() > 0) {
            if (messages) {
              EventBus.getDefault().post(new BusEvent<>(updatedMessages, BusEvent.EventType.UN_UPDATED_MESSAGES));
            }
          }
        } else {
          // An unknown thread has both flags cleared before it is inserted at index 0.
          pushedThreadModel.setMessagesBeAdded(false);
          pushedThreadModel.setNew(false);
          dataSource.getMessages(archivedMode).add(0, pushedThreadModel);
        }

        this.refreshThreads();

        break;
      }

      case APP_BROUGHT_TO_FOREGROUND:

        updateQueriesAndScraper();

        checkConnectionStatus();

        if (view != null) {
          view.onForeground();
        }

        break;

      case APP_BROUGHT_TO_BACKGROUND:
        // Sets a static field on ConnectionHelper, shared by every user of that class, before
        // restarting the timer.
        ConnectionHelper.backgroundDelay = 300;

        restartMessagesTimer();

        break;

      case FONT_CHANGED:
        // An Integer payload replaces the cached value that getFontColor returns, then every row
        // is redrawn.
        if (adapterView != null && event.getPayload() instanceof Integer) {
          fontColor = (int) event.getPayload();
          adapterView.updateAdapterView();
        }

        break;

      case DARK_MODE_CHANGED:
        darkModeChanged = true;

        break;

      case OPEN_BROWSER:
        if (view != null && event.getPayload() instanceof Uri) {
          // The ad locale from adsUseCase is passed as the first argument of openUri.
          String utm = adsUseCase.getAdLocale();
          view.openUri(utm, (Uri) event.getPayload(), false, true, false);
        }

        break;

      case ADMOB_CLICKED:
        if (view != null) {
          if (event.getPayload() instanceof Boolean) {
            view.onAdmobClicked((Boolean) event.getPayload());
          }
        }

        break;
    }
  }

  @Override
  public void onMenuItemClicked(int menuItemId) {
    if (view != null) {
      view.onCustomMenuItemSelected(menuItemId);
    }
  }

  /**
   * RCS threads go through syncThread, which merges the synced result; all others are merged
   * directly.
   */
  @Override
  public void onNext(ThreadModel threadModel) {
    if (threadModel.isRcsThread()) {
      syncThread(threadModel);
    } else {
      mergeThread(threadModel);
    }
  }

  @Override
  public void onSubscribe(Disposable disposable) {
    // Runs at the start of each main thread load: the use case state is reset and this class is
    // marked loading.
    messagesUseCase.resetState();

    messagesSubscription = disposable;
    loading = true;
    pendingThreadCount = 0;
  }

  /**
   * Cancels every subscription from the previous search and starts a new set.
   */
  public void search(String query) {
    if (searchSubscription != null && !searchSubscription.isDisposed()) {
      searchSubscription.dispose();
    }

    searchSubscription = new CompositeDisposable();

    // The length check counts the untrimmed query, so " a" (trimmed "a") passes while "a" does
    // not.
    if (!query.trim().isEmpty() && query.length() > 1) {
      view.onSearchQuery(query);
    }
  }

  /**
   * Walks from the end so removing by index never shifts an entry not yet visited.
   */
  public void clearSelection() {
    for (int i = selectedThreads.size() - 1; i >= 0; i--) {
      selectedThreads.get(i).setSelected(false);
      selectedThreads.remove(i);
    }

    if (adapterView != null) {
      adapterView.updateAdapterView();
    }
  }

  /**
   * Matches threads in both lists against a phone-like query and adds matches to the view's search
   * results.
   */
  public void filterThreads(String query) {
    if (view != null) {

      // Skip up to two leading zeros of the query
      int startIndex = 0;
      // The loop leaves startIndex at the first non-zero character within the first two, e.g.
      // "0012" gives 2 and "012" gives 1; a query of only zeros keeps 0.
      for (int i = 0; i < query.length(); i++) {
        char c = query.charAt(i);
        if (c == '0') {
          if (i == 2) {
            break;
          }
        } else {
          startIndex = i;
          break;
        }
      }

      ArrayList<String> countries = MessageUtils.getCountryCodes();
      String normalizedQuery = MessageUtils.normalizeNumber(query.length() > 0 ? query.substring(startIndex) : query);

      // Inbox and archived threads are searched together, shown list first.
      ArrayList<ThreadModel> allThreads = new ArrayList<>();

      if (dataSource.getMessages(archivedMode) != null) {
        allThreads.addAll(dataSource.getMessages(archivedMode));
      }

      if (dataSource.getMessages(!archivedMode) != null) {
        allThreads.addAll(dataSource.getMessages(!archivedMode));
      }

      if (!normalizedQuery.isEmpty()) {
        if (query != null && !query.isEmpty()) {
          for (int i = 0; i < allThreads.size(); i++) {
            ThreadModel model = allThreads.get(i);
            boolean continueAddress = true;

            // Threads whose first contact has a lookup key are skipped by this number match.
            if (model.getContacts() != null
                && model.getContacts().size() > 0
                && model.getContacts().get(0).getLookupKey() != null) {
              continueAddress = false;
            }

            if (continueAddress) {
              if (model != null && model.getPhoneNumber() != null) {
                String address = MessageUtils.normalizeNumber(model.getPhoneNumber());
                // A thread matches when its normalized number contains the query, or when any
                // country's formatting of the number does; the continue and break add each thread
                // at most once.
                if (address.contains(normalizedQuery)) {
                  if (view != null) {
                    view.addThread(model);
                  }

                  continue;
                } else if (countries != null) {
                  for (String country : countries) {
                    String address1 = MessageUtils.formatNumberForCountry(country, model.getPhoneNumber());
                    if (address1 != null) {
                      if (address1.contains(normalizedQuery)) {
                        if (view != null) {
                          view.addThread(model);
                        }
                        break;
                      }
                    }
                  }
                }
              }
            }
          }
        }

        if (view != null) {
          view.hideLoading();
        }
      } else {
        // When normalization leaves nothing, any non-empty query adds only a copy of the tutorial
        // thread, with its title as address and its last message as snippet, and then returns.
        if (query != null && !query.isEmpty()) {
          for (int i = 0; i < allThreads.size(); i++) {
            ThreadModel model = allThreads.get(i);
            if (model.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
              ThreadModel newModel = model.copy();
              newModel.setPhoneNumber(model.getPhoneNumber());
              newModel.setAddress(model.getTitle());
              newModel.setSnippet(dataSource.getLastMessage(model, false));
              newModel.setDate(model.getDate());
              newModel.setSearchId(model.getSearchId());
              newModel.setContactId(model.getContactId());

              if (view != null) {
                view.addThread(newModel);
              }

              return;
            }
          }
        }
      }
    }
  }

  /**
   * Replaces any earlier updatable-ad fetch; each fetched ad is handed to the view with its index
   * in the result list.
   */
  public void loadAds() {
    if (adsSubscription != null && !adsSubscription.isDisposed()) {
      adsSubscription.dispose();
    }

    Observer<ArrayList<AdEntry>> observer = new Observer<ArrayList<AdEntry>>() {
      @Override
      public void onSubscribe(Disposable disposable) {
        adsSubscription = disposable;
      }

      @Override
      public void onNext(ArrayList<AdEntry> ads) {
        for (int i = 0; i < ads.size(); i++) {
          AdEntry ad = ads.get(i);

          if (view != null) {
            view.addAdAt(i, ad);
          }
        }
      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {

      }
    };

    adsUseCase.fetchUpdatableAds(observer);
  }

  public void setAdLocale(String locale) {
    adsUseCase.setAdLocale(locale);
  }

  @Override
  public void setNightMode(int nightMode) {
    if (view != null) {
      view.setNightMode(nightMode);
    }
  }

  @Override
  public void showTimeAlertFromMenu(boolean fromHeader, long currentTime) {
    if (view != null) {
      view.showTimePicker(fromHeader, false, currentTime);
    }
  }

  /**
   * Always throws; the two-argument subscribe is the one that attaches a view.
   */
  @Override
  public void subscribe(BaseContract.View view) {
    throw  new UnsupportedOperationException("Use subscribe(View view, AdapterView adapterView)");
  }

  @Override
  public void switchDarkMode(boolean isDarkMode) {
    if (view != null) {
      view.switchDarkMode(isDarkMode);
    }
  }

  /**
   * Unregisters from EventBus first so no event arrives while subscriptions are torn down, then
   * disposes each subscription and drops both view references.
   */
  @Override
  public void unsubscribe() {
    EventBus.getDefault().unregister(this);

    if (!messagesSubscription.isDisposed()) {
      messagesSubscription.dispose();
    }

    if (snippetSubscription != null && !snippetSubscription.isDisposed()) {
      snippetSubscription.dispose();
    }

    if (!searchSubscription.isDisposed()) {
      searchSubscription.dispose();
    }

    if (!threadsSubscription.isDisposed()) {
      threadsSubscription.dispose();
    }

    if (!deleteSubscription.isDisposed()) {
      deleteSubscription.dispose();
    }

    if (!contactsSubscription.isDisposed()) {
      contactsSubscription.dispose();
    }

    if (!stickersSubscription.isDisposed()) {
      stickersSubscription.dispose();
    }

    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }

    if (adsSubscription != null && !adsSubscription.isDisposed()) {
      adsSubscription.dispose();
    }

    if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
      refreshSubscription.dispose();
    }

    view = null;
    adapterView = null;
  }

  @Override
  public void updateQueriesAndScraper() {
    settingsUseCase.updateQueriesAndScraper();
  }

  /**
   * Each result replaces the whole ads list; with notify true the first ad is also handed to the
   * view.
   */
  private void loadAdsInternal(boolean notify) {
    adsUseCase.fetchAds(new Observer<List<AdEntry>>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(List<AdEntry> value) {
        ads.clear();
        ads.addAll(value);

        if (notify && view != null) {
          if (ads.size() > 0) {
            view.addAd(ads.get(0));
          }
        }
      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * Picks currentAd and reports whether an ad should show; with adOnly a random ad is taken from
   * the full list and the result is simply whether any exist.
   */
  public boolean hasAdToShow(boolean adOnly) {
    if (adOnly) {
      if (ads.size() > 0) {
        Random r = new Random();
        int position = r.nextInt(ads.size());

        currentAd = ads.get(position);
      }
      return ads.size() > 0;
    } else {
      // A single ad is always chosen; once clicked it is shown only when nextInt(100) falls in 0
      // to 19, i.e. 20 times in 100.
      if (ads.size() == 0) {
        return false;
      } else if (ads.size() == 1) {
        currentAd = ads.get(0);

        if (currentAd.mClicked) {
          Random random = new Random();
          return random.nextInt(100) < 20;
        } else {
          return true;
        }
      } else {
        // With several ads an unclicked one is preferred and always shown; if every ad was clicked
        // a random one is picked and shown with the same 20 in 100 chance.
        ArrayList<AdEntry> unclickedAds = new ArrayList<>();
        for (AdEntry ad : ads) {
          if (!ad.mClicked) {
            unclickedAds.add(ad);
          }
        }

        if (unclickedAds.size() == 0) {
          Random r = new Random();
          int position = r.nextInt(ads.size());

          currentAd = ads.get(position);

          Random random = new Random();
          return random.nextInt(100) < 20;
        } else {
          Random r = new Random();
          int position = r.nextInt(unclickedAds.size());

          currentAd = unclickedAds.get(position);

          return ads.size() > 0;
        }
      }
    }
  }

  /**
   * Hands currentAd, or a fallback, to the adapter; without adapterView nothing is shown.
   */
  public void showAd(boolean adOnly) {
    if (adapterView != null) {
      if (adOnly) {
        if (currentAd != null) {
          adapterView.setContextualAd(currentAd);
        } else if (ads.size() > 0) {
          adapterView.setContextualAd(ads.get(0));
        }
      } else {
        if (currentAd == null) {
          // ads must not be empty here, since Random.nextInt(0) throws IllegalArgumentException.
          Random r = new Random();
          int position = r.nextInt(ads.size());

          if (adapterView != null) {
            adapterView.setContextualAd(ads.get(position));
          }
        } else {
          if (adapterView != null) {
            adapterView.setContextualAd(currentAd);
          }
        }

      }
    }
  }

  public void setNightModeSetting(int nightMode) {
    settingsUseCase.setNightModeSetting(nightMode);
  }

  public void updateAd(AdEntry ad) {
    adsUseCase.updateAd(ad);
  }

  /**
   * Only the request that outlasts the debounce window reaches here; its results go to
   * tileObserver.
   */
  private void loadMessagesPage(ApiRequest request) {
    tilesUseCase.loadMessages(request.getPhoneNumber(), request.getMessages(),
        request.isReload(), request.isForceReload(), tileObserver);
  }

  /**
   * Runs the read-receipt check on the shown list; only when force is true does each emitted
   * thread found in that list get its row redrawn.
   */
  public void refreshAdapter(boolean force) {
    Observer<ThreadModel> observer = new Observer<ThreadModel>() {
      @Override
      public void onSubscribe(Disposable disposable) {

      }

      @Override
      public void onNext(ThreadModel model) {
        if (!force) {
          return;
        }

        int position = dataSource.getMessages(archivedMode).indexOf(model);
        if (position > -1) {
          if (adapterView != null) {
            try {
              adapterView.notifyItemChanged(position);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {

      }
    };

    messagesUseCase.checkReadReceipts(dataSource.getMessages(archivedMode), observer);
  }

  /**
   * Counts the thread as pending, then merges the synced copy when it arrives.
   */
  private void syncThread(ThreadModel threadModel) {
    pendingThreadCount++;

    Observer<ThreadModel> syncObserver = new Observer<ThreadModel>() {
      @Override
      public void onSubscribe(Disposable disposable) {
        if (refreshSubscription != null) {
          refreshSubscription.add(disposable);
        }
      }

      @Override
      public void onNext(ThreadModel t) {
        // One emission clears one pending thread, e.g. two RCS threads each emitting once bring
        // the count from 2 to 0.
        pendingThreadCount--;
        mergeThread(t);
      }

      @Override
      public void onError(Throwable e) {
        // Refreshes only once nothing is pending and the main load has ended; while loading, the
        // main load's onComplete refreshes instead.
        if (pendingThreadCount == 0 && !loading) {
          refreshThreads();
        }
      }

      @Override
      public void onComplete() {
        if (pendingThreadCount == 0 && !loading) {
          refreshThreads();
        }
      }
    };

    messagesUseCase.syncThread(threadModel, syncObserver);
  }

  public void setLoadingState(boolean loading) {
    messagesUseCase.setLoading(loading);
  }

  /**
   * Adds an unseen thread to the inbox or archived list, or copies fresh fields onto the listed
   * copy, then loads a snippet when the thread has none.
   */
  private void mergeThread(ThreadModel t) {
    int position = -1;
    ThreadModel thread = null;
    if (t.isRcsThread()) {
      // RCS threads are also recorded in the RCS list and group database, once each.
      if (!dataSource.getRcsMessages().contains(t)) {
        dataSource.getRcsMessages().add(t);
        dataSource.updateRcsGroupDatabase(t);
      }
    }

    int localPosition = dataSource.getMessages(false).indexOf(t);
    int archivedPosition = dataSource.getMessages(true).indexOf(t);

    // Threads whose id is in archivedThreadIds go to the archived list when first seen.
    boolean isArchived = archivedThreadIds.indexOf("" + t.getThreadId()) != -1;

    if (localPosition == -1 && archivedPosition == -1) {
      if (!isArchived) {
        localPosition = dataSource.getMessages(false).size();
        dataSource.getMessages(false).add(t);

        // The view hears about the list only when the inbox reaches exactly 15 threads, not on
        // every insert.
        if (dataSource.getMessages(false).size() == 15) {
          view.onListChanged();
        }
      } else {
        localPosition = dataSource.getMessages(true).size();
        dataSource.getMessages(true).add(t);
      }

      // The insert is announced only when the target list is the one shown.
      if (localPosition != -1 && isArchived == archivedMode) {
        adapterView.notifyItemInserted(localPosition);
      }

      position = localPosition;

      EventBus.getDefault().post(new BusEvent<>(t, BusEvent.EventType.UPDATE_THREAD));

      // The tutorial thread returns here and never gets a snippet load.
      if (t.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
        return;
      }
    } else if (localPosition != -1) {
      thread = dataSource.getMessages(false).get(localPosition);
      thread.setSnippetEmpty(t.isSnippetEmpty());
      thread.setNew(false);

      // Snippet, type and date change only for an equal or newer date, e.g. listed 1000 and
      // incoming 900 keeps both, while unread and message counts are copied every time.
      if (t.getDate() >= thread.getDate()) {
        if (!t.isSnippetEmpty()) {
          thread.setSnippet(t.getSnippet());
        }

        thread.setSnippetType(t.getSnippetType());
        thread.setDate(t.getDate());
      }

      thread.setUnreadCounter(t.getUnreadCount());
      thread.setMessageCount(t.getMessageCount());

      // Contacts are replaced only when the incoming thread brings some, so an empty list never
      // wipes known contacts.
      if ((t.getContacts() != null) && (t.getContacts().size() > 0)){
        thread.getContacts().clear();
        thread.getContacts().addAll(t.getContacts());
      }

      // From here t is the listed instance, so a snippet load updates the object the adapter
      // draws.
      t = thread;
      if (!archivedMode) {
        adapterView.notifyItemChanged(localPosition);
      }
      position = localPosition;
    } else if (archivedPosition != -1) {
      thread = dataSource.getMessages(true).get(archivedPosition);
      thread.setSnippetEmpty(t.isSnippetEmpty());
      thread.setNew(false);

      if (t.getDate() >= thread.getDate()) {
        if (!t.isSnippetEmpty()) {
          thread.setSnippet(t.getSnippet());
        }

        thread.setSnippetType(t.getSnippetType());
        thread.setDate(t.getDate());
      }

      thread.setUnreadCounter(t.getUnreadCount());
      thread.setMessageCount(t.getMessageCount());

      if ((t.getContacts() != null) && (t.getContacts().size() > 0)){
        thread.getContacts().clear();
        thread.getContacts().addAll(t.getContacts());
      }

      // The archived row is redrawn only while the archived list is shown.
      if (archivedMode) {
        adapterView.notifyItemChanged(archivedPosition);
      }

      position = archivedPosition;
      t = thread;
    }

    if (t != null) {
      if (t.isSnippetEmpty()) {
        if (position != -1) {
          // Fixed at request time; -1 when the thread sits in the list not shown, and then the row
          // is not redrawn.
          final int threadPosition = dataSource.getMessages(archivedMode).indexOf(t);
          final ThreadModel threadModel = t;

          Observer<ThreadModel> messageObserver = new Observer<ThreadModel>() {
            @Override
            public void onSubscribe(Disposable disposable) {
              if (snippetSubscription != null) {
                snippetSubscription.add(disposable);
              }
            }

            @Override
            public void onNext(ThreadModel fullModel) {
              try {
                // The snippet applies only to the same thread and only if it is not older than the
                // listed date.
                if ((fullModel != null && fullModel.equals(threadModel))
                    && (fullModel.getDate() >= threadModel.getDate())) {
                  threadModel.setSnippet(fullModel.getSnippet());
                  threadModel.setSnippetType(fullModel.getSnippetType());

                  if (threadPosition > -1) {
                    adapterView.notifyItemChanged(threadPosition);
                  }
                }
              } catch (Exception e) {
              }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
          };

          messagesUseCase.loadLatestSnippet(t.getThreadId(), messageObserver);
        }
      }
    }
  }

  /**
   * Must be called before the view uses this presenter and not again before unsubscribe, since
   * EventBus rejects registering the same subscriber twice.
   */
  public void subscribe(MessengerView v, AdUpdateListener av) {
    view = v;
    adapterView = av;

    EventBus.getDefault().register(this);

    // Load advertisements
    loadAds();
    loadAdsInternal(false);

    // Subscribe to incoming messages
    subscribeToMessages();
  }

  /**
   * A contact thread without an id (-1) is opened only when its contacts, or else its own number,
   * give exactly one distinct phone and the lookup returns an id other than -1.
   */
  public void openThreadWithContacts(ThreadModel threadModel) {
    if (threadModel.isContactThread() && threadModel.getThreadId() == -1) {
      // The set removes duplicate numbers, so two contacts with the same phone still count as one.
      Set<String> phones = new HashSet<>();
      if (threadModel.getContacts() != null) {
        for (int i = 0; i < threadModel.getContacts().size(); i++) {
          ContactModel contact = threadModel.getContacts().get(i);
          if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
            phones.add(contact.getPhoneNumber());
          }
        }
      }

      if (phones.size() == 0 && !TextUtils.isEmpty(threadModel.getPhoneNumber())) {
        phones.add(threadModel.getPhoneNumber());
      }

      if (phones.size() == 1) {
        messagesUseCase.lookupThreadId(phones, threadId -> {
          threadModel.setThreadId(threadId);
          if (threadId != -1) {
            openThreadModel(threadModel, false);
          }
        });
      }

      return;
    }

    openThreadModel(threadModel, false);
  }

  /**
   * Switches the shown list; with load true it also starts loading it, and the view is told about
   * the transition.
   */
  public void switchArchived(boolean load, boolean animate, boolean archived) {
    this.archivedMode = archived;

    if (!archived) {
      settingsUseCase.reloadSettings();
    }

    // An empty inbox is first filled from loadOtherThreads: unseen threads are appended, known
    // ones lose their new flag, and the list is sorted at completion.
    if (dataSource.getMessages(archived).size() == 0) {
      if (!archived) {
        messagesUseCase.loadOtherThreads(new Observer<ThreadModel>() {
          @Override
          public void onSubscribe(Disposable disposable) {

          }

          @Override
          public void onNext(ThreadModel threadModel) {
            if (threadModel == null) {
              return;
            }

            int pushPosition = dataSource.getMessages(false).indexOf(threadModel);
            if (pushPosition == -1) {
              pushPosition = dataSource.getMessages(false).size();
              dataSource.getMessages(false).add(threadModel);

              if (adapterView != null) {
                adapterView.notifyItemInserted(pushPosition);
              }
            } else {
              threadModel = dataSource.getMessages(false).get(pushPosition);
              threadModel.setNew(false);
            }
          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onComplete() {
            refreshThreads();
          }
        });
      }
    }

    if (load) {
      if (!archived) {
        // The blocked numbers become archivedThreadIds, which mergeThread uses to route unseen
        // threads.
        String[] blockedNumbers = messagesUseCase.getBlockedNumbers();
        if (blockedNumbers != null) {
          archivedThreadIds = Arrays.asList(blockedNumbers);
        }

        // A load still running is cancelled so its callbacks do not mix with the new one.
        if (!messagesSubscription.isDisposed()) {
          messagesSubscription.dispose();
        }

        Log.i("CDMA Test", "Started messages");
        // Passes this presenter as the observer, so results come back through onSubscribe, onNext,
        // onComplete and onError above.
        messagesUseCase.subscribeThreads(this);
      } else {
        // The archived list is not reloaded, only redrawn, with the empty state set from its size.
        view.setEmptyState(dataSource.getMessages(archived).size() == 0);

        refreshAdapter(false);
        adapterView.updateAdapterView();
      }

      // Without animation the view is told at once, with false then true.
      if (!animate) {
        view.onTransition(false, !animate);
      }
    } else {
      view.onTransition(!load, !animate);
    }
  }

  /**
   * Takes the address from a link by the first scheme found, checked in the order smsto, sms,
   * mmsto, mms, sms_body; replace drops every occurrence of that scheme, e.g. "smsto:123" parses
   * "123".
   */
  public void handleDeepLink(String link, String fallbackMessage) {
    String destination = null;
    boolean isBody = false;

    if (link.contains("smsto:")) {
      destination = MessageUtils.parseAddress(link.replace("smsto:", ""));
    } else if (link.contains("sms:")) {
      destination = MessageUtils.parseAddress(link.replace("sms:", ""));
    } else if (link.contains("mmsto:")) {
      destination = MessageUtils.parseAddress(link.replace("mmsto:", ""));
    } else if (link.contains("mms:")) {
      destination = MessageUtils.parseAddress(link.replace("mms:", ""));
    } else if (link.contains("sms_body:")) {
      destination = MessageUtils.parseAddress(link.replace("sms_body:", ""));
      isBody = true;
    }

    // sms_body links open a draft; the others open the thread for the address, and without an
    // address the fallback text, if any, opens as a draft.
    if (destination != null && !destination.isEmpty()) {
      if (isBody && view != null) {
        view.openSmsDraft(destination);
      } else {
        openThreadByAddress(destination);
      }
    } else {
      if (fallbackMessage != null) {
        if (view != null) {
          view.openSmsDraft(fallbackMessage);
        }
      }
    }
  }

  /**
   * Wraps the arguments in an ApiRequest and pushes it into the debounced stream; nothing loads
   * until 500 ms pass without another request.
   */
  private void requestMessages(ArrayList<MessageModel> messages,
                               String phone,
                               boolean reload,
                               boolean forceReload) {
    ApiRequest request = new ApiRequest(messages, reload);
    request.setForceReload(forceReload);
    request.setPhoneNumber(phone);

    requestSubject.onNext(request);
  }

  /**
   * Starts the referenced load when the bean has a non-empty reference; whichever of it and the
   * last processTile call ends second calls finishTiles.
   */
  private void loadReferencedTiles(DataListBean<TileModel> dataListBean) {
    if (dataListBean.getReference() != null && !dataListBean.getReference().isEmpty()) {
      // Set before loading so processTile will not finish the bean while the referenced results
      // are still due.
      dataListBean.hasPendingTiles = true;
      tilesUseCase.loadReferenced(
          ChatHeadPresenter.LoadType.REFERENCED,
          dataListBean.getReference(),
          dataListBean.getDateEntity(),
          dataListBean.getLocationEntity(),
          dataListBean.getMessageDate(),
          new Observer<DataListBean<TileModel>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
              disposables.add(disposable);
            }

            @Override
            public void onNext(DataListBean<TileModel> referencedDataListBean) {
              dataListBean.hasPendingTiles = false;
              if (referencedDataListBean.getResults() != null) {
                // Referenced results are put ahead of the direct ones.
                dataListBean.getResults().addAll(0, referencedDataListBean.getResults());
              }

              // Finishes here only if every provider was already processed, e.g. 2 providers both
              // handled while this load ran leave 0, so this call finishes the bean.
              if (dataListBean.getUnprocessedCount() == 0) {
                finishTiles(dataListBean, true);
              }

              EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.REFERENCED_MC_ON_NEXT));
            }

            @Override
            public void onError(Throwable e) {
              dataListBean.hasPendingTiles = false;
              if (dataListBean.getUnprocessedCount() == 0) {
                finishTiles(dataListBean, true);
              }

              EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.REFERENCED_MC_ON_NEXT));
              EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.MC_ON_COMPLETE));
            }

            @Override
            public void onComplete() {
              dataListBean.hasPendingTiles = false;
              EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.MC_ON_COMPLETE));
            }
          }
      );
    } else {
      dataListBean.hasPendingTiles = false;
    }
  }

  public void clickAd(AdEntry ad) {
    adsUseCase.clickAd(ad);
  }

  /**
   * Removes the thread from the shown list, the RCS store and the selection, redraws, asks
   * threadUseCase to remove it, and saves the inbox order when the inbox is shown.
   */
  private void removeThread(ThreadModel threadModel) {
    dataSource.getMessages(archivedMode).remove(threadModel);
    dataSource.removeRcsThread(threadModel);

    if (selectedThreads != null) {
      if (selectedThreads.contains(threadModel)) {
        selectedThreads.remove(threadModel);
      }
    }

    adapterView.updateAdapterView();
    threadUseCase.removeThread(threadModel.getThreadId());

    if (!archivedMode) {
      messagesUseCase.persistThreadOrder(dataSource.getMessages(false));
    }

    view.forceReloadBlur(false);
  }

  /**
   * Called once per provider after addProvider; a null bean only stores the tile, with purge true.
   */
  public void processTile(TileModel tileModel, DataListBean<TileModel> dataListBean) {
    if (dataListBean == null && tileModel != null) {
      adsUseCase.insertTile(tileModel, true);
      return;
    }

    if (tileModel != null) {
      // A non-null tile is announced and put at the front of the results.
      EventBus.getDefault().post(new BusEvent<>(tileModel, BusEvent.EventType.PROCESS_SCRAPPED_MC));

      if (dataListBean.getResults() != null) {
        dataListBean.getResults().add(0, tileModel);
      }
    }

    // Counts down even for a null tile, so a provider that produced nothing still counts as
    // processed.
    dataListBean.setUnprocessedCount(dataListBean.getUnprocessedCount() - 1);
    // Finishes at 0 unless a referenced load is still pending; in that case loadReferencedTiles
    // finishes the bean when it ends.
    if (dataListBean.getUnprocessedCount() == 0 &&
        (dataListBean.getReference() == null || dataListBean.getReference().isEmpty()
            || !dataListBean.hasPendingTiles)) {
      finishTiles(dataListBean, true);

      EventBus.getDefault().post(new BusEvent<>(tileModel, BusEvent.EventType.REFERENCED_MC_ON_NEXT));
      EventBus.getDefault().post(new BusEvent<>(tileModel, BusEvent.EventType.MC_ON_COMPLETE));
    }
  }

  public void openUri(Uri uri, boolean local) {
    if (view != null && uri != null) {
      String utm = adsUseCase.getAdLocale();
      view.openUri(utm, uri, false, true, local);
    }
  }

  /**
   * Stores each tile and, without a view, only closes the load; purgeResults is passed to
   * insertTile.
   */
  private void finishTiles(DataListBean<TileModel> tiles, boolean purgeResults) {
    if (view == null) {
      if (tiles != null) {
        tilesUseCase.finishLoading(tiles);
      }

      return;
    }

    for (int i = 0; i < tiles.getResults().size(); i++) {
      TileModel tileModel = tiles.getResults().get(i);
      if (tileModel != null) {
        adsUseCase.insertTile(tileModel, purgeResults);
        // A flight-ticket tile with a link, an unprocessed price and a destination code gets a
        // provider request under a fixed provider name.
        if ("flightTickets".equals(tileModel.getSource()) &&
            (tileModel.getLink() != null) &&
            !tileModel.isPriceProcessed &&
            tileModel.getDestinationAirportCode() != null &&
            !tileModel.getDestinationAirportCode().isEmpty()) {
          String link = tileModel.getLink();
          JsonObject tileProvider = new JsonObject();
          tileProvider.addProperty("provider", "biggerpan_flight");

          String keyWords = "";
          if (tileModel.getSourceAirportCode() != null && !tileModel.getSourceAirportCode().isEmpty()) {
            keyWords = keyWords + tileModel.getSourceAirportCode();
          }

          // Keywords are joined with "+", e.g. codes "AAA" and "BBB" with dates "X" and "Y" give
          // "AAA+BBB+X+Y"; without a source code the result starts with "+BBB".
          keyWords = keyWords + "+" + tileModel.getDestinationAirportCode();

          if (tileModel.getFromDate() != null && !tileModel.getFromDate().isEmpty()) {
            keyWords = keyWords + "+" + tileModel.getFromDate();

            // The return date is added only after a departure date.
            if (tileModel.getToDate() != null && !tileModel.getToDate().isEmpty()) {
              keyWords = keyWords + "+" + tileModel.getToDate();
            }
          }

          tileProvider.addProperty("keywords", keyWords);

          if (view != null) {
            view.addTileProvider(tileModel, tileProvider);
          }
        }
      }
    }

    // Clear providers before finishing
    tiles.setProviders(null);
    // Both provider lists are emptied so a later pass over the same bean sends no provider again.
    tiles.setUberProviders(null);
    tilesUseCase.finishLoading(tiles);
  }

  /**
   * The prefix is handed to the view as the first openUri argument, and justCopy is forwarded.
   */
  public void openLink(String prefix, String value, boolean justCopy) {
    if (view != null) {
      view.openUri(prefix, Uri.parse(value), justCopy, false, false);
    }
  }

  /**
   * position indexes the shown list, so it must be below its size.
   */
  public void bindThreadItem(ThreadItemView itemView, int position) {
    ThreadModel threadModel = dataSource.getMessages(archivedMode).get(position);
    if (threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
      threadModel.setAddress("Messages");
    }

    int font = getFontColor();
    itemView.setTime(dataSource.getTime(threadModel), font);
    itemView.setTitle(threadModel.getTitle(), font);
    itemView.setSnippet(dataSource.getLastMessage(threadModel, false), font);

    boolean pinned = threadModel.isPinned();

    // A failed last message shows the failed marker unless the thread is pinned; pinned threads
    // show it through showPinned below instead.
    if (threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.FAILED) {
      if (!pinned) {
        itemView.showFailedStatus();
      }
    } else if (threadModel.isLastMessageByMe() && threadModel.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID) {
      if (threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.SENT) {
        itemView.showSentStatus();
      } else if (threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.DELIVERED) {
        itemView.showDeliveredStatus();
      } else if (threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.READ) {
        itemView.showReadStatus();
      } else if (threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.SCHEDULED) {
        itemView.showScheduledStatus();
      }

      if (threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID && threadModel.getUnreadCount() > 0) {
        String unreadCount = "" + threadModel.getUnreadCount();
        // Counts above 10 read "10+", e.g. 11 shows "10+" and 10 shows "10".
        itemView.setUnreadCount(threadModel.getUnreadCount() > 10 ? "10+" : unreadCount, font);
      }

      if (pinned) {
        itemView.showPinned(false);
      }
    } else if (threadModel.getUnreadCount() > 0) {
      String unreadCount = "" + threadModel.getUnreadCount();
      itemView.setUnreadCount(threadModel.getUnreadCount() > 10 ? "10+" : unreadCount, font);

      if (pinned) {
        itemView.showPinned(false);
      }
    } else {
      itemView.hideUnreadCount();
    }

    // Called after the status branches, passing whether the last message failed, so a pinned row
    // always ends with this pin state.
    if (pinned) {
      itemView.showPinned(threadModel.getLastMessageStatus() == com.stfalcon.chatkit.commons.e.b_2.b_3.FAILED);
    }

    // Selected rows show the selection mark in place of an avatar.
    if (!threadModel.isSelected()) {
      if (threadModel.getContacts() != null) {
        // Single-contact avatar: thread contact URI first, then a URI built from the contact id,
        // then a bare color when the first letter is empty, otherwise letters.
        if (threadModel.getContacts().size() == 1) {
          String senderFirstLetter = threadModel.getSenderFirstLetter();
          ContactModel contact = threadModel.getContacts().get(0);

          if (threadModel.getContactUri() != null) {
            itemView.setAvatarImageFromUri(new String[]{threadModel.getContactUri()});
          } else if (threadModel.getContactId() != null) {
            Uri uri = MessageUtils.getContactUri(threadModel.getContactId());
            itemView.setAvatarImages(new String[]{uri != null ? uri.toString() : null},
                new String[]{senderFirstLetter}, new int[]{contact.getColorResId(position)});
          } else if (senderFirstLetter.isEmpty()) {
            itemView.setAvatarColor(contact.getColorResId(position));
          } else {
            itemView.setAvatarLetters(new String[]{senderFirstLetter}, threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID,
                new int[]{contact.getColorResId(position)});
          }
        } else if (threadModel.getContacts().size() > 0) {
          // Group avatars take one color per contact and store it back on each contact with
          // setColorResId.
          int[] colorIndices = ContactModel.getColorIndices(threadModel.getContacts().get(0),
              threadModel.getContacts().size(), position);
          String[] letters = new String[threadModel.getContacts().size()];
          String[] uris = new String[threadModel.getContacts().size()];

          for (int i = 0; i < threadModel.getContacts().size(); i++) {
            ContactModel contact = threadModel.getContacts().get(i);
            String senderFirstLetter = contact.getSenderFirstLetter();

            // Letters made only of "+" leave the slot null.
            if (senderFirstLetter != null && !senderFirstLetter.replace("+", "").isEmpty()) {
              letters[i] = senderFirstLetter;
            }

            if (contact.getContactUri() != null && !contact.getContactUri().isEmpty()) {
              uris[i] = contact.getContactUri();
            } else if (contact.getId() != null) {
              Uri uri = MessageUtils.getContactUri(contact.getId());
              if (uri != null) {
                uris[i] = uri.toString();
              }
            }

            contact.setColorResId(colorIndices[i]);
          }

          itemView.setAvatarImages(uris, letters, colorIndices);
        } else {
          itemView.setAvatarLetters(new String[]{threadModel.getSenderFirstLetter()},
              threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{threadModel.getColorIndex(position)});
        }
      } else {
        itemView.setAvatarLetters(new String[]{threadModel.getSenderFirstLetter()},
            threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{threadModel.getColorIndex(position)});
      }
    } else {
      itemView.showSelected();
    }
  }

  /**
   * Binds a search result row; when dataSource gives a time, contacts, contact id and URI are
   * copied from the listed thread equal to it, so the row shows the same avatar as the list.
   */
  public void bindSearchItem(SearchItemView itemView, ThreadModel threadModel, String query) {
    String time = dataSource.getTime(threadModel);

    if (!time.isEmpty()) {
      int position = dataSource.getMessages(archivedMode).indexOf(threadModel);
      int otherPosition = dataSource.getMessages(!archivedMode).indexOf(threadModel);

      if (position > -1) {
        ThreadModel listedThread = dataSource.getMessages(archivedMode).get(position);
        // Contacts are copied only from a different object, since clearing a list and adding
        // itself back would lose it.
        if (listedThread != threadModel) {
          threadModel.getContacts().clear();
          threadModel.getContacts().addAll(listedThread.getContacts());
        }
        threadModel.setContactId(listedThread.getContactId());
        threadModel.setContactUri(listedThread.getContactUri());
      } else if (otherPosition > -1) {
        ThreadModel listedThread = dataSource.getMessages(!archivedMode).get(otherPosition);
        if (listedThread != threadModel) {
          threadModel.getContacts().clear();
          threadModel.getContacts().addAll(listedThread.getContacts());
        }
        threadModel.setContactId(listedThread.getContactId());
        threadModel.setContactUri(listedThread.getContactUri());
      }
    }

    String title = threadModel.getTitle();
    String snippet = threadModel.getSnippet();

    // Start the snippet shortly before the first match of the query
    if (query != null && !query.trim().isEmpty() && query.length() > 1 && snippet != null) {
      int matchIndex = snippet.toLowerCase().indexOf(query.toLowerCase());
      // A match past index 10 keeps 10 characters before it, e.g. a match at 25 gives "..." plus
      // the text from 15; matches at 10 or earlier leave the snippet whole.
      if (matchIndex > 10) {
        snippet = "..." + snippet.substring(matchIndex - 10);
      }
    }

    int font = getFontColor();
    itemView.setTime(time, font);
    itemView.setTitle(title, font);
    itemView.setSnippet(snippet, font);

    if (threadModel.getContacts() != null) {
      if (threadModel.getContacts().size() == 1) {
        String senderFirstLetter = threadModel.getSenderFirstLetter();
        ContactModel contact = threadModel.getContacts().get(0);

        if (threadModel.getContactUri() != null) {
          itemView.setAvatarImageFromUri(new String[]{threadModel.getContactUri()});
        } else if (threadModel.getContactId() != null) {
          Uri uri = MessageUtils.getContactUri(threadModel.getContactId());
          // Search rows pass -1 to the color lookups because they have no list position.
          itemView.setAvatarImages(new String[]{uri != null ? uri.toString() : null},
              new String[]{senderFirstLetter}, new int[]{contact.getColorResId(-1)});
        } else if (senderFirstLetter.isEmpty()) {
          itemView.setAvatarColor(contact.getColorResId(-1));
        } else {
          itemView.setAvatarLetters(new String[]{senderFirstLetter}, threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID,
              new int[]{contact.getColorResId(-1)});
        }
      } else if (threadModel.getContacts().size() > 0) {
        int[] colors = new int[threadModel.getContacts().size()];
        String[] letters = new String[threadModel.getContacts().size()];
        String[] uris = new String[threadModel.getContacts().size()];

        for (int i = 0; i < threadModel.getContacts().size(); i++) {
          ContactModel contact = threadModel.getContacts().get(i);
          String senderFirstLetter = contact.getSenderFirstLetter();

          if (senderFirstLetter != null && !senderFirstLetter.replace("+", "").isEmpty()) {
            letters[i] = senderFirstLetter;
          }

          if (contact.getContactUri() != null && !contact.getContactUri().isEmpty()) {
            uris[i] = contact.getContactUri();
          } else if (contact.getId() != null) {
            Uri uri = MessageUtils.getContactUri(contact.getId());
            if (uri != null) {
              uris[i] = uri.toString();
            }
          }

          colors[i] = contact.getColorResId(-1);
        }

        itemView.setAvatarImages(uris, letters, colors);
      } else {
        itemView.setAvatarLetters(new String[]{threadModel.getSenderFirstLetter()},
            threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{threadModel.getColorIndex(-1)});
      }
    } else {
      itemView.setAvatarLetters(new String[]{threadModel.getSenderFirstLetter()},
          threadModel.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{threadModel.getColorIndex(-1)});
    }
  }

  public void onThreadsReloaded() {
    if (view != null) {
      view.onThreadsReloaded();
    }
  }

  /**
   * Fetches or creates the thread for an address and opens it; a ContactConflictException hands
   * the conflicting names and ids to the view.
   */
  public void openThreadByAddress(String address) {
    Observer<ThreadModel> observer = new Observer<ThreadModel>() {
      @Override
      public void onSubscribe(Disposable disposable) {

      }

      @Override
      public void onNext(ThreadModel threadModel) {
        if (threadModel != null) {
          openThreadModel(threadModel, true);
        }
      }

      @Override
      public void onError(Throwable e) {

        if (e instanceof ContactConflictException) {
          String[] names = ((ContactConflictException) e).getNames();
          String[] ids = ((ContactConflictException) e).getIds();

          if (view != null) {
            view.showContactConflict(names, ids);
          }
        }
      }

      @Override
      public void onComplete() {

      }
    };


    threadUseCase.prepare(observer, ChatActionUseCase.ChatAction.GET_THREAD, null, null, address);
  }

  /**
   * Only in archived mode: each selected thread is unarchived through the use case and added to
   * the inbox if absent, then removed from the archived list.
   */
  public void unarchiveSelected() {
    if (!archivedMode) {
      return;
    }

    if (selectedThreads != null) {
      for (ThreadModel threadModel : selectedThreads) {
        messagesUseCase.unarchiveThread(threadModel.getThreadId() + "");
        if (dataSource.getMessages(false).indexOf(threadModel) == -1) {
          dataSource.getMessages(false).add(threadModel);
        }
      }

      dataSource.getMessages(true).removeAll(selectedThreads);
      adapterView.updateAdapterView();

      // Posted with a null payload, so this presenter's own handler refreshes only when the inbox
      // is shown, which is not the case here.
      EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.UNARCHIVED));
      view.setEmptyState(dataSource.getMessages(archivedMode).size() == 0);
    }
  }

  /**
   * Results arrive through threadObserver, which adds each match to the view.
   */
  public void loadThreadsByQuery(String query) {
    messagesUseCase.searchThreads(query, threadObserver);
  }

  /**
   * Cancels an unpack still running, then keeps the new subscription and disposes it when the
   * unpack ends.
   */
  public void unpackStickers() {
    if (stickersSubscription != null) {
      if (!stickersSubscription.isDisposed()) {
        stickersSubscription.dispose();
      }
    }

    messagesUseCase.subscribeStickers(MessengerUseCase.MessengerAction.UNPACK_STICKERS, new Observer<Boolean>() {

      @Override
      public void onSubscribe(Disposable disposable) {
        stickersSubscription = disposable;
      }

      @Override
      public void onNext(Boolean t) {
        t.booleanValue();
      }

      @Override
      public void onError(Throwable e) {
        if (stickersSubscription != null) {
          if (!stickersSubscription.isDisposed()) {
            stickersSubscription.dispose();
          }
        }
      }

      @Override
      public void onComplete() {
        if (stickersSubscription != null) {
          if (!stickersSubscription.isDisposed()) {
            stickersSubscription.dispose();
          }
        }
      }
    });
  }

  public void loadThreadsByPhone(String query) {
    messagesUseCase.searchThreadsByPhone(query, threadObserver);
  }

  /**
   * Undoes pinSelectedThreads: each id goes to revertId and the thread is unpinned; the selection
   * itself stays.
   */
  public void clearSelectedThreads() {
    if (selectedThreads != null && selectedThreads.size() > 0) {
      for (ThreadModel threadModel : selectedThreads) {
        if (threadModel != null) {
          messagesUseCase.revertId(threadModel.getThreadId());
          threadModel.setPinned(false);
        }
      }

      refreshThreads();
    }
  }

  public void notifyListUpdate(ThreadListUpdate update) {
    if (view != null) {
      view.applyUpdate(update);
    }
  }

  public void openUrl(String url) {
    if (view != null) {
      view.openUri(null, Uri.parse(url), true, false, false);
    }
  }

  @Override
  public void hideMenuPopUp() {
    if (view != null) {
      view.hideMenuPopUp();
    }
  }

  /**
   * Clears the thread's unread count, opens it with search id -1, and redraws its row; any
   * exception, such as a position outside the list, is ignored.
   */
  public void openThread(int position) {
    try {
      ThreadModel currentModel = dataSource
          .getMessages(archivedMode).get(position);
      currentModel.resetUnreadCounter();
      view.openThread(currentModel.getThreadId(), -1, archivedMode, false, false, null, false, false);
      adapterView.notifyItemChanged(position);
    } catch (Exception e) {

    }
  }

  public void checkRestricted() {
    messagesUseCase.checkUnread(aBoolean -> {
      if (aBoolean) {
        view.showRestricted();
      }
    });
  }

  /**
   * When a sync is running it is cancelled and the view asks to restart.
   */
  public void restartIfNeeded() {
    if (messagesUseCase.isSyncing()) {
      messagesUseCase.cancelSync();
      view.showRestartPrompt();
    }
  }

  public void checkDefaultSms() {
    messagesUseCase.checkDefaultSmsHandler(aBoolean -> {
      if (aBoolean) {
        if (view != null) {
          view.showSpamWarning();
        }
      }
    });
  }

  /**
   * Without an adapter, e.g. after unsubscribe, nothing is done.
   */
  private void refreshThreads() {
    if (adapterView == null) {
      return;
    }

    // With force false the read-receipt check redraws no rows; the full redraw follows the sort.
    refreshAdapter(false);

    // Order all items before publishing
    Collections.sort(dataSource.getMessages(archivedMode), new ThreadModel.ThreadComparator());

    adapterView.updateAdapterView();
    view.onListChanged();

    // Only the inbox order is saved.
    if (!archivedMode) {
      messagesUseCase.persistThreadOrder(dataSource.getMessages(archivedMode));
    }

    view.forceReloadBlur(false);
  }

  /**
   * Each incoming message becomes a one-message request with no phone and no reload, so a burst
   * collapses into the last message's request, e.g. 3 messages within 500 ms load tiles once, for
   * the third.
   */
  private void subscribeToMessages() {
    Observer<MessageModel> observer = new Observer<MessageModel>() {

      @Override
      public void onSubscribe(Disposable disposable) {
        disposables.add(disposable);
      }

      @Override
      public void onNext(MessageModel messageModel) {
        ArrayList<MessageModel> messages = new ArrayList<>();
        messages.add(messageModel);
        requestMessages(messages, null, false, false);
      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {

      }
    };

    tilesUseCase.subscribeMessages(observer);
  }

  /**
   * Finds the thread in either list and opens the listed id with the list it belongs to; an
   * unknown thread is marked new, appended to the inbox and opened as not archived.
   */
  public void openThreadModel(ThreadModel threadModel, boolean runnable) {
    int localPosition = dataSource.getMessages(archivedMode).indexOf(threadModel);
    int archivedPosition = dataSource.getMessages(!archivedMode).indexOf(threadModel);

    // Nothing happens unless a view, the use case and the adapter are all present.
    if (view != null
        && messagesUseCase != null
        && adapterView != null) {
      long threadId = threadModel.getThreadId();
      boolean archived = false;

      if (localPosition > -1) {
        threadId = dataSource.getMessages(archivedMode).get(localPosition).getThreadId();
        archived = archivedMode;
      } else if (archivedPosition > -1) {
        threadId = dataSource.getMessages(!archivedMode).get(archivedPosition).getThreadId();
        archived = !archivedMode;
      } else {
        threadModel.setNew(true);
        dataSource.getMessages(false).add(threadModel);
      }

      threadModel.resetUnreadCounter();

      adapterView.updateAdapterView();
      view.openThread(threadId, threadModel.getSearchId(), archived,
          false, runnable, null, false, false);
    }
  }

  /**
   * A thread id of -1 is ignored; a listed thread is replaced by its listed instance, and an
   * unlisted one counts as archived when its id is in archivedThreadIds.
   */
  public void openThreadWithMessage(ThreadModel threadModel,
                                    MessageModel messageModel,
                                    boolean insert,
                                    boolean sendNotification) {
    if (threadModel.getThreadId() == -1) {
      return;
    }

    int position = dataSource.getMessages(archivedMode).indexOf(threadModel);
    boolean archived = false;
    if (position > -1) {
      threadModel = dataSource.getMessages(archivedMode).get(position);
      archived = archivedMode;
    } else {
      position = dataSource.getMessages(!archivedMode).indexOf(threadModel);
      if (position > -1) {
        threadModel = dataSource.getMessages(!archivedMode).get(position);
        archived = !archivedMode;
      }
    }

    if (archivedThreadIds != null && position == -1) {
      archived = archivedThreadIds.contains("" + threadModel.getThreadId());
    }

    view.openThread(threadModel.getThreadId(), -1, archived, false, false, messageModel, insert, sendNotification);
  }

  public void onDestroy() {

  }

  public void runOnUiThread(Runnable action) {
    if (view != null) {
      view.runOnUiThread(action);
    }
  }

  public void setAdHeadline(String headline) {
    // Stored in a static field of AndroidApplication, shared by the whole process.
    AndroidApplication.lastAdHeadline = headline;
  }

  public void onAdInserted() {
    if (view != null) {
      view.onAdInserted();
    }
  }

  public void onAdTouched() {
    if (view != null) {
      view.onAdTouched();
    }
  }
}
