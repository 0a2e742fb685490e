/*
 * Backs chat media features: suggestReplies turns one message into an Observable of short reply
 * strings, the GIF and sticker methods query a GPHApiClient through giphySession and hand media
 * ids or categories to a ListListener, and downloadStickerPack fetches a zip into the app's
 * private stickers directory and unpacks it. Each GIF or sticker call builds its own client, but
 * all of them share giphySession, which redirects every request. The Context given to the
 * constructor supplies preferences, error strings and the storage directory. Results arrive
 * asynchronously, through listener callbacks or Observable events.
 */
package com.group.chat.message.settings;

import android.content.Context;

import com.giphy.sdk.core.models.Category;
import com.giphy.sdk.core.models.Media;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.naturallanguage.b.a_2;
import com.google.firebase.ml.naturallanguage.b.b_2;
import com.google.firebase.ml.naturallanguage.b.c_2;
import com.google.firebase.ml.naturallanguage.b.d_2;
import com.group.chat.message.R;
import com.group.chat.message.common.StickerUrls;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.j_2;
import com.tonyodev.fetch2.m_2;
import com.tonyodev.fetch2.n_2;
import com.tonyodev.fetch2core.DownloadBlock;
import com.vanniktech.emoji.model.Category2;
import com.vanniktech.emoji.model.listener.ListListener;
import com.vanniktech.emoji.DownloadListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.lingala.zip4j.ZipFile;

public class ChatMediaService {

    /**
     * Used for preferences, the common_error string, the private stickers directory and, through
     * getApplicationContext, the download configuration.
     */
    private Context context;

    public ChatMediaService(Context context) {
        this.context = context;
    }

    /** The GIF and sticker API answers at the "app.host" setting, not at the host the library names. */
    private final com.giphy.sdk.core.network.engine.NetworkSession giphySession = new com.giphy.sdk.core.network.engine.NetworkSession() {
        // Every request is delegated to this one DefaultNetworkSession; only the server URL is
        // replaced.
        private final com.giphy.sdk.core.network.engine.DefaultNetworkSession session = new com.giphy.sdk.core.network.engine.DefaultNetworkSession();

        @Override
        public <T extends com.giphy.sdk.core.network.response.GenericResponse> com.giphy.sdk.core.threading.ApiTask<T> queryStringConnection(
                android.net.Uri serverUrl, String path, String method, Class<T> responseClass, java.util.Map<String, String> queryStrings, java.util.Map<String, String> headers) {
            // The serverUrl argument is ignored: the base is read from the app.host system
            // property on each request, with a local fallback when the property is unset, while
            // path, method, response class, query strings and headers pass through unchanged.
            return session.queryStringConnection(android.net.Uri.parse(System.getProperty("app.host", "http://localhost/")), path, method, responseClass, queryStrings, headers);
        }
    };


    /**
     * The body runs inside defer, so each subscriber re-reads the preference and starts its own
     * request; replies are emitted one by one before completion, or the stream ends with an error.
     */
    public Observable<String> suggestReplies(final String _message) {
        // remove the attachment emoji from the message
        if (_message == null) {
            return Observable.error(new Throwable("message is empty"));
        }
        // Only this stripped copy goes into the conversation list; the fallback replies in
        // emitReplies still receive the original _message, emoji included.
        final String message = _message.replace("📎", "");
        return Observable.defer((Callable<ObservableSource<? extends String>>) () -> emitter -> {
            // When isSrdEnabled returns true the subscriber gets an error and no request is made.
            boolean isSrdEnabled = ChatPreferences.getInstance(context).isSrdEnabled();
            if (isSrdEnabled) {
                emitter.onError(new Throwable("fast reply disabled"));
                return;
            }
            try {
                a_2 smartReply = com.google.firebase.ml.naturallanguage.a_2.b().a();
                // The list holds a single entry built by b_2.a from the stripped message, the
                // current time and the fixed id "sender".
                List<b_2> conversations = new ArrayList<>();
                conversations.add(b_2.a(message, System.currentTimeMillis(), "sender"));
                Task task = smartReply.f(conversations);
                task.addOnSuccessListener((OnSuccessListener<d_2>) result -> {
                    // Branches on result.a(): 101 and 200 both fall back to emitReplies, while 0
                    // emits the a() text of each item in result.b() and then completes.
                    if (result.a() == 101) {
                        emitReplies(emitter, _message);
                    } else if (result.a() == 0) {
                        for (c_2 sr : result.b()) {
                            emitter.onNext(sr.a());
                        }
                        emitter.onComplete();
                    } else if (result.a() == 200) {
                        emitReplies(emitter, _message);
                    }
                });

                // A failed task also falls back to emitReplies, so the subscriber then sees either
                // the fixed replies or the negative-sentiment error.
                task.addOnFailureListener((OnFailureListener) e -> {
                    emitReplies(emitter, _message);
                });
            } catch (Throwable ex) {

                // Anything thrown while building or starting the task becomes a generic error, so
                // the original cause is not passed on.
                emitter.onError(new Throwable("fast reply exception"));
            }

        });
    }

    /**
     * Builds a fresh client per call, asks for up to 100 trending GIFs rated g, and reports only
     * their ids.
     */
    public void loadTrendingGifs(ListListener listListener) {
        com.giphy.sdk.core.network.api.GPHApiClient giphyClient = new com.giphy.sdk.core.network.api.GPHApiClient("YOUR_GIPHY_API_KEY", giphySession);

        com.giphy.sdk.core.models.enums.MediaType media = com.giphy.sdk.core.models.enums.MediaType.gif;
        Integer limit = 100;
        giphyClient.trending(media,
                limit,
                null,
                com.giphy.sdk.core.models.enums.RatingType.g,
                (listMediaResponse, e) -> {
                    // A null response is an error: the exception's localized message when there is
                    // one, otherwise the app's common_error string.
                    if (listMediaResponse == null) {
                        if (e != null)
                            listListener.onError(e.getLocalizedMessage());
                        else
                            listListener.onError(context.getString(R.string.common_error));
                    } else {
                        ArrayList data = new ArrayList<>();
                        // A response with null data still succeeds, with an empty list.
                        if (listMediaResponse.getData() != null) {
                            for (Media gif : listMediaResponse.getData())
                                data.add(gif.getId());
                        }
                        listListener.onLoaded(data);
                    }
                });
    }

    /**
     * Same flow as loadTrendingGifs, but for a text search on filter.
     */
    public void searchGifs(String filter, ListListener listListener) {
        com.giphy.sdk.core.network.api.GPHApiClient giphyClient = new com.giphy.sdk.core.network.api.GPHApiClient("YOUR_GIPHY_API_KEY", giphySession);
        giphyClient.search(
                filter,
                com.giphy.sdk.core.models.enums.MediaType.gif,
                100,
                null,
                com.giphy.sdk.core.models.enums.RatingType.g,
                null,
                (listMediaResponse, e) -> {
                    if (listMediaResponse == null) {
                        if (e != null)
                            listListener.onError(e.getLocalizedMessage());
                        else
                            listListener.onError(context.getString(R.string.common_error));
                    } else {
                        ArrayList data = new ArrayList<>();
                        if (listMediaResponse.getData() != null) {
                            for (Media gif : listMediaResponse.getData())
                                data.add(gif.getId());
                        }
                        listListener.onLoaded(data);
                    }
                });
    }

    /**
     * A message judged negative by the analyzer from SettingsManager ends the stream with an
     * error; otherwise three fixed replies are emitted in order and the stream completes.
     */
    private void emitReplies(Observer<? super String> emitter, String messageBody) {
        if (SettingsManager.getAnalyzer().forContext(context).isNegative(messageBody)) {
            emitter.onError(new Throwable("negative sentiment, smart reply skipped"));
        } else {
            emitter.onNext("Sounds good");
            emitter.onNext("Really?");
            emitter.onNext("I'm not sure");
            emitter.onComplete();
        }
    }

    /**
     * Downloads the pack from StickerUrls.urlFor(setName) to setName.zip in the stickers directory
     * and unpacks it there; start, progress, completion and errors reach listener, which may be
     * null. Example: setName "cats" writes cats.zip and expects a cats folder after extraction.
     */
    public void downloadStickerPack(String setName, DownloadListener listener) {
        // start listening the downloading

        try {

            // Configuration runs only while c_2.a.a() returns null, so the first call sets it up
            // from the application context and later calls reuse it.
            if (com.tonyodev.fetch2.c_2.a.a() == null) {
                com.tonyodev.fetch2.d_2.a_2 fetchConfigBuilder = new com.tonyodev.fetch2.d_2.a_2(context.getApplicationContext());
                fetchConfigBuilder.a(3);
                com.tonyodev.fetch2.d_2 fetchConfig = fetchConfigBuilder.a();
                com.tonyodev.fetch2.c_2.a.a(fetchConfig);
            }

            com.tonyodev.fetch2.c_2 fetch = com.tonyodev.fetch2.c_2.a.b();
            // getDir creates the directory when it is missing; the exists check is a second guard.
            File stickersFolder = context.getDir("stickers", Context.MODE_PRIVATE);
            if (!stickersFolder.exists())
                stickersFolder.mkdirs();

            final String zipPath = stickersFolder.getPath() + File.separator + setName + ".zip";
            String url = StickerUrls.urlFor(setName);

            Request request = new Request(url, zipPath);
            request.a(n_2.HIGH);
            request.a(m_2.ALL);

            // The id is captured before enqueueing; every listener callback below compares it with
            // download.getId(), so events from other downloads on the same fetch instance are
            // ignored.
            final int id = request.getId();

            // Enqueue errors go straight to listener; the success callback does nothing.
            fetch.a(request, enqueue -> {
            }, error -> {
                if (listener != null)
                    listener.onError(error.toString());
            });

            // The listener is registered after enqueueing and removes itself in the two overrides
            // that handle this id's error and archive, so it stops receiving events once either
            // runs for this id.
            fetch.b(new j_2() {
                @Override
                public void a(Download download) {

                }

                @Override
                public void a(Download download, long l, long l1) {
                    if (listener != null && download.getId() == id)
                        listener.onProgress(download.getProgress());

                }

                @Override
                public void a(Download download, List<? extends DownloadBlock> list, int i) {
                    // Reports the start, passing the request id.
                    if (listener != null && download.getId() == id)
                        listener.onStarted(id);

                }

                @Override
                public void a(Download download, DownloadBlock downloadBlock, int i) {
                }

                @Override
                public void a(Download download, boolean b) {

                }

                @Override
                public void b(Download download) {

                }

                @Override
                public void a(Download download, com.tonyodev.fetch2.b_2 error, Throwable throwable) {
                    // The listener is removed before listener.onError is called, so this instance
                    // gets no further events for any download.
                    if (download.getId() == id)
                        fetch.removeListener(this);
                    if (listener != null && download.getId() == id)
                        listener.onError(error.toString());

                }

                @Override
                public void c(Download download) {

                }

                @Override
                public void d(Download download) {

                }

                @Override
                public void e(Download download) {

                }

                @Override
                public void f(Download download) {

                }

                @Override
                public void g(Download download) {
                    // The archive must unpack to a folder named after the set, e.g. stickers/cats.
                    // The zip is deleted only when that folder exists. Unzip exceptions are logged
                    // and reported to the listener.
                    final File zipFile = new File(zipPath);
                    if (download.getId() == id)
                        fetch.removeListener(this);
                    // Extraction needs both the id match and the zip on disk; otherwise nothing is
                    // reported.
                    if (zipFile.exists() && download.getId() == id) {
                        try {

                            ZipFile zipFile2 = new ZipFile(zipFile);
                            // extractAll writes the archive's entries straight under the stickers
                            // directory, so the pack folder appears next to the zip.
                            zipFile2.extractAll(stickersFolder.getPath());
                            final String folderPath = stickersFolder.getPath() + File.separator + setName;

                            File folder = new File(folderPath);
                            // With a null listener the folder check is skipped and the zip stays
                            // on disk, since deletion sits inside this branch.
                            if (listener != null) {
                                if (folder.exists()) {
                                    listener.onComplete();
                                    zipFile.delete();
                                } else
                                    listener.onError("Could not find sticker pack");
                            }


                        } catch (Exception e) {
                            // Unzip errors are printed and reported, and the zip is left in place.
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(e.toString());
                        }
                    }

                }
            });


        } catch (Exception e) {
            // Errors thrown while configuring, building the request or enqueueing are printed and
            // passed to listener as their toString text.
            e.printStackTrace();
            if (listener != null)
                listener.onError(e.toString());
        }
    }

    /**
     * Loads a list of Category2 that starts with a fixed "trending" entry, followed by each
     * fetched category that has both a name and a GIF, paired with that GIF's id; categoryListener
     * may be null.
     */
    public void loadStickerCategories(ListListener categoryListener) {
        com.giphy.sdk.core.network.api.GPHApiClient giphyClient = new com.giphy.sdk.core.network.api.GPHApiClient("YOUR_GIPHY_API_KEY", giphySession);
        giphyClient.categoriesForGifs(null, null, null,
                (listCategoryResponse, e) -> {
                    if (listCategoryResponse == null) {
                        if (categoryListener != null) {
                            if (e != null)
                                categoryListener.onError(e.getLocalizedMessage());
                            else
                                categoryListener.onError(context.getString(R.string.common_error));
                        }
                    } else {
                        ArrayList data = new ArrayList<>();
                        // Added before the response data, so this entry stays first even when the
                        // data is null or empty.
                        data.add(new Category2("trending", "2YnutB6bmlLaX7eG89"));
                        if (listCategoryResponse.getData() != null) {
                            for (Category acc : listCategoryResponse.getData()) {
                                if (acc.getName() != null && acc.getGif() != null) {
                                    data.add(new Category2(acc.getName(), acc.getGif().getId()));
                                }
                            }
                        }

                        if (categoryListener != null)
                            categoryListener.onLoaded(data);
                    }

                });
    }

    /**
     * Same flow as searchGifs but with MediaType.sticker, so the results are sticker ids.
     */
    public void searchStickers(String filter, ListListener listListener) {
        com.giphy.sdk.core.network.api.GPHApiClient giphyClient = new com.giphy.sdk.core.network.api.GPHApiClient("YOUR_GIPHY_API_KEY", giphySession);
        giphyClient.search(filter,
                com.giphy.sdk.core.models.enums.MediaType.sticker,
                100,
                null,
                com.giphy.sdk.core.models.enums.RatingType.g,
                null,
                (listMediaResponse, e) -> {
                    if (listMediaResponse == null) {
                        if (e != null)
                            listListener.onError(e.getLocalizedMessage());
                        else
                            listListener.onError(context.getString(R.string.common_error));
                    } else {
                        ArrayList data = new ArrayList<>();
                        if (listMediaResponse.getData() != null) {
                            for (Media gif : listMediaResponse.getData())
                                data.add(gif.getId());
                        }
                        listListener.onLoaded(data);
                    }
                });

    }


    /**
     * Returns ChatPreferences.getKeyboardHeight called with 0; setSuggestionCount writes through
     * setKeyboardHeight.
     */
    public int getSuggestionCount() {
        return ChatPreferences.getInstance(context).getKeyboardHeight(0);
    }

    public void setSuggestionCount(int height) {
        ChatPreferences.getInstance(context).setKeyboardHeight(height);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }
}
