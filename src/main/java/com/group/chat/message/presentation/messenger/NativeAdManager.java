/*
 * Fetches native ads from Facebook, AdMob, Smaato and MoPub, keeps at most one cached ad per
 * network, and hands them to an AdListener to display, using a default ad when no SDK ad is
 * available. loadAds resets the per-cycle ready and failed flags, then starts each network that
 * AdConfig.network selects and whose last fetched ad is over an hour old. Each network's answer,
 * or its skip, calls finishLoad, which completes the cycle once all four have answered or a
 * delayed request forces it. finishLoad then schedules backoff retries, and loadNextAd shows an ad
 * and starts a 250 ms countdown that triggers the next loadAds. Ads arriving before or after a 5
 * second timeout show themselves in Facebook, AdMob, Smaato, MoPub priority, through private show
 * helpers that defer via AdListener.whenReady and do nothing while paused.
 */
package com.group.chat.message.presentation.messenger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.net.ConnectivityManagerCompat;

import com.bumptech.glide.RequestManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.moat.analytics.mobile.sma.NativeDisplayTracker;
import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.nativead.NativeAd;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Also serves as the Smaato AdListenerInterface, so received Smaato banners arrive in onReceiveAd.
 * Fields are unsynchronised; Handler posts and the countdown deliver on the main looper, while the
 * periodic refresh tick runs on a new RxJava thread.
 */
public class NativeAdManager implements AdListenerInterface {
    /**
     * Read each time a request is built: false adds the "npa" extra to AdMob requests and revokes
     * MoPub consent, true grants MoPub consent.
     */
    public static boolean personalizedAds = false;
    /**
     * When true, setMainLayout starts a Smaato load as soon as a layout is supplied.
     */
    public static boolean smaatoEnabled = false;
    /**
     * Wall-clock millis of the last successful fetch per network. loadAds refetches a network only
     * when more than 3600000 ms have passed, and each show helper zeroes its network's time so a
     * displayed ad is replaced on the next cycle.
     */
    long lastFanLoadTime;
    long lastAdmobLoadTime;
    long lastMopubLoadTime;
    long lastSmaatoLoadTime;
    /**
     * Delay in ms before retryRunnable runs on the later-step backoff path of finishLoad: 1000
     * while stepping up, otherwise 10000, or 300000 when the listener reports isFallbackNeeded.
     */
    public int loadDelay = 1000;
    /**
     * Set by timeoutRunnable when 5 s pass with nothing shown; lets AdMob, Smaato and MoPub show
     * their ad the moment it arrives instead of waiting for higher-priority networks to fail.
     */
    boolean loadTimedOut;
    /**
     * Per-cycle failure flags, cleared by loadAds; a network that loadAds skips counts as failed.
     */
    boolean fanFailed;
    boolean admobFailed;
    boolean mopubFailed;
    boolean smaatoFailed;
    Runnable refreshRunnable;
    private Context appContext;
    private RequestManager imageLoader;
    /**
     * Network of the ad last shown; canShowAd and showReadyAd compare cached ads against it.
     */
    private AdConfig.AdNetwork currentNetwork = AdConfig.AdNetwork.SMAATO;
    private NativeAd smaatoNativeAd;
    private BannerNativeAd smaatoBannerAd;
    /**
     * Both start disposed, so the isDisposed checks treat them as not running before first use.
     */
    private Disposable countdownDisposable = Disposables.disposed();
    private Disposable periodicRefresh = Disposables.disposed();
    /**
     * Milliseconds the last completed cycle took, subtracted from AdConfig.countdownMillis when
     * scheduling the next load; 5000 until the first cycle completes.
     */
    private long lastLoadDuration = 5000;
    private AdListener adListener;
    private RelativeLayout mainLayout;
    private NativeBannerAd fanAd;
    /**
     * Posted one hour after loadNextAd shows an ad; starts a single-retry load unless one is
     * already in progress. loadAds removes it.
     */
    private Runnable fallbackRunnable = () -> {
        if (!this.requestInProgress) {
            loadAds(false, 1);
        }
    };
    /**
     * Category of the last onCategoryChanged call; cleared when loadNextAd takes its
     * show-next-available path, so the same category can trigger again.
     */
    private String lastCategoryId = null;
    private boolean adDisplayed = false;

    /**
     * Keeps only the application context, so no Activity is held. The Glide RequestManager is
     * built on the AsyncTask background thread and assigned in onPostExecute on the main thread,
     * so imageLoader is null for a short time and onReceiveAd must check it.
     */
    public NativeAdManager(Context context) {
        this.appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, RequestManager>() {
            @Override
            protected RequestManager doInBackground(Void... voids) {
                return ChatGlide.with(appContext);
            }

            @Override
            protected void onPostExecute(RequestManager glideRequests) {
                super.onPostExecute(glideRequests);
                imageLoader = glideRequests;
            }
        }.execute();
        // The periodic refresh starts here; onDestroy is what stops it.
        startPeriodicRefresh();
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Same pattern as the other three show helpers: clear loadTimedOut, then defer through
     * whenReady. The flags change only inside the callback, so adShown stays false until the
     * listener runs it, and nothing changes if the manager is paused by then.
     */
    private void showFanAd() {
        loadTimedOut = false;
        if (adListener == null) {
            return;
        }
        adListener.whenReady(() -> {
            if (paused) {
                return;
            }
            // Zeroing the load time makes the next loadAds refetch Facebook at once instead of
            // waiting an hour.
            lastFanLoadTime = 0;
            pendingRefresh = false;
            currentNetwork = AdConfig.AdNetwork.FBAD;
            adListener.showFanAd(fanAd);
            adDisplayed = true;
            adShown = true;
            fanShowing = true;
            // Re-armed so a later cycle with nothing cached may show the default ad again.
            fallbackAllowed = true;
        });
    }

    private void showAdmobAd() {
        loadTimedOut = false;
        if (adListener == null) {
            return;
        }
        adListener.whenReady(() -> {
            if (paused) {
                return;
            }
            lastAdmobLoadTime = 0;
            pendingRefresh = false;
            currentNetwork = AdConfig.AdNetwork.ADMOB;
            adListener.showAdmobAd(admobAd);
            adDisplayed = true;
            adShown = true;
            admobShowing = true;
            fallbackAllowed = true;
        });
    }

    private void showSmaatoAd() {
        loadTimedOut = false;
        if (adListener == null) {
            return;
        }
        adListener.whenReady(() -> {
            if (paused) {
                return;
            }
            lastSmaatoLoadTime = 0;
            pendingRefresh = false;
            currentNetwork = AdConfig.AdNetwork.SMAATO;
            adListener.showSmaatoAd(smaatoBannerAd);
            adDisplayed = true;
            adShown = true;
            smaatoShowing = true;
            fallbackAllowed = true;
        });
    }

    private void showMopubAd() {
        loadTimedOut = false;
        if (adListener == null) {
            return;
        }
        adListener.whenReady(() -> {
            if (paused) {
                return;
            }
            lastMopubLoadTime = 0;
            pendingRefresh = false;
            currentNetwork = AdConfig.AdNetwork.MOPUB;
            adListener.showMopubAd(mopubAd, mopubViewBinder);
            adDisplayed = true;
            adShown = true;
            mopubShowing = true;
            fallbackAllowed = true;
        });
    }

    /**
     * Lazily recreates the main-looper Handler, because onDestroy sets mainHandler to null.
     */
    private Handler getHandler() {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private Handler mainHandler;
    /**
     * Step within a run of fast retries; 1 means no run is active, and pendingRetries caps it.
     */
    private int backoffStep = 1;
    /**
     * Consecutive offline results in finishLoad; retries stop at 5 until retryAfterFailures resets
     * it.
     */
    private int failCount = 0;

    private boolean adShown;
    /**
     * True when the default ad may be shown; cleared each time it is shown and set again after an
     * SDK ad is shown or a cycle ends with nothing cached.
     */
    private boolean fallbackAllowed;
    private boolean pendingRefresh;
    /**
     * Set by suppressRefresh; the next loadNextAd consumes it, and while it is set the countdown
     * never starts a load.
     */
    private boolean refreshCancelled;

    /**
     * Milliseconds left on the countdown, lowered by 250 on each tick.
     */
    private long remainingDelay;
    private boolean adsEnabled = true;
    /**
     * Set by onCategoryChanged; passed once to showDefaultAd as its delayedFetch argument, then
     * cleared.
     */
    private boolean fallbackRequested;
    /**
     * Retry budget of the latest loadAds; retryRunnable reads it when it runs, not when it is
     * posted.
     */
    private int pendingRetries;

    /**
     * True when the default ad is allowed and the listener accepts SDK ads, or when any cached ad
     * is unshown. Otherwise only the first cached ad in Facebook, AdMob, Smaato, MoPub order is
     * checked, and it counts only if it belongs to a network other than the one last shown.
     * Example: only admobAd cached with currentNetwork ADMOB gives false.
     */
    private boolean canShowAd() {
        if ((fallbackAllowed) && adListener != null &&
                adListener.canShowSdkAd(true)
        ) {
            return true;
        } else if (hasUnshownAd()) {
            return true;
        } else if (fanAd != null) {
            return (currentNetwork == AdConfig.AdNetwork.FBAD) ? false : true;
        } else if (admobAd != null) {
            return (currentNetwork == AdConfig.AdNetwork.ADMOB) ? false : true;
        } else if (smaatoBannerAd != null) {
            return (currentNetwork == AdConfig.AdNetwork.SMAATO) ? false : true;
        } else if (mopubAd != null) {
            return (currentNetwork == AdConfig.AdNetwork.MOPUB) ? false : true;
        }

        return false;
    }

    /**
     * True when any cached ad has not yet been handed to the listener; each showing flag is set by
     * its show helper and cleared when a new ad of that network loads.
     */
    private boolean hasUnshownAd() {
        if (fanAd != null && !fanShowing) {
            return true;
        } else if (admobAd != null && !admobShowing) {
            return true;
        } else if (smaatoBannerAd != null && !smaatoShowing) {
            return true;
        } else if (mopubAd != null && !mopubShowing) {
            return true;
        }

        return false;
    }

    private MoPubNative.MoPubNativeNetworkListener mopubListener;
    /**
     * Smaato errors from asyncLoadNativeType mark Smaato answered and failed; a received ad is
     * handled by onReceiveAd, the AdListenerInterface callback registered in loadSmaatoAd.
     */
    private NativeAd.NativeAdTypeListener smaatoNativeListener = new NativeAd.NativeAdTypeListener() {
        @Override
        public void onError(ErrorCode errorCode, String s) {
            smaatoFailed = true;
            smaatoReady = true;
            finishLoad(false);
        }

        @Override
        public void onAdResponse(ViewGroup viewGroup) {

        }
    };

    private MoPubNative mopubNative;

    /**
     * Creates the MoPub listener once; later calls reuse it.
     */
    private void initMopubListener() {
        if (mopubListener != null) {
            return;
        }
        mopubListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(final NativeErrorCode errorCode) {
                // A failure still marks MoPub ready, so finishLoad can complete the cycle.
                mopubFailed = true;
                mopubReady = true;
                finishLoad(false);

                Log.d("NATIVE_ADS", "MoPub: Native ad failed to load with error: " + errorCode.toString());
            }

            @Override
            public void onNativeLoad(final com.mopub.nativeads.NativeAd ad) {
                mopubFailed = false;

                Log.d("NATIVE_ADS", "MoPub: Native ad has loaded.");
                // Clicking the MoPub ad on display drops it and starts a single-retry load unless
                // one is already running.
                ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(final View view) {
                        Log.d("NATIVE_ADS", "MoPub: On impression");
                    }

                    @Override
                    public void onClick(final View view) {
                        Log.d("NATIVE_ADS", "MoPub: On click");

                        if (adListener != null) {
                            adListener.onNativeAdClicked();
                        }

                        if (mopubShowing) {
                            mopubAd = null;
                            if (!requestInProgress) {
                                loadAds(false, 1);
                            }
                        }
                    }
                });

                // The ad is stored before finishLoad so hasUnshownAd sees it when the cycle
                // completes.
                lastMopubLoadTime = System.currentTimeMillis();
                mopubAd = ad;
                mopubShowing = false;
                mopubReady = true;
                finishLoad(false);
                // MoPub has the lowest priority: it shows itself only after the timeout or when
                // the other three networks have all failed this cycle.
                if (adListener != null && !adShown) {
                    if (loadTimedOut || (admobFailed && fanFailed && smaatoFailed)) {
                        showMopubAd();
                    }
                }
            }
        };
    }

    private ConnectivityManager connectivityManager;
    private long requestStartTime;
    private boolean requestInProgress;
    /**
     * Runs 5 s after loadAds. If nothing is shown, it picks the first cached ad in Facebook,
     * AdMob, Smaato, MoPub order. Because adShown is set only inside the whenReady callback,
     * loadTimedOut is set here unless that callback already ran; once it is set, later arrivals
     * show themselves directly.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adListener != null && !adShown) {
                if (fanAd != null) {
                    showFanAd();
                } else if (admobAd != null) {
                    showAdmobAd();
                } else if (smaatoBannerAd != null) {
                    showSmaatoAd();
                } else if (mopubAd != null) {
                    showMopubAd();
                }
            }

            if (!adShown) {
                loadTimedOut = true;
            }
        }
    };

    /**
     * Returns false only when the active network is metered and background data is restricted for
     * this app; any exception leaves the result true.
     */
    private boolean isConnectionSuitable() {
        boolean suitable = true;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (connectivityManager.isActiveNetworkMetered()) {
                int restrictStatus = ConnectivityManagerCompat.getRestrictBackgroundStatus(connectivityManager);
                if (restrictStatus == ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    suitable = false;
                }
            }
        } catch (Exception e) {
        }
        return suitable;
    }

    /**
     * With ads disabled, Facebook is marked answered and failed so the cycle can still complete.
     */
    private void loadFanAd() {
        if (!adsEnabled) {
            fanFailed = true;
            fanReady = true;
            finishLoad(false);
            return;
        }

        // The ad unit id comes from a string resource; app variant 1 uses its own id, as in the
        // other loaders.
        int nativeAdId = R.string.facebook_native_ad_id;
        try {
            if (MessageUtils.getAppVariant() == 1) {
                nativeAdId = R.string.b_facebook_native_ad_id;
            }
            NativeBannerAd nativeBannerAd = new NativeBannerAd(appContext, appContext.getString(nativeAdId));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        // Ad error callback
                        Log.d("NATIVE_ADS", "FAN ad error: " + adError.getErrorMessage());
                    } catch (Exception e) {
                    }

                    fanReady = true;
                    fanFailed = true;
                    finishLoad(false);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A callback for any other ad object is treated as a failure, so it cannot
                    // replace the cached ad.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        Log.d("NATIVE_ADS", "FAN ad error: ad is empty");
                        fanReady = true;
                        fanFailed = true;
                        finishLoad(false);
                        return;
                    }

                    Log.d("NATIVE_ADS", "FAN ad loaded");

                    fanAd = nativeBannerAd;
                    lastFanLoadTime = System.currentTimeMillis();

                    fanShowing = false;
                    fanReady = true;
                    // Facebook has top priority: its ad is shown as soon as it loads if nothing is
                    // shown yet.
                    finishLoad(false);
                    // Ad is loaded and ready to be displayed
                    if (adListener != null && !adShown) {
                        showFanAd();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    if (fanShowing) {
                        // Clicking the ad on display suppresses the countdown refresh, drops the
                        // ad and requests a replacement unless a request is already running.
                        suppressRefresh();
                        fanAd = null;
                        if (!requestInProgress) {
                            loadAds(false, 1);
                        }
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }
            });

            nativeBannerAd.loadAd();
        } catch (Throwable e) {
            // Any throwable, including one from the SDK constructor, counts as a failed answer.
            fanReady = true;
            fanFailed = true;
            finishLoad(false);
        }

    }

    private void loadSmaatoAd() {
        // Without a layout, Smaato is marked failed and counted as answered.
        if (mainLayout == null) {
            smaatoFailed = true;
            smaatoReady = true;
            finishLoad(false);
            Log.d("NATIVE_ADS", "Smaato: No ads to serve");
            return;
        }
        try {
            smaatoNativeAd = new NativeAd(appContext);
            smaatoNativeAd.setAdListener(this);
            int adspace = R.string.smaato_native_adspace_id;
            if (MessageUtils.getAppVariant() == 1) {
                adspace = R.string.b_smaato_native_adspace_id;
            }
            // Publisher and adspace ids are parsed from string resources as longs; a malformed
            // value throws NumberFormatException, which the catch below records as a failure.
            long mPublisherID = Long.parseLong(appContext.getString(R.string.smaato_native_publisher_id));
            long mAdspaceID = Long.parseLong(appContext.getString(adspace));

            smaatoNativeAd.getAdSettings().setPublisherId(mPublisherID);
            smaatoNativeAd.getAdSettings().setAdspaceId(mAdspaceID);
            smaatoNativeAd.setTitleTextSize(15);
            smaatoNativeAd.setMainLayout(mainLayout);

            smaatoNativeAd.asyncLoadNativeType(NativeAd.NativeType.APP_WALL, smaatoNativeListener);
        } catch (Throwable e) {
            e.printStackTrace();
            smaatoReady = true;
            smaatoFailed = true;
            finishLoad(false);
            Log.d("NATIVE_ADS", "Smaato failed with Error");
        }
    }

    /**
     * Posted by the retry paths of finishLoad; cancelRetry removes it.
     */
    private Runnable retryRunnable = () -> loadAds(false, pendingRetries);

    private void cancelFallbackRequest() {
        try {
            getHandler().removeCallbacks(fallbackRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the forced-finish and timeout callbacks of the previous cycle; does nothing once
     * onDestroy has cleared mainHandler.
     */
    private void cancelPendingCallbacks() {
        if (mainHandler != null) {
            try {
                if (delayedRequest != null) {
                    mainHandler.removeCallbacks(delayedRequest);
                }
            } catch (Exception e) {
            }
            try {
                if (timeoutRunnable != null) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
            } catch (Exception e) {
            }
        }
    }

    private void cancelRetry() {
        try {
            getHandler().removeCallbacks(retryRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * When run, forces the current cycle to complete even if some networks have not answered.
     * Callbacks that arrive afterwards still cache their ad, but finishLoad returns early because
     * loadFinished is set.
     */
    class DelayedAdRequest implements Runnable {
        public DelayedAdRequest(boolean forceRefresh) {
        }

        @Override
        public void run() {
            finishLoad(true);
        }
    }

    // True when all requests are done and at least one network did not fail
    private boolean anyNetworkFilled() {
        // Only the AdMob, MoPub and Smaato flags are read; Facebook's play no part. Example: all
        // three ready and only MoPub succeeded gives true.
        return (admobReady && mopubReady && smaatoReady) && (!admobFailed || !mopubFailed || !smaatoFailed);
    }

    private boolean fanShowing;

    /**
     * Cached AdMob native ad; null when none is held or after the shown one was clicked.
     */
    private com.google.android.gms.ads.formats.j_2 admobAd;
    private boolean admobShowing;
    private boolean admobReady;

    /**
     * Builds an AdMob request through the builder types below and starts it; every outcome,
     * exceptions included, marks AdMob ready so finishLoad can count it.
     */
    public void loadAdmobAd() {
        if (!adsEnabled) {
            admobFailed = true;
            admobReady = true;
            finishLoad(false);
            return;
        }

        int nativeAdId = R.string.admob_native_ad_id;
        try {
            if (MessageUtils.getAppVariant() == 1) {
                nativeAdId = R.string.b_admob_native_ad_id;
            }
            com.google.android.gms.ads.c_2.a_2 builder = new com.google.android.gms.ads.c_2.a_2(appContext, appContext.getString(nativeAdId));

            // This lambda receives the loaded ad. AdMob shows its ad directly only after the
            // timeout or once Facebook has failed this cycle.
            builder.a((com.google.android.gms.ads.formats.j_2.b_2) nativeAd -> {
                lastAdmobLoadTime = System.currentTimeMillis();
                admobAd = nativeAd;
                admobShowing = false;
                admobReady = true;
                finishLoad(false);
                // Show the ad.
                if (adListener != null && !adShown && (loadTimedOut || fanFailed)) {
                    showAdmobAd();
                }
            });

            // Load failures mark AdMob answered and failed; onAdLoaded only logs, since storing
            // the ad happens in the lambda above.
            builder.a(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    admobFailed = true;
                    admobReady = true;
                    finishLoad(false);
                    Log.d("NATIVE_ADS", "AdMob: There are no ads to serve");
                }

                @Override
                public void onAdLoaded() {
                    // Handle the ad loaded event.
                    Log.d("NATIVE_ADS", "AdMob: Loaded the ad");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (adListener != null) {
                        adListener.onNativeAdClicked();
                    }
                    // A click on the AdMob ad on display drops it and requests a replacement
                    // unless a load is running.
                    if (admobShowing) {
                        admobAd = null;
                        if (!requestInProgress) {
                            loadAds(false, 1);
                        }
                    }
                }
            });
            builder.a(new com.google.android.gms.ads.formats.d_2.a_2()
                    .a());

            // Extras passed through AdMobAdapter: "rdp" is always 1, and "npa" is added only when
            // personalizedAds is false.
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            if (!personalizedAds) {
                extras.putString("npa", "1");
            }

            com.google.android.gms.ads.d_2.a_2 builder2 = new com.google.android.gms.ads.d_2.a_2();

            // Targeting from AdConfig is added only when present: the location, each keyword and
            // the content URL.
            if (AdConfig.location != null) {
                builder2.a(AdConfig.location);
            }
            if (AdConfig.keywords != null && AdConfig.keywords.length > 0) {
                for (String keyword : AdConfig.keywords) {
                    builder2.a(keyword);
                }
            }
            if (AdConfig.contentUrl != null) {
                builder2.c(AdConfig.contentUrl);
            }

            builder2.a(AdMobAdapter.class, extras);
            com.google.android.gms.ads.d_2 request = builder2.a();

            // Builds the loader from builder and starts it with the request.
            builder.a().a(request);
        } catch (Throwable e) {
            admobFailed = true;
            admobReady = true;
            finishLoad(false);

            Log.d("NATIVE_ADS", "AdMob: There are no ads to serve");
        }
    }

    private com.mopub.nativeads.NativeAd mopubAd;
    private boolean mopubShowing;
    private boolean mopubReady;
    private boolean smaatoReady;
    private ViewBinder mopubViewBinder;
    private boolean smaatoShowing;
    private boolean fanReady;

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
        // smaatoReady is set first, so finishLoad counts Smaato whether or not an ad came back.
        smaatoReady = true;
        if (receivedBannerInterface.getNativeAd() != null) {
            lastSmaatoLoadTime = System.currentTimeMillis();
            smaatoShowing = false;
            smaatoBannerAd = receivedBannerInterface.getNativeAd();
            Log.d("NATIVE_ADS", "Smaato: Ad Received");
            finishLoad(false);

            if (smaatoBannerAd != null) {
                smaatoFailed = false;

                // Prefers the icon URL, falling back to the main image URL, and preloads it into
                // Glide at a 40 dp square; skipped while imageLoader is still null.
                String imageUrl = smaatoBannerAd.getDefaultIconImageUrl();
                if (imageUrl == null || imageUrl.isEmpty()) {
                    imageUrl = smaatoBannerAd.getDefaultMainImageUrl();
                }
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    int pxSize = (int) MessageUtils.dpToPx(appContext, 40.0F);
                    if (imageLoader != null) {
                        imageLoader
                                .load(imageUrl)
                                .preload(pxSize, pxSize);
                    }
                }
            }

            // Smaato shows itself only after the timeout or when both AdMob and Facebook have
            // failed; MoPub's state is not considered.
            if (adListener != null && !adShown && smaatoBannerAd != null &&
                    (loadTimedOut || (admobFailed && fanFailed))) {
                showSmaatoAd();
            }

        } else {
            // The log message is built from the error code's response string and the error
            // message, each added only when present.
            smaatoFailed = true;
            finishLoad(false);
            String message = "Smaato failed with Error: ";
            if (receivedBannerInterface != null) {
                if (receivedBannerInterface.getErrorCode() != null) {
                    try {
                        message = "Smaato failed with Error: " + receivedBannerInterface.getErrorCode().getResponseString() + ", ";
                    } catch (Exception e) {
                    }
                }
                if (receivedBannerInterface.getErrorMessage() != null) {
                    message += receivedBannerInterface.getErrorMessage();
                }
            }
            Log.d("NATIVE_ADS", message);
        }
    }

    /**
     * Sets MoPub consent from personalizedAds, creates a MoPubNative bound to the shared listener,
     * registers a static renderer and requests an ad with AdConfig targeting.
     */
    public void loadMopubAd() {
        try {
            initMopubListener();

            int nativeAdId = R.string.mopub_native_ad_id;
            if (MessageUtils.getAppVariant() == 1) {
                nativeAdId = R.string.b_mopub_native_ad_id;
            }
            try {
                if (personalizedAds) {
                    MoPub.getPersonalInformationManager().grantConsent();
                } else {
                    MoPub.getPersonalInformationManager().revokeConsent();
                }
            } catch (Exception e) {
            }
            mopubNative = new MoPubNative(appContext, appContext.getString(nativeAdId), mopubListener);

            // The binder maps the ad's icon, title, body and privacy icon to views in
            // view_ad_common; the same binder is passed to showMopubAd.
            mopubViewBinder = new ViewBinder.Builder(R.layout.view_ad_common)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(R.id.ad_headline)
                    .textId(R.id.ad_body)
                    .privacyInformationIconImageId(R.id.ad_privacy_info)
                    .build();

            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                    mopubViewBinder);

            mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

            RequestParameters.Builder builder = new RequestParameters.Builder();

            if (AdConfig.location != null) {
                builder.location(AdConfig.location);
            }
            // Keywords are joined with commas and no trailing separator: {"a","b","c"} becomes
            // "a,b,c".
            if (AdConfig.keywords != null && AdConfig.keywords.length > 0) {
                StringBuilder keywords = new StringBuilder();
                int i = 0;
                int count = AdConfig.keywords.length;
                for (String keyword : AdConfig.keywords) {
                    keywords.append(keyword);
                    if (i != count - 1) {
                        keywords.append(",");
                    }
                    i++;
                }
                builder.keywords(keywords.toString());
            }

            RequestParameters requestParameters = builder.build();

            // Make call to MoPub to get Native Ads
            mopubNative.makeRequest(requestParameters);
        } catch (Throwable e) {
            mopubFailed = true;
            mopubReady = true;
            finishLoad(false);

            Log.d("NATIVE_ADS", "MoPub: Native ad failed to load with error");
        }
    }

    /**
     * Completes a load cycle once, when all four networks have answered or force is true;
     * loadFinished blocks later calls until loadAds clears it. It records the cycle duration,
     * schedules retries when no unshown ad exists, updates pendingRefresh and fallbackAllowed,
     * then calls loadNextAd to display.
     */
    private void finishLoad(boolean force) {
        if (loadFinished) {
            return;
        }
        if ((admobReady && mopubReady && smaatoReady && fanReady) || force) {
            loadFinished = true;
            requestInProgress = false;
            if (requestStartTime > 0) {
                lastLoadDuration = System.currentTimeMillis() - requestStartTime;
            }
            // sdkFilled is true when the listener reports isFallbackNeeded; it selects the 5
            // minute delays over the 10 second ones.
            boolean sdkFilled = false;
            if (adListener != null && adListener.isFallbackNeeded()) {
                sdkFilled = true;
            }
            if (!hasUnshownAd()) {
                // On a metered, background-restricted connection with sdkFilled, no retry is
                // scheduled at all.
                if (sdkFilled && !isConnectionSuitable()) {
                    cancelRetry();
                } else if (backoffStep == 1) {
                    final boolean sdkFilledFinal = sdkFilled;
                    checkNetworkAsync(isConnected -> {
                        if (isConnected) {
                            MessageUtils.logEvent(appContext, "Ad_Request", new JSONObject());
                            failCount = 0;
                            cancelRetry();
                            // With a budget of 1, wait 300000 ms if sdkFilled, else 10000 ms;
                            // otherwise step up and retry after 1 s. Example: loadAds(false, 3)
                            // with nothing filled retries after 1 s with backoffStep 2.
                            if (pendingRetries == 1) {
                                long fallbackDelay = sdkFilledFinal ? (5 * 60 * 1000) : (10 * 1000);
                                getHandler().postDelayed(retryRunnable, fallbackDelay);
                            } else {
                                backoffStep++;
                                int fastDelay = 1000;
                                getHandler().postDelayed(retryRunnable, fastDelay);
                            }
                        } else {
                            cancelRetry();
                            // Offline: retry every 5 s while failCount is 1 to 4; the fifth
                            // offline result stops retrying until retryAfterFailures.
                            failCount++;
                            if (failCount < 5) {
                                int retryDelay = 5000;
                                getHandler().postDelayed(retryRunnable, retryDelay);
                            }
                        }
                    });
                } else {
                    // Later steps of a run keep 1 s delays while backoffStep is below the budget,
                    // then reset. Continuing the example: step 2 becomes 3 with a 1 s delay; the
                    // next cycle runs with budget 1, resets to step 1 and waits 10 s.
                    MessageUtils.logEvent(appContext, "Ad_Request", new JSONObject());
                    if (backoffStep < pendingRetries) {
                        backoffStep++;
                        int fastDelay = 1000;
                        loadDelay = fastDelay;
                    } else {
                        if (sdkFilled) {
                            backoffStep = 1;
                            loadDelay = (5 * 60 * 1000);
                        } else {
                            backoffStep = 1;
                            loadDelay = (10 * 1000);
                        }
                    }

                    cancelRetry();
                    // Later retries run with a budget of 1, because retryRunnable reads
                    // pendingRetries when it fires.
                    pendingRetries = 1;
                    getHandler().postDelayed(retryRunnable, loadDelay);
                }
            } else {
                // An unshown ad exists, so no retry is scheduled and any backoff run ends.
                MessageUtils.logEvent(appContext, "Ad_Request", new JSONObject());
                if (anyNetworkFilled()) {
                    MessageUtils.logEvent(appContext, "Network_Filled_Ad", new JSONObject());
                }
                backoffStep = 1;
            }

            // pendingRefresh is also true when nothing is cached at all, so refreshAfterDelay can
            // still proceed.
            pendingRefresh = canShowAd() || (fanAd == null && mopubAd == null && admobAd == null && smaatoBannerAd == null);
            // With nothing cached the default ad is re-allowed; otherwise an SDK fill is logged.
            if (fanAd == null && admobAd == null && mopubAd == null && smaatoBannerAd == null) {
                fallbackAllowed = true;
            } else {
                MessageUtils.logEvent(appContext, "SDK_Filled_Ad", new JSONObject());
            }

            if (adListener != null) {
                loadNextAd(true, adListener.canShowSdkAd(true));
            } else {
                loadNextAd(true, false);
            }
        }
    }

    /**
     * Runs MessageUtils.isOnline on a new thread and delivers the result to the consumer on the
     * main thread.
     */
    private void checkNetworkAsync(Consumer<Boolean> resultConsumer) {
        Single.fromCallable(() -> MessageUtils.isOnline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(resultConsumer);
    }

    /**
     * Looks up reportMoatInteractionEvent on the Smaato NativeAd's own class by reflection and
     * invokes it; any exception, including from a null smaatoNativeAd, is caught and printed.
     */
    private void reportMoatInteraction(NativeDisplayTracker.MoatUserInteractionType event) {
        try {
            Method method = smaatoNativeAd.getClass().getDeclaredMethod("reportMoatInteractionEvent", NativeDisplayTracker.MoatUserInteractionType.class);
            method.setAccessible(true);
            method.invoke(smaatoNativeAd, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when a cycle completes; makes finishLoad act at most once per loadAds call.
     */
    private boolean loadFinished;
    /**
     * While paused, the show helpers, loadNextAd and countdown ticks do nothing; loads already
     * started still run their callbacks.
     */
    private boolean paused;

    public void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    /**
     * Shows an ad for the current cycle and restarts the countdown. A pending refreshCancelled is
     * consumed here and stops the countdown; while an ad is marked displayed only the countdown is
     * rescheduled. In single-network modes the cached ad of AdConfig.network is shown and a fresh
     * one requested; otherwise the default ad or the next cached ad is shown.
     */
    public void loadNextAd(boolean start, boolean showDefault) {
        if (refreshCancelled == true) {
            refreshCancelled = false;
            pendingRefresh = true;
            cancelCountdown();
            return;
        } else if (paused) {
            return;
        } else if (adDisplayed) {
            // Example: countdownMillis 30000 and a 5000 ms last cycle give 25000 ms until the next
            // load; zero or less becomes 10 s in scheduleCountdown.
            long endTime = AdConfig.countdownMillis - lastLoadDuration;
            scheduleCountdown(endTime); //Schedule another update for when this finishes
            return;
        }

        // Asks the listener when one is set; otherwise uses showDefault.
        boolean sdkShown = (adListener != null) ? adListener.canShowSdkAd(start) : showDefault;
        pendingRefresh = false;
        if (AdConfig.network == AdConfig.AdNetwork.ADMOB) {
            if (admobAd != null) {
                if (adListener != null) {
                    adListener.showAdmobAd(admobAd);
                }
                adDisplayed = true;
                adShown = true;
            }
            loadAdmobAd();
        } else if (AdConfig.network == AdConfig.AdNetwork.MOPUB) {
            if (mopubAd != null) {
                if (adListener != null) {
                    adListener.showMopubAd(mopubAd, mopubViewBinder);
                }
                adDisplayed = true;
                adShown = true;
            }
            loadMopubAd();
        } else if (AdConfig.network == AdConfig.AdNetwork.CUSTOM_ADS && showDefault) {
            if (adListener != null) {
                adListener.showDefaultAd(false);
            }
            adDisplayed = true;
            adShown = true;
        } else if (AdConfig.network == AdConfig.AdNetwork.SMAATO) {
            if (smaatoBannerAd != null) {
                if (adListener != null) {
                    adListener.showSmaatoAd(smaatoBannerAd);
                }
                adDisplayed = true;
                adShown = true;
            }
            loadSmaatoAd();
        } else if (AdConfig.network == AdConfig.AdNetwork.FBAD) {
            if (fanAd != null) {
                if (adListener != null) {
                    adListener.showFanAd(fanAd);
                }
                adDisplayed = true;
                adShown = true;
            }
            loadFanAd();
        } else if (fallbackAllowed && sdkShown && MessageUtils.getAppVariant() == 0) {
            fallbackAllowed = false;
            if (adListener != null) {
                adListener.showDefaultAd(fallbackRequested);
            }
            fallbackRequested = false;
            adDisplayed = true;
            adShown = true;
            getHandler().postDelayed(fallbackRunnable, 3600000L);
        } else {
            // Shows whatever is cached; fallbackAllowed is re-armed for a later cycle, and
            // lastCategoryId is cleared so the next category change counts again.
            fallbackAllowed = true;
            lastCategoryId = null;
            showNextAvailable(showDefault);
            getHandler().postDelayed(fallbackRunnable, 3600000L);
        }

        long endTime = AdConfig.countdownMillis - lastLoadDuration;
        scheduleCountdown(endTime); //Schedule another update for when this finishes
    }

    public void resume() {
        paused = false;
    }

    /**
     * Acts only when a refresh is pending and not suppressed. After 500 ms it clears adDisplayed,
     * so the next loadNextAd shows a new ad instead of only rescheduling, and notifies the
     * listener.
     */
    public void refreshAfterDelay() {
        if (!pendingRefresh || refreshCancelled) {
            return;
        }
        getHandler().postDelayed(() -> {
            adDisplayed = false;
            pendingRefresh = false;
            if (adListener != null) {
                adListener.onRefreshReady();
            }
        }, 500);
    }

    /**
     * Replaces any running timer. Every 300 s it calls onPeriodicRefresh on a new RxJava thread,
     * not the main thread, so the listener must hand UI work over itself.
     */
    public void startPeriodicRefresh() {
        if (periodicRefresh != null && !periodicRefresh.isDisposed()) {
            periodicRefresh.dispose();
        }
        periodicRefresh = Observable.interval(300L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(aLong -> {
                    if (null != adListener) {
                        adListener.onPeriodicRefresh();
                    }
                });
    }

    /**
     * Ignored while a countdown runs, so repeated loadNextAd calls cannot stack timers;
     * cancelCountdown or loadAds must dispose it first. Ticks every 250 ms on the main thread:
     * 25000 reaches zero after 100 ticks, then loadAds(false, 1) runs unless refresh is cancelled
     * or a request is running, in which case later ticks try again.
     */
    private void scheduleCountdown(long countdown) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            return;
        }

        long decrement = 250L;
        if (countdown > 0) {
            remainingDelay = countdown;
        } else {
            remainingDelay = 10000L; //10 seconds
        }

        countdownDisposable = Observable.interval(decrement, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (paused) {
                        return;
                    }
                    if (remainingDelay > 0) {
                        remainingDelay = remainingDelay - decrement;
                    }
                    if (!refreshCancelled && remainingDelay <= 0 && !requestInProgress) {
                        cancelRetry();
                        loadAds(false, 1);
                    }
                });
    }

    /**
     * Reacts only when the category id differs from the last one. With showDefault, it stops the
     * countdown and arms the default ad with delayedFetch, which a later loadNextAd uses when it
     * takes its default-ad branch.
     */
    public void onCategoryChanged(AdEntry adEntry, boolean showDefault) {
        if (lastCategoryId == null || !lastCategoryId.equals(adEntry.mCategoryId)) {
            lastCategoryId = adEntry.mCategoryId;

            if (showDefault) {
                cancelCountdown();
                pendingRefresh = true;
                fallbackAllowed = true;
                fallbackRequested = true;
            }

        }
    }

    /**
     * Reports the click to Smaato; if the Smaato ad was on display, drops it and starts a
     * replacement load unless one is running. Exceptions, including from a null smaatoNativeAd,
     * are printed and ignored.
     */
    public void recordSmaatoClick() {
        try {
            smaatoNativeAd.recordClickImpression(mainLayout);
            if (smaatoShowing) {
                smaatoBannerAd = null;
                if (!requestInProgress) {
                    loadAds(false, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordSmaatoImpression() {
        try {
            smaatoNativeAd.fireViewedImpression(mainLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportTouch() {
        reportMoatInteraction(NativeDisplayTracker.MoatUserInteractionType.TOUCH);
    }

    /**
     * Read when Facebook and AdMob loads start; false makes them answer as failed.
     */
    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    /**
     * Prefers an unshown cached ad in Facebook, AdMob, Smaato, MoPub order, then re-shows any
     * cached ad in that order, and shows the default ad only when nothing is cached. The parameter
     * is overwritten by the listener's answer when a listener is set.
     */
    private void showNextAvailable(boolean sdkShown) {
        if (paused) {
            return;
        }

        if (adListener != null) {
            sdkShown = adListener.canShowSdkAd(true);
        }

        if (fanAd != null && !fanShowing) {
            showFanAd();
        } else if (admobAd != null && !admobShowing) {
            showAdmobAd();
        } else if (smaatoBannerAd != null && !smaatoShowing) {
            showSmaatoAd();
        } else if (mopubAd != null && !mopubShowing) {
            showMopubAd();
        } else if (fanAd != null) {
            showFanAd();
        } else if (admobAd != null) {
            showAdmobAd();
        } else if (smaatoBannerAd != null) {
            showSmaatoAd();
        } else if (mopubAd != null) {
            showMopubAd();
        } else if (fallbackAllowed && sdkShown && MessageUtils.getAppVariant() == 0) {
            fallbackAllowed = false;
            if (adListener != null) {
                adListener.showDefaultAd(false);
            }
            adDisplayed = true;
            adShown = true;
        }
    }

    /**
     * Before anything is shown, a lower-priority ad is used only once every higher network has
     * answered; for example, a cached Smaato ad waits until Facebook and AdMob are ready. Once an
     * ad is shown, re-shows the current network's ad if still cached, else the next available.
     */
    public void showReadyAd() {
        if (adListener == null) {
            return;
        }
        if (!adShown) {
            if (fanAd != null) {
                showFanAd();
                loadTimedOut = false;
            } else if (admobAd != null && fanReady) {
                showAdmobAd();
                loadTimedOut = false;
            } else if (smaatoBannerAd != null && fanReady && admobReady) {
                showSmaatoAd();
                loadTimedOut = false;
            } else if (mopubAd != null && fanReady && admobReady && smaatoReady) {
                showMopubAd();
                loadTimedOut = false;
            }
        } else {
            if (fanAd != null && currentNetwork == AdConfig.AdNetwork.FBAD) {
                showFanAd();
            } else if (admobAd != null && currentNetwork == AdConfig.AdNetwork.ADMOB) {
                showAdmobAd();
            } else if (smaatoBannerAd != null && currentNetwork == AdConfig.AdNetwork.SMAATO) {
                showSmaatoAd();
            } else if (mopubAd != null && currentNetwork == AdConfig.AdNetwork.MOPUB) {
                showMopubAd();
            } else {
                showNextAvailable(false);
            }
        }
    }

    /**
     * Marks an ad as displayed and sets refreshCancelled, so the next loadNextAd stops the
     * countdown and leaves pendingRefresh set for refreshAfterDelay.
     */
    public void suppressRefresh() {
        adDisplayed = true;
        refreshCancelled = true;

        try {
            if (mainHandler != null) {
                if (refreshRunnable != null) {
                    mainHandler.removeCallbacks(refreshRunnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts loading only when offline retries were used up (failCount at 5 or more) and no
     * request is running; failCount is reset either way.
     */
    public void retryAfterFailures() {
        if (!requestInProgress && failCount >= 5) {
            loadAds(false, 1);
        }
        failCount = 0;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Drops any scheduled retry and loads at once with a budget of 1 unless a request is running.
     */
    public void retryLoad() {
        cancelRetry();
        if (!requestInProgress) {
            loadAds(false, 1);
        }
    }

    public boolean isAdsEnabled() {
        return this.adsEnabled;
    }

    /**
     * Stops both timers and removes every posted callback, then nulls the handler; getHandler
     * recreates it if the manager is used again.
     */
    public void onDestroy() {
        cancelCountdown();
        if (periodicRefresh != null && !periodicRefresh.isDisposed()) {
            periodicRefresh.dispose();
        }

        if (null != mainHandler && null != refreshRunnable) {
            mainHandler.removeCallbacks(refreshRunnable);
        }
        cancelRetry();
        cancelFallbackRequest();
        cancelPendingCallbacks();

        mainHandler = null;
        refreshRunnable = null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Smaato loads need this layout; with smaatoEnabled a Smaato load starts right away, outside
     * any loadAds cycle.
     */
    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;

        if (smaatoEnabled) {
            loadSmaatoAd();
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Implemented by the display side. The show methods receive the cached ad objects; whenReady
     * must run its callback for the private show helpers to take effect; canShowSdkAd and
     * isFallbackNeeded steer the default-ad and retry-delay choices.
     */
    public interface AdListener {
        void showFanAd(NativeBannerAd fanAd);

        void showAdmobAd(com.google.android.gms.ads.formats.j_2 admobAd);

        void whenReady(ReadyCallback readyCallback);

        void showMopubAd(com.mopub.nativeads.NativeAd mopubAd, ViewBinder mopubViewBinder);

        void showSmaatoAd(BannerNativeAd smaatoBannerAd);

        void onPeriodicRefresh();

        void onNativeAdClicked();

        void onRefreshReady();

        boolean isFallbackNeeded();

        boolean canShowSdkAd(boolean skipOffset);

        void showDefaultAd(boolean delayedFetch);
    }

    /**
     * Starts a load cycle with a retry budget; a budget of zero or less does nothing. It cancels
     * pending retries, the fallback, the countdown, and the forced-finish and timeout callbacks,
     * and resets every per-cycle flag before any network is started.
     */
    public void loadAds(boolean start, int retries) {
        pendingRetries = retries;
        if (pendingRetries <= 0) {
            return;
        }
        requestInProgress = true;
        cancelFallbackRequest();

        cancelRetry();
        cancelCountdown();
        requestStartTime = System.currentTimeMillis();
        loadFinished = false;
        admobFailed = false;
        mopubFailed = false;
        smaatoFailed = false;

        admobReady = false;
        mopubReady = false;
        smaatoReady = false;
        fanFailed = false;
        fanReady = false;
        loadTimedOut = false;

        cancelPendingCallbacks();

        // A network is requested only when AdConfig.network names it or ALL and its last fetch is
        // over an hour old; otherwise it is marked answered and failed at once. Example: in ALL
        // mode, an unshown Facebook ad fetched 20 minutes ago is kept, and Facebook counts as
        // failed this cycle.
        if (System.currentTimeMillis() - lastFanLoadTime > 3600000L && ((AdConfig.network == AdConfig.AdNetwork.FBAD) ||
                (AdConfig.network == AdConfig.AdNetwork.ALL))) {
            loadFanAd();
        } else {
            fanFailed = true;
            fanReady = true;
            finishLoad(false);
        }

        if (System.currentTimeMillis() - lastAdmobLoadTime > 3600000L && ((AdConfig.network == AdConfig.AdNetwork.ADMOB) ||
                (AdConfig.network == AdConfig.AdNetwork.ALL))) {
            loadAdmobAd();
        } else {
            admobFailed = true;
            admobReady = true;
            finishLoad(false);
        }

        if (System.currentTimeMillis() - lastSmaatoLoadTime > 3600000L && ((AdConfig.network == AdConfig.AdNetwork.SMAATO) ||
                (AdConfig.network == AdConfig.AdNetwork.ALL))) {
            loadSmaatoAd();
        } else {
            smaatoFailed = true;
            smaatoReady = true;
            finishLoad(false);
        }
        // MoPub also requires MessageUtils.moPubInitialized.
        if (System.currentTimeMillis() - lastMopubLoadTime > 3600000L && ((AdConfig.network == AdConfig.AdNetwork.MOPUB) ||
                (AdConfig.network == AdConfig.AdNetwork.ALL)) && MessageUtils.moPubInitialized) {
            loadMopubAd();
        } else {
            mopubFailed = true;
            mopubReady = true;
            finishLoad(false);
        }

        // CUSTOM_ADS displays at once; ALL mode forces completion after
        // AdConfig.fallbackDelaySeconds, so one unanswered network cannot hold the cycle open.
        if (AdConfig.network == AdConfig.AdNetwork.CUSTOM_ADS) {
            loadNextAd(true, start);
        } else if (AdConfig.network == AdConfig.AdNetwork.ALL) {
            delayedRequest = new DelayedAdRequest(start);
            getHandler().postDelayed(delayedRequest, AdConfig.fallbackDelaySeconds * 1000L);
        }

        // The 5 s timeout is posted in every mode.
        getHandler().postDelayed(timeoutRunnable, 5000L);
    }

    private DelayedAdRequest delayedRequest;
}
