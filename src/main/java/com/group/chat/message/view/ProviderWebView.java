/*
 * Loads a provider page in a WebView from a JSON request, runs injected JavaScript on it and
 * reports what it finds as a TileModel, a flight price or a link preview. Setting a listener calls
 * handleRequest, which either builds a tile at once from fixed data or fills the provider's URL
 * template from the shared queries map and loads it. Each finished page runs runScrapeScript.
 * evaluateScript's callback then parses the result, may switch to a secondary request and reload,
 * and reports once, guarded by resultDelivered. Preview pages instead call back through the
 * JsBridge registered as Parser.
 */
package com.group.chat.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.TileModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Build with the five-argument constructor, which sets up the view and merges query data, then set
 * one listener, because each setter starts handleRequest. The one-argument constructor sets
 * nothing, so a listener set on it makes handleRequest see null data and report null; load is the
 * path that does work for that form.
 */
public class ProviderWebView extends WebView {

    /**
     * Provider key that picks the queries entry, the handleRequest branch and the special cases in
     * scraping. destroy nulls it, after which getUrl returns null and runScrapeScript exits at
     * once.
     */
    private String provider;
    /**
     * The request JSON passed to the constructor. It is edited in place (url, selectors and
     * output_information removed or merged, secondary keywords swapped in) and is also injected
     * into the page as the scrape script's parameters.
     */
    private JsonObject providerData;
    /**
     * requestCreationInformation, kept aside for the "sephora" provider and copied back into the
     * scraped JSON before that JSON becomes a tile.
     */
    private JsonObject requestInfo;
    /**
     * Opaque tag echoed back with every onDataReady call, so the listener can match a result to
     * its request.
     */
    private String callbackTag;
    private Gson gson;
    private DataParseListener dataParseListener;
    private FlightPriceListener flightPriceListener;
    /**
     * Device location: when it is enabled the page is granted geolocation, and its coordinates can
     * be appended to map search URLs.
     */
    private LocationModel location;
    /**
     * Read from the request's isIgnored flag and copied onto the tile only for the "googlemaps"
     * provider.
     */
    private boolean isIgnored;
    /**
     * While true, every resource the page loads re-injects the mutation watcher. onPageFinished
     * sets it after a location wait, and retryGeolocation clears it.
     */
    private boolean retryLocation;
    /**
     * Set once a result has been sent; later scrape callbacks and the preview timer check it, so
     * the listener hears one result per request. Not every immediate-result path sets it: the yelp
     * tile path returns without it.
     */
    private boolean resultDelivered;
    /**
     * When true and location is enabled, onPageFinished clears it and watches DOM changes instead
     * of scraping at once.
     */
    private boolean awaitingLocation;
    /**
     * Sends the page-finish path to the metadata preview script and turns off request blocking.
     * load sets it, and so does the custom_provider branch of handleRequest.
     */
    private boolean previewMode;
    /**
     * Lets only the first jpg or png resource seen in preview mode post the 10-second fallback
     * timer.
     */
    private boolean previewTimeoutPosted;
    private Context context;
    /**
     * Receives the preview title, description and image from linkPreview, or a timeout notice.
     */
    private LinkPreviewListener previewListener;


    /**
     * Static maps shared by every instance: queries holds per-provider URL templates, selectors
     * and output_information, and the image tables are injected into the scrape script. The first
     * instance loads each one and later instances reuse it.
     */
    private static JsonObject queries;
    private static JsonObject websitesLogos;
    private static JsonObject cuisineImagesYelp;
    private static JsonObject cuisineImagesEat24;
    /**
     * Text of the scrape script. It comes from the Helpers folder when loadQueries finds it there;
     * otherwise evaluateScript caches it from the asset the first time it reads it.
     */
    private static String scrapeScript;

    /**
     * Methods page JavaScript can call under the name Parser. The WebView calls them on a thread
     * other than the UI thread, so the ones that touch the view or listeners post to the main
     * looper first.
     */
    public class JsBridge {

        @JavascriptInterface
        public void obtainOffset(long offset) {
            Log.d("OFFSET", offset + "");
        }

        /**
         * Called by the mutation watcher once the DOM has been quiet for 500 ms, and by the
         * geolocation script's error paths. The argument is only logged; any call reruns the full
         * scrape on the main thread.
         */
        @JavascriptInterface
        public void parseWebpage(final String result) {
            Log.d("Caller", result);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runScrapeScript();
                }
            });
        }

        /**
         * Final step of the preview script, giving the page's URL, title, description and chosen
         * image. In link-preview use it notifies previewListener; in custom_provider use it builds
         * a website tile. Either way it sets resultDelivered, which stops the 10-second fallback
         * from re-injecting.
         */
        @JavascriptInterface
        public void linkPreview(final String href, final String title, final String desc, final String image) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(previewListener != null) {
                        resultDelivered = true;
                        previewListener.onPreviewReady(title, desc, image);
                    }

                    // The two listeners are checked separately, so an instance with both set
                    // reports to each.
                    if(dataParseListener != null) {
                        resultDelivered = true;

                        TileModel model = new TileModel();
                        model.setSource("ub_website");
                        model.setLink(href);
                        model.setTitle(title);
                        model.setDescription(desc);

                        String previewImage = image;
                        // The page image is replaced by the request's img_if_null when it is null,
                        // empty or contains "googleads", and the substitute is flagged as an icon.
                        // Example: image "" with img_if_null "logo.png" gives image "logo.png" and
                        // imageIsIcon true.
                        if((image == null || image.isEmpty() || image.contains("googleads")) && providerData != null && providerData.has("img_if_null") && !providerData.get("img_if_null").isJsonNull()) {
                            String boots = providerData.get("img_if_null").getAsString();
                            if(boots != null && !boots.isEmpty()) {
                                previewImage = boots;
                                model.setImageIsIcon(true);
                            }
                        }

                        model.setImage(previewImage);

                        dataParseListener.onDataReady(model, callbackTag);
                    }
                }
            });
        }

        /**
         * Left empty, so page scripts can call Parser.logMessage without effect.
         */
        @JavascriptInterface
        public void logMessage(String myMessage) {
        }

    }

    /**
     * Loads queries, preferring queries.json in the app-private Helpers directory and falling back
     * to the bundled raw resource. It also switches the provider key between "google_maps" and
     * "googlemaps" to the spelling the loaded queries contain.
     */
    public void loadQueries() {
        if (getContext() != null && queries == null) {
            File rootFolder = getContext().getDir("Helpers", Context.MODE_PRIVATE);
            if (!rootFolder.exists()) {
                rootFolder.mkdirs();
            }

            File queriesJsonFile = new File(rootFolder.getPath() + File.separator + "queries.json");
            // When the downloaded queries exist, the scrape script in the same folder is read as
            // well. If that script is absent, the FileNotFoundException is caught after queries is
            // already set, and scrapeScript is left unchanged.
            if (queriesJsonFile.exists()) {

                try {
                    FileInputStream stream = new FileInputStream(queriesJsonFile);
                    byte[] buffer = new byte[stream.available()];
                    stream.read(buffer);
                    stream.close();
                    String fileJST = new String(buffer, "UTF-8");
                    queries = new JsonParser().parse(fileJST).getAsJsonObject();

                    File scrapeJSFile = new File(rootFolder.getPath() + File.separator + "scrap_script.js");
                    FileInputStream is = new FileInputStream(scrapeJSFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    scrapeScript = sb.toString();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback for when there are no downloaded queries or reading them failed. scrapeScript
        // is cleared, so evaluateScript reads the asset script instead of any downloaded one.
        if (queries == null) {
            scrapeScript = null;
            InputStream is = context.getResources().openRawResource(R.raw.queries);
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String queryJST = new String(buffer, "UTF-8");
                queries = new JsonParser().parse(queryJST).getAsJsonObject();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if("google_maps".equals(provider) && !MessageUtils.hasKey(queries, "google_maps") && MessageUtils.hasKey(queries, "googlemaps")) {
            provider = "googlemaps";
        } else if("googlemaps".equals(provider) && MessageUtils.hasKey(queries, "google_maps") && !MessageUtils.hasKey(queries, "googlemaps")) {
            provider = "google_maps";
        }

    }

    /**
     * Loads once into the shared static. The map links lower-case keys (place type, entity name or
     * keyword, possibly plural) to arrays of image addresses; findCuisineImage uses it, and
     * runScrapeScript injects it into the page.
     */
    public void loadCuisineImagesYelp() {
        if (cuisineImagesYelp == null) {
            InputStream is = context.getResources().openRawResource(R.raw.cuisine_images_yelp);
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String queryJST = new String(buffer, "UTF-8");
                cuisineImagesYelp = new JsonParser().parse(queryJST).getAsJsonObject();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same one-time load for the second image table, which is only injected into the scrape
     * script.
     */
    public void loadCuisineImagesEat24(){
        if (cuisineImagesEat24 == null) {
            InputStream is = context.getResources().openRawResource(R.raw.cuisine_images_eat24);
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String queryJST = new String(buffer, "UTF-8");
                cuisineImagesEat24 = new JsonParser().parse(queryJST).getAsJsonObject();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same one-time load for the logo table, which is only injected into the scrape script.
     */
    public void loadWebsitesLogos(){
        if (websitesLogos == null) {
            InputStream is = context.getResources().openRawResource(R.raw.websites_logos);
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String queryJST = new String(buffer, "UTF-8");
                websitesLogos = new JsonParser().parse(queryJST).getAsJsonObject();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares the view for one request without loading anything; loading starts when a listener
     * setter calls handleRequest. data must contain "provider", or the first get throws.
     */
    public ProviderWebView(Context context, LocationModel location, Gson gson, JsonObject data, String callbackTag) {
        super(context);

        this.callbackTag = callbackTag;
        this.context = context;
        resultDelivered = false;
        this.location = location;
        this.provider = data.get("provider").getAsString();

        if(MessageUtils.hasKey(data, "isIgnored")) {
            isIgnored = data.get("isIgnored").getAsBoolean();
        }

        if(data.has("url")) {
            // A url supplied by the caller survives only for the map providers and "amazon", whose
            // handleRequest branch loads it in place of the template. Other providers always use
            // the template from queries.
            if(!"google_maps".equals(provider) && !"googlemaps".equals(provider) && !"amazon".equals(provider)) {
                data.remove("url");
            }
        }

        // runScrapeScript always takes selectors from queries, so any selectors in the request are
        // dropped.
        if(data.has("selectors")) {
            data.remove("selectors");
        }

        providerData = data;
        provider = providerData.get("provider").getAsString();

        // Custom tiles get their title from the scraped page or from titleFromUrl, so a title in
        // the request is dropped.
        if(provider.equals("custom_provider")) {
            if(data.has("title")) {
                data.remove("title");
            }
        }

        if("sephora".equals(provider) && MessageUtils.hasKey(data, "requestCreationInformation")) {
            requestInfo = data.getAsJsonObject("requestCreationInformation");
        }

        this.gson = gson;

        // Must run before the merge below: it fills the static queries and may rewrite provider to
        // the key spelling queries uses.
        loadQueries();
        loadCuisineImagesYelp();
        loadCuisineImagesEat24();
        loadWebsitesLogos();

        // Merges the provider's output_information from queries into the request. When the request
        // has its own object, only app_id, useWebApp and displayName are copied over it; otherwise
        // the queries object replaces it.
        if(queries != null && queries.has(provider) && queries.get(provider).isJsonObject()) {
            JsonObject providerQueryData = queries.getAsJsonObject(provider);

            if(providerData != null && providerQueryData != null && providerQueryData.has("output_information") && providerQueryData.get("output_information").isJsonObject()) {
                if(providerData.has("output_information") && providerData.get("output_information").isJsonObject()) {
                    JsonObject queriesOutput = providerQueryData.getAsJsonObject("output_information");
                    JsonObject requestOutput = providerData.getAsJsonObject("output_information");

                    if(queriesOutput.has("app_id") && !queriesOutput.get("app_id").isJsonNull()) {
                        requestOutput.add("app_id", queriesOutput.get("app_id"));
                    }

                    if (queriesOutput.has("useWebApp") && !queriesOutput.get("useWebApp").isJsonNull()) {
                        requestOutput.add("useWebApp", queriesOutput.get("useWebApp"));
                    }

                    if (queriesOutput.has("displayName") && !queriesOutput.get("displayName").isJsonNull()) {
                        requestOutput.add("displayName", queriesOutput.get("displayName"));
                    }

                    // For "odeon" the request's img is discarded.
                    if("odeon".equals(provider)) {
                        requestOutput.remove("img");
                    }

                    // Remove then add puts the merged object back under the same key.
                    providerData.remove("output_information");
                    providerData.add("output_information", requestOutput);

                } else {

                    if(providerData.has("output_information")) {
                        providerData.remove("output_information");
                    }

                    providerData.add("output_information", providerQueryData.get("output_information"));
                }
            }
        }

        // Each request starts without cache, history or cookies left by an earlier page.
        clearCache(true);
        clearHistory();
        clearCookies();

        setWebViewClient(new ProviderWebViewClient());

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setGeolocationEnabled(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // Every injected script calls back under this name, for example Parser.linkPreview and
        // Parser.parseWebpage.
        addJavascriptInterface(new JsBridge(), "Parser");

        getSettings().setGeolocationDatabasePath(context.getFilesDir().getPath());
        setWebChromeClient(new WebChromeClient() {

            // Held per client instance, so retryGeolocation starts only once per view even if the
            // page prompts repeatedly.
            boolean locationRequested;

            // Grants the page geolocation, without remembering the grant (third argument false),
            // when device location is enabled. The first grant also starts retryGeolocation, which
            // makes the page ask for a position and reload on success or scrape on failure. Any
            // exception here, such as a request without keywords reaching the log line, falls back
            // to scraping at once.
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                try {
                    if (location != null && location.isLocationEnabled()) {
                        callback.invoke(origin, true, false);
                        Log.d("Geolocation", providerData.get("keywords").getAsString());
                        if(!locationRequested) {
                            locationRequested = true;
                            retryGeolocation();
                        }
                    }
                } catch (Exception e) {
                    runScrapeScript();
                }
            }
        });

        // Third-party cookies can be enabled per view only from API 21; older versions just accept
        // cookies in general.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // Network image fetching is blocked and images are not loaded automatically; together with
        // request interception, this keeps image data from being fetched for scraped pages.
        getSettings().setBlockNetworkImage(true);
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setJavaScriptEnabled(true);
        // Pages are requested with a fixed desktop browser user agent instead of the WebView
        // default.
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");

    }

    /**
     * Bare view with no request, used together with load for link previews.
     */
    public ProviderWebView(Context context) {
        super(context);
    }

    /**
     * Clearing the listeners and provider before destroy means late callbacks find no listener,
     * getUrl returns null and runScrapeScript exits early.
     */
    @Override
    public void destroy() {
        flightPriceListener = null;
        dataParseListener = null;
        providerData = null;
        gson = null;
        provider = null;
        super.destroy();
    }

    /**
     * Returns the provider's URL template from queries, not the URL currently shown, with
     * placeholders such as ___$KEYWORDS___ still in it; "biggerpan_flight" uses a fixed search
     * template instead. queries must be loaded whenever provider is set. Callers in this class,
     * including the custom title fallback, therefore see the template.
     */
    @Override
    public String getUrl() {

        if(provider == null) {
            return null;
        } else if("biggerpan_flight".equals(provider)) {
            return "https://www.google.com/search?q=___$KEYWORDS___";
        }

        String toReturn = null;

        JsonObject jsonObject = queries.getAsJsonObject(provider);

        if(jsonObject != null && jsonObject.has("url")) {
            toReturn = jsonObject.get("url").getAsString();
        }

        return toReturn;
    }


    /**
     * Stores the listener and starts the request in one call, so it must come after construction.
     * Each further call loads again.
     */
    public void setOnDataParseListener(DataParseListener dataParseListener) {
        this.dataParseListener = dataParseListener;
        handleRequest(providerData);
    }

    /**
     * Starts the request the same way as setOnDataParseListener; flight results arrive here and
     * never through onDataReady.
     */
    public void setOnFlightPriceListener(FlightPriceListener flightPriceListener) {
        this.flightPriceListener = flightPriceListener;
        handleRequest(providerData);
    }

    /**
     * Removes all cookies from the process-wide CookieManager, which affects every WebView in the
     * app. On API 21 and later the removal is asynchronous and its result is ignored.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onPageLoaded fires on every page finish, including reloads and the secondary request.
     * onDataReady carries a tile, or null for no result, together with the constructor's tag.
     */
    public interface DataParseListener {
        void onPageLoaded();
        void onDataReady(TileModel data, String tag);
    }

    public interface FlightPriceListener {
        void onFlightPriceReady(String price);
    }

    class ProviderWebViewClient extends WebViewClient {

        /**
         * Runs for every resource. During a location wait it keeps re-arming the mutation watcher.
         * In preview mode, the first jpg or png seen posts a 10-second timer; if no preview has
         * arrived by then, it reports a timeout and extracts metadata from whatever has loaded.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if(retryLocation) {
                injectMutationScript();
            }
            if(url != null) {
                if(previewMode) {
                    String ext = MessageUtils.getExtension(url);
                    if (ext != null && (ext.equals("jpg") || ext.equals("png")) && !previewTimeoutPosted) {
                        previewTimeoutPosted = true;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!resultDelivered) {
                                    if (previewListener != null) {
                                        previewListener.onPreviewTimeout();
                                    }
                                    injectPreviewScript();
                                }
                            }
                        }, 10000l);
                    }
                }
            }
        }

        /**
         * Chooses the next step once a page is done: preview extraction, DOM watching after a
         * location wait, or the provider scrape. about:blank finishes are ignored, so a blank page
         * never starts a scrape.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(dataParseListener != null) {
                dataParseListener.onPageLoaded();
            }

            // In preview mode, each finish before a result reports a timeout and injects the
            // preview script. When a meta refresh of 2 seconds or less is pending, the script does
            // nothing, so the next page's finish repeats this step.
            if(previewMode && !resultDelivered) {
                if (previewListener != null) {
                    previewListener.onPreviewTimeout();
                }
                injectPreviewScript();
            } else {
                if(url.equals("about:blank")) {
                    return;
                }
                if(awaitingLocation && location != null && location.isLocationEnabled()) {
                    awaitingLocation = false;
                    retryLocation = true;
                    injectMutationScript();
                } else {
                    runScrapeScript();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns an empty response for stylesheet and image-like requests, so they never reach
         * the network. This is skipped below API 21, for "sephora" and "amazon", and in preview
         * mode, where everything loads normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if((provider == null || (!provider.equals("sephora") && !provider.equals("amazon"))) && !previewMode) {

                    Uri uri = request.getUrl();
                    if(uri == null) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    String url = uri.toString();
                    String lastPath = uri.getLastPathSegment();

                    if(lastPath == null) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    // Example: a request for /assets/site.css has last segment site.css and counts
                    // as a stylesheet; /css/app counts because of its path.
                    final boolean isCssUrl = url.contains("/css/") || lastPath.equals("css") || lastPath.endsWith(".css");

                    // The .ico test runs on the whole URL, so a URL with a query string after .ico
                    // is not matched by it. The other extensions are tested on the last path
                    // segment, which has no query string, and the tests are case-sensitive: a
                    // segment "photo.JPG" is not matched.
                    final boolean isImageUrl =
                            url.endsWith(".ico") ||
                            lastPath.endsWith(".jpg") ||
                            lastPath.endsWith(".png") ||
                            lastPath.endsWith(".tif") ||
                            lastPath.endsWith(".tiff") ||
                            lastPath.endsWith(".gif") ||
                            lastPath.endsWith(".jpeg") ||
                            lastPath.endsWith(".fpx") ||
                            lastPath.endsWith(".pcd") ||
                            lastPath.endsWith(".jif") ||
                            lastPath.endsWith(".jfif") ||
                            lastPath.endsWith(".jp2") ||
                            lastPath.endsWith(".jpx") ||
                            lastPath.endsWith(".j2k") ||
                            lastPath.endsWith(".j2c") ||
                            lastPath.endsWith(".pdf");

                    // Block stylesheets and images with an empty response
                    if(isCssUrl || isImageUrl) {
                        // A stream that reports end of data at once, so the page receives an empty
                        // body.
                        InputStream in = new InputStream() {
                            @Override
                            public int read() throws IOException {
                                return -1;
                            }
                        };
                        return new WebResourceResponse("", "", in);
                    }
                }
            }

            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Loads an arbitrary URL only to extract a link preview. It turns on preview mode, installs a
     * fresh client so the preview branches apply, and registers the Parser bridge. Results come
     * back through linkPreview as onPreviewReady, or as onPreviewTimeout.
     */
    public void load(String url, LinkPreviewListener previewListener) {
        previewMode = true;

        setWebViewClient(new ProviderWebViewClient());

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        this.previewListener = previewListener;

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), "Parser");
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");

        loadUrl(url);
    }


    /**
     * Builds a script that collects title, description and image from the current page and passes
     * them to Parser.linkPreview. The script does nothing while a meta refresh of 2 seconds or
     * less is pending.
     */
    private void injectPreviewScript() {

        // Title comes from og:title, else document.title; description from meta description in
        // either capitalisation, else og:description. Image stops at the first non-empty of:
        // og:image, img.main-bg-image, link image_src, largest img, apple-touch-icon, icon. The
        // img scan skips svg, gif and inline gif data and takes the first usable img as default. A
        // later one wins if both computed sizes exceed the best so far, or, by the width-only
        // rule, if its width beats both. Example: 300x100 then 400x50 keeps the 400-wide image,
        // stored as 400x400.
        String script =
                "var title = '';\n" +
                "var refreshElement = document.querySelector('meta[http-equiv=refresh]');\n" +
                "var willRefresh = refreshElement != null && refreshElement.content != null && refreshElement.content != 'undefined';\n" +
                "if(willRefresh) {\n" +
                    "var array = refreshElement.content.split(';');\n" +
                    "if(array.length > 0) {\n" +
                        "var refreshTime = parseFloat(array[0]);\n" +
                        "willRefresh = refreshTime <= 2" +
                    "}" +
                "}" +
                "if (!willRefresh){\n" +
                    "var titleElement = document.querySelector('[property=\"og:title\"]');\n" +
                        "if(titleElement != null) {\n" +
                           "title = titleElement.content;\n" +
                        "}\n"+
                    "if(title == '') {\n" +
                        "title = document.title;\n" +
                    "}" +
                    "var desc = '';\n" +
                    "var descElement = document.querySelector('meta[name=description]');\n" +
                    "if(descElement != null) {\n" +
                            "desc = descElement.content;\n" +
                    "}\n" +
                    "if(desc == '') {\n" +
                            "descElement = document.querySelector('meta[name=Description]');\n" +
                            "if(descElement != null) {\n" +
                                "desc = descElement.content;\n" +
                            "}" +
                    "}" +
                    "if(desc == '') {\n" +
                        "descElement = document.querySelector('meta[property=\"og:description\"]');\n" +
                        "if(descElement != null) {\n" +
                            "desc = descElement.content;\n" +
                        "}" +
                    "}\n" +
                    "var image = '';\n" +
                    "var imageElement = document.querySelector('meta[property=\"og:image\"]');\n" +
                        "if(imageElement != null) {\n" +
                           "image = imageElement.content;\n"+
                        "}\n" +
                        "if(image == '') {\n" +
                           "imageElement = document.querySelector('img[class=main-bg-image]');\n"+
                           "if(imageElement != null) {\n" +
                            "image = imageElement.src\n"+
                            "}\n" +
                        "}\n" +
                        "if(image == '') {\n" +
                            "imageElement = document.querySelector('link[rel=image_src]');\n" +
                            "if(imageElement != null) {\n" +
                                "image = imageElement.href\n" +
                            "}\n" +
                        "}\n" +
                        "if(image == '') {\n" +
                            "var imageElements = document.getElementsByTagName('img');\n" +
                            "if(imageElements != null && imageElements.length > 0) {\n" +
                                "var width = 0;\n" +
                                "var height = 0;\n" +
                                "for(var i = 0; i < imageElements.length;i++) {\n" +
                                    "imageElement = imageElements[i];\n" +
                                    "if(imageElement == null){\n" +
                                        "continue;\n" +
                                    "}\n" +
                                    "var newImage = imageElement.src;\n" +
                                    "if (newImage == '' || typeof newImage == 'undefined' || newImage.includes('data:image/gif')) {\n" +
                                        "continue;\n" +
                                    "}\n" +
                                    "var extension = newImage.split('.').pop();\n" +
                                    "var validExtension = extension == null || (!extension.toLowerCase().startsWith('svg') && !extension.toLowerCase().startsWith('gif'));\n" +
                                    "if(image == '' && validExtension) {\n" +
                                        "image = newImage;\n" +
                                    "}\n" +
                                    "if(validExtension) {\n" +
                                        "var style = window.getComputedStyle(imageElement);\n" +
                                        "if(style != null) {\n" +
                                            "var newWidth = parseFloat(style.getPropertyValue(\"width\"));\n" +
                                            "var newHeight = parseFloat(style.getPropertyValue(\"height\"));\n" +
                                            "if (isNaN(newWidth)) {\n" +
                                                "newWidth = 0;\n" +
                                            "}\n" +
                                            "if(isNaN(newHeight)) {\n" +
                                                "newHeight = 0;\n" +
                                            "}\n" +
                                            "if (newWidth > width && newHeight > height) {\n" +
                                                "width = newWidth;\n" +
                                                "height = newHeight;\n" +
                                                "image = imageElement.src;\n" +
                                            "} else if (newWidth > width && newWidth > height) {\n" +
                                                "width = newWidth;\n" +
                                                "height = newWidth;\n" +
                                                "image = imageElement.src;\n" +
                                            "} else if ((width < 200 && newHeight >= width && newHeight > height) || (height < 50 && newHeight > 50 && newWidth > 200)) {\n" +
                                                "width = newHeight;\n" +
                                                "height = newHeight;\n" +
                                                "image = imageElement.src;\n" +
                                            "}\n" +
                                        "}\n" +
                                    "}\n" +
                                "}\n" +
                            "}\n" +
                        "}\n" +
                        "if(image == '') {\n" +
                            "imageElement = document.querySelector('link[rel=apple-touch-icon]');\n" +
                            "if(imageElement != null) {\n" +
                                "image = imageElement.href\n" +
                            "}\n" +
                        "}\n" +
                        "if(image == '') {\n" +
                            "imageElement = document.querySelector('link[rel=icon]');\n" +
                            "if(imageElement != null) {\n" +
                                "image = imageElement.href\n" +
                            "}\n" +
                        "}\n" +
                        "Parser.linkPreview(document.location.href, title, desc, image);\n" +
                    "}";


        // Runs in the current document; results come back only through Parser.
        loadUrl("javascript:" + script);
    }

    /**
     * Injects a debounce driven by a MutationObserver. Each DOM change restarts a 500 ms timer;
     * once the DOM stays quiet that long, the timer disables further restarts and calls
     * Parser.parseWebpage, which scrapes. The typeof guard keeps repeated injections from adding
     * another observer, and the last line restarts the timer on each injection. Posted to the main
     * looper because WebView calls must run on the UI thread.
     */
    private void injectMutationScript() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String script =
                        "if (typeof myTimeout == 'undefined') {\n" +
                                "var myTimeout;\n" +
                                "var resetTimeout = function() {\n" +
                                "clearTimeout(myTimeout);\n" +
                                "myTimeout = setTimeout(function(){\n"+
                                "resetTimeout = function(){};\n"+
                                "Parser.parseWebpage(\"not callback\");}, 500);\n" +
                                "};\n" +
                                "var observer = new MutationObserver(function(mutations, observer){\n" +
                                "resetTimeout();\n" +
                                "});\n" +
                                "observer.observe(document, { attributes: true, childList: true, subtree: true });\n}\n" +
                                "if (typeof resetTimeout != 'undefined') resetTimeout();";
                loadUrl("javascript:"+script);
            }
        });

    }

    /**
     * Makes the page request a fresh high-accuracy position 2 seconds later, with a 5-second limit
     * and no cached fix. Success reloads the page. Failure, or an exception, calls
     * Parser.parseWebpage with "1:" or "2:" before the error, which scrapes the page as it is.
     * retryLocation is cleared first, so resource loads stop re-arming the mutation watcher.
     */
    private void retryGeolocation() {
        retryLocation = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String script =
                        "if (typeof myTimeout == 'undefined') { var myTimeout = 0; }\n" +
                                "var reloadPage = function() {\n" +
                                "window.location.reload(true);" +
                                "};\n" +
                                "var resetTimeout = function(){\n" +
                                "clearTimeout(myTimeout);\n" +
                                "myTimeout = setTimeout(function() {\n" +
                                "var options = {\n" +
                                "enableHighAccuracy: true,\n" +
                                "timeout: 5000,\n" +
                                "maximumAge: 0\n" +
                                "};" +
                                "try {window.navigator.geolocation.getCurrentPosition(reloadPage, function(err) {Parser.parseWebpage(\"1:\" + err.message)}, options);}\n" +
                                "catch(err) {Parser.parseWebpage(\"2:\" + err);}" +
                                "}, 2000);\n" +
                                "};\n" +
                                "resetTimeout();";
                loadUrl("javascript:"+script);
            }
        });

    }

    /**
     * Reads a JavaScript asset, or the cached scrape script, and evaluates it in the page. The
     * callback acts only for the scrape and flight scripts; other files such as the jQuery asset
     * run only for their side effects. A read failure is logged and nothing is evaluated.
     */
    private void evaluateScript(final String script) {

        try {
            String fileContents = null;
            // The scrape script is cached in the static field after its first asset read, unless
            // loadQueries already supplied the downloaded copy. Every other script is read from
            // assets each time.
            if(!script.equals("js/scrap_script.js") || scrapeScript == null){
                InputStream is = context.getAssets().open(script);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                fileContents = sb.toString();

                if(script.equals("js/scrap_script.js")) {
                    scrapeScript = fileContents;
                }
            } else {
                fileContents = scrapeScript;
            }

            // evaluateJavascript returns the script's final value encoded as JSON, or the text
            // "null" when there is none.
            evaluateJavascript(fileContents, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (script.equals("js/scrap_script.js")) {
                        // Duplicate guard: the scrape can run again after a DOM watch, a
                        // geolocation error or a reload, and only the first completed result is
                        // delivered.
                        if(resultDelivered) {
                            return;
                        }
                        try {
                            Log.d("Scraper", result);
                            JsonObject json = null;
                            // True when there is a non-null result, which is then parsed as a JSON
                            // object. A result that is a JSON string or array throws here, and the
                            // catch reports null.
                            boolean resultIsNullCase = result != null && !result.equals("null");
                            if (resultIsNullCase) {
                                json = new JsonParser().parse(result).getAsJsonObject();
                            }

                            // A false return means providerData was switched to the secondary
                            // keywords and URL, so this result is discarded and the request runs
                            // again. applySecondaryQuery marks the data isSecond, so this happens
                            // at most once.
                            if(!applySecondaryQuery(json)) {
                                handleRequest(providerData);
                                return;
                            }

                            if (json != null) {

                                // name and, for "sephora", the saved requestCreationInformation
                                // come from the request rather than from the page.
                                if (MessageUtils.hasKey(providerData, "name")) {
                                    json.add("name", providerData.get("name"));
                                }

                                if ("sephora".equals(provider) && requestInfo != null) {
                                    json.add("requestCreationInformation", requestInfo);
                                }

                                // custom_provider always ends with a title. A missing or empty
                                // scraped title is replaced by titleFromUrl of getUrl(), which is
                                // the provider template, and the source is set to ub_website.
                                if (provider.equals("custom_provider")) {
                                    try {
                                        // Force Custom tile to have a title
                                        if (!MessageUtils.hasKey(json, "title")) {
                                            json.addProperty("title", MessageUtils.titleFromUrl(getUrl()));
                                        } else if (json.get("title").getAsString().isEmpty()) {
                                            json.addProperty("title", MessageUtils.titleFromUrl(getUrl()));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    json.addProperty("source", "ub_website");
                                }

                                // "change_money" builds its tile from the request data, taking
                                // only convertedPrice from the page.
                                if(provider.equals("change_money")) {

                                    if(json.has("convertedPrice")) {
                                        providerData.add("convertedPrice", json.get("convertedPrice"));
                                    }

                                    TileModel model = gson.fromJson(providerData, TileModel.class);
                                    dataParseListener.onDataReady(model, callbackTag);
                                    resultDelivered = true;

                                } else if (provider.equals("yelp") || provider.equals("yelp_list")) {

                                    if (json.has("name")) {

                                        if (json.get("name").getAsString() != null && !result.equals("null")) {
                                            TileModel model = gson.fromJson(json, TileModel.class);

                                            if (dataParseListener != null) {
                                                dataParseListener.onDataReady(model, callbackTag);
                                            }

                                            resultDelivered = true;

                                        } else {

                                            if (dataParseListener != null) {
                                                dataParseListener.onDataReady(null, callbackTag);
                                            }

                                            resultDelivered = true;
                                        }

                                    } else {

                                        if (dataParseListener != null) {
                                            dataParseListener.onDataReady(null, callbackTag);
                                        }
                                        resultDelivered = true;
                                    }

                                } else {

                                    if (provider.equals("net_a_porter")) {
                                        if(json.has("img")) {
                                            String src = json.get("img").getAsString();
                                            if(src != null && src.startsWith("//")) {
                                                src = "http:" + src;
                                                json.addProperty("img", src);
                                            }
                                        }
                                    }

                                    TileModel model = gson.fromJson(json, TileModel.class);

                                    // Map tiles take the ignored flag from the request. A missing
                                    // image or title is logged as a non-fatal exception carrying
                                    // the raw result.
                                    if ("googlemaps".equals(provider)) {

                                        model.setIgnored(isIgnored);

                                        if (model.getImage() == null) {
                                            MessageUtils.logException(new Throwable("Not crash, For logs: Google maps scraping, Missing image: " + result));
                                        } else if (model.getTitle() == null) {
                                            MessageUtils.logException(new Throwable("Not crash, For logs: Google maps scraping, Missing title: " + result));
                                        }
                                    }

                                    if (dataParseListener != null) {
                                        dataParseListener.onDataReady(model, callbackTag);
                                    }

                                    resultDelivered = true;
                                }

                            } else {

                                // With no parsed object the result is null for every provider
                                // except "change_money", which still builds its tile from the
                                // request data.
                                if (dataParseListener != null) {
                                    if (!provider.equals("change_money")) {
                                        dataParseListener.onDataReady(null, callbackTag);
                                        resultDelivered = true;
                                    } else {
                                        TileModel model = gson.fromJson(providerData, TileModel.class);
                                        dataParseListener.onDataReady(model, callbackTag);
                                        resultDelivered = true;
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            // Any failure while parsing or converting reports null, so the
                            // listener still gets an answer.
                            dataParseListener.onDataReady(null, callbackTag);
                            resultDelivered = true;
                        }

                    } else if (script.equals("js/flight_price_script.js")) {
                        // The flight price arrives as a JSON string and its quotes are stripped,
                        // for example "\"120\"" becomes 120. A null result reports null without
                        // setting resultDelivered, so a later run can still deliver a price.
                        if(resultDelivered) {
                            return;
                        }
                        try {
                            if (result != null && !result.equals("null")) {
                                flightPriceListener.onFlightPriceReady(result.replace("\"","" ));
                                resultDelivered = true;
                            } else {
                                flightPriceListener.onFlightPriceReady(null);
                            }
                        } catch (Exception ex) {
                            flightPriceListener.onFlightPriceReady(null);
                        }

                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the provider scrape in order: the jQuery asset (skipped for "sephora"), then either the
     * flight script, or the isNil helper, the injected globals and the scrape script. It does
     * nothing after destroy has cleared provider. Without queries or provider selectors, no scrape
     * result is reported at all.
     */
    private void runScrapeScript() {
        if(provider == null) {
            return;
        }

        if(!provider.equals("sephora")) {
            evaluateScript("js/jquery-3.4.1.min.js");
        }

        if(provider.equals("biggerpan_flight")) {
            evaluateScript("js/flight_price_script.js");
        } else {
            // Defines a global isNil, true for falsy values and for empty plain objects, for
            // scripts run later in the page.
            loadUrl("javascript:function isNil(el) {\n" +
                    "return !el || typeof el === 'undefined' || el === null || Object.keys(el).length === 0 && el.constructor === Object;\n" +
                    "}");

            if(queries == null) {
                return;
            }

            JsonObject queryJsonObject = queries.getAsJsonObject(provider);
            if(queryJsonObject != null && queryJsonObject.has("selectors")) {

                JsonElement jsonSelectors = queryJsonObject.getAsJsonObject("selectors");

                // Positional format arguments: 1 is the request data, 2 and 3 the two image
                // tables, 4 the selectors, 5 the logo table. Each is placed inside a single-quoted
                // JavaScript string and parsed with JSON.parse.
                String injectorStr =
                        "let parameters = JSON.parse('%1$s');\n" +
                                "let cuisineImagesYelp = JSON.parse('%2$s');\n" +
                                "let cuisineImagesEat24 = JSON.parse('%3$s');\n" +
                                "let selectors = JSON.parse('%4$s');\n" +
                                "let selectorsKeys = Object.keys(selectors);\n" +
                                "let websitesLogos = JSON.parse('%5$s');\n";

                // In the request JSON, backslashes are doubled and single quotes escaped so it
                // stays intact inside the single-quoted string. In the selectors, each double
                // quote becomes backslash-quote. The image and logo tables are inserted unchanged.
                // This evaluation is issued before the scrape script, so the globals already exist
                // when it runs.
                evaluateJavascript(String.format(injectorStr, providerData.toString().replace("\\", "\\\\").replaceAll("'", "\\\\'"), cuisineImagesYelp.toString(), cuisineImagesEat24.toString(), jsonSelectors.toString().replaceAll("\\\"", "\\\\\""), websitesLogos.toString()), null);

                evaluateScript("js/scrap_script.js");
            }
        }
    }

    /**
     * Chooses an image key from the request entity and keywords, then picks one image for that key
     * by hashing searchTerm. Lookup order: the last location_type, the entity types and name, the
     * professional value, the keywords, and finally "other"; any exception also falls back to
     * "other".
     */
    private String findCuisineImage(String searchTerm) {

        try {
            if (providerData.has("entity")) {
                JsonObject entityObject = providerData.getAsJsonObject("entity");

                if (entityObject != null && entityObject.has("location_type")) {
                    JsonArray jsonLocationTypes = entityObject.getAsJsonArray("location_type");

                    if (jsonLocationTypes != null && jsonLocationTypes.size() > 0) {
                        String locationType = jsonLocationTypes.get(jsonLocationTypes.size() - 1).getAsString().toLowerCase();
                        if (cuisineImagesYelp.has(locationType)) {
                            return pickCuisineImage(locationType, searchTerm);
                        }

                        String key = locationType + "s";
                        if (cuisineImagesYelp.has(key)) {
                            return pickCuisineImage(key, searchTerm);
                        }
                    }
                }

                if (entityObject != null && entityObject.has("type")) {
                    JsonArray jsonTypes = entityObject.getAsJsonArray("type");

                    if (jsonTypes != null && jsonTypes.size() > 0) {

                        // A named restaurant or franchise type means no generic image. null is
                        // returned, and handleRequest then loads the provider page to get an
                        // image.
                        for (int i = 0; i < jsonTypes.size(); i++) {
                            String type = jsonTypes.get(i).getAsString();

                            if (type != null &&
                                    (type.equals("restaurant_name") || type.equals("coffee_shop_franchise") ||
                                            type.equals("restaurant_franchise"))) {
                                return null;
                            }
                        }

                        // Only the last type is tried, after the entity's own name, each first as
                        // is and then with "s" added. Example: type "Bakery" is looked up as
                        // "bakery", then "bakerys".
                        String type = jsonTypes.get(jsonTypes.size() - 1).getAsString().toLowerCase();
                        if (MessageUtils.hasKey(entityObject, "name")) {
                            String name = entityObject.get("name").getAsString();
                            if (name != null && cuisineImagesYelp.has(name.toLowerCase())) {
                                return pickCuisineImage(name.toLowerCase(), searchTerm);
                            }
                        }

                        if (cuisineImagesYelp.has(type)) {
                            return pickCuisineImage(type, searchTerm);
                        }

                        String key = type + "s";
                        if (cuisineImagesYelp.has(key)) {
                            return pickCuisineImage(key, searchTerm);
                        }
                    }
                }

                if(entityObject != null && entityObject.has("professional")) {
                    // professional is matched without lower-casing.
                    String professional = entityObject.get("professional").getAsString();

                    if(professional != null) {
                        if(cuisineImagesYelp.has(professional)) {
                            return pickCuisineImage(professional, searchTerm);
                        }

                        String key = professional + "s";
                        if (cuisineImagesYelp.has(key)) {
                            return pickCuisineImage(key, searchTerm);
                        }
                    }
                }
            }

            if(providerData.has("keywords")) {
                String keywords = providerData.get("keywords").getAsString().toLowerCase();

                if(keywords != null) {
                    if(cuisineImagesYelp.has(keywords)) {
                        return pickCuisineImage(keywords, searchTerm);
                    }

                    String key;
                    // Plural guess for keywords: every "man" becomes "men", otherwise "s" is
                    // appended. Examples: "fisherman" tries "fishermen", "pizza" tries "pizzas".
                    if(keywords.contains("man")) {
                        key = keywords.replace("man", "men");
                    } else {
                        key = keywords + "s";
                    }

                    if (cuisineImagesYelp.has(key)) {
                        return pickCuisineImage(key, searchTerm);
                    }
                }
            }

            // The table needs an "other" entry: without it this call throws, and the retry after
            // the catch throws out of the method.
            return pickCuisineImage("other", searchTerm);

        } catch (Exception ignored){}

        return pickCuisineImage("other", searchTerm);
    }

    /**
     * Deterministic pick, so the same key and search term always give the same image. Example:
     * searchTerm "ab" sums to 195, and with 11 images the index is 195 % 11 = 8.
     */
    private String pickCuisineImage(String key, String searchTerm) {
        JsonArray jsonImages = cuisineImagesYelp.getAsJsonArray(key);
        int index = hashIndex(searchTerm, jsonImages.size());
        return jsonImages.get(index).getAsString();
    }

    /**
     * Returns false only when the entity's type list is exactly ["url"]. A missing entity, any
     * other shape, or an exception returns true. handleRequest reports null for custom_provider
     * when this is false.
     */
    private boolean isUrlEntity() {

        try {
            if (MessageUtils.hasKey(providerData, "entity")) {
                JsonObject entity = providerData.getAsJsonObject("entity");
                if(entity != null && MessageUtils.hasKey(entity, "type")) {
                    JsonArray types = entity.getAsJsonArray("type");
                    if(types != null && types.size() == 1 && "url".equals(types.get(0).getAsString())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Chooses one of a fixed list of 11 hotel images by hashing the term, so the same keywords
     * always show the same image.
     */
    private String randomHotelImage(String term) {
        String[] urls = new String[] {
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/21250282.jpg?k=9446cf58c8f01fe0fdc2f55589ba7cbfff18081b9e6c746165011e3c109df87c&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/89829359.jpg?k=05faac1718f39c2072e294d674025ac7857ac1be426f838c2957693fca26edba&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/81497844.jpg?k=1d4d14fe7266006eff847c3b09d9f5efedf97fd3d552e21f47d22ca642273a55&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/78455180.jpg?k=e83ed24f432d2fa4894222cebd2200788e5de2228f5c447b0851ee23a60e9a1b&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/19842921.jpg?k=4c3702cc9adde23ac30f5302bb84b57b903f00ddc370aefd757cf5aad2782d09&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/22885779.jpg?k=6a6ff2905dbd44e21a17b59665b9a72657a57833d8651c9c674f65742aa0993b&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/60689053.jpg?k=d3cab6e4011c42d27e7bc9a38eb5d2375a42524621b5a85feeddb97c155243d9&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/27109276.jpg?k=fbfa57ef957501ba99fb171ef55d56abd57a37ff1e7fb94e8a3f513e60deeee2&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/52350214.jpg?k=9e15bbde9238ed7742440f56734ff15b0c21fa10992080198758d78ee448fc0d&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/58246050.jpg?k=dcdf04c3b054b3acc812de669132ed8f8be6b34ce4ac0b0c48ce08bc02748147&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square200/105495027.jpg?k=759672cfcc669c0257e4d088173b7a299fdd03391ccbd471aef9e3c1597249e7&o="
        };

        int index = hashIndex(term, urls.length);
        return urls[index];
    }

    // Picks a deterministic index in [0, range) from a seed term
    private int hashIndex(String term, int range) {
        if(term == null || range <= 0) {
            return 0;
        }

        // Sums the character codes. Example: "ab" gives 97 + 98 = 195, and 195 % 11 = 8.
        int hash = 0;
        for (int i = 0; i < term.length(); i++) {
            hash += (int) term.charAt(i);
        }

        int index = hash % range;
        // A very long term can overflow the sum to a negative value; the negative remainder is
        // then mapped to 0.
        if(index < 0 || index >= range) {
            index = 0;
        }

        return index;
    }

    /**
     * Scales degrees to integer units of 1e-7 degrees, truncating toward zero. Example: 48.8566
     * becomes 488566000. Every valid latitude or longitude, at most 1,800,000,000 in this form,
     * fits in an int.
     */
    private int toE7(double coordinate) {
        return (int) (coordinate * Math.pow(10, 7));
    }

    /**
     * Builds a descriptor of space-separated fields holding the coordinates in E7 form and the
     * current milliseconds followed by "000", then Base64-encodes it with the default flags for
     * use as a URL parameter.
     */
    private String buildUule(double latitude, double longitude) {
        String uule = "role:1" +
                " producer:12" +
                " provenance:6" +
                " timestamp:" + System.currentTimeMillis() + "000" +
                " latlng{" +
                "latitude_e7:" + toE7(latitude) +
                " longitude_e7:" + toE7(longitude) +
                "} radius:93000";
        uule = Base64.encodeToString(uule.getBytes(), Base64.DEFAULT);
        return uule;
    }

    /**
     * Adds region and location parameters only when coordinates are known, treating exactly 0,0 as
     * unknown. The added text starts with "&", so url must already have a query string; the
     * country comes from the LocationModel unencoded.
     */
    private String appendLocation(String url) {
        if(location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {

            String uule = buildUule(location.getLatitude(), location.getLongitude());
            url += "&gl="+location.getCountry()+"&ie=utf-8&oe=utf-8&pws=0&uule=a+" + uule;
        }

        return url;
    }

    /*
    * Switches to the secondary request when mandatory data is missing from the scraped result.
    *
    * Returns false when the secondary request has been applied, true otherwise.
    * */
    private boolean applySecondaryQuery(JsonObject json) {

        try {

            // If current request is secondary do not apply it.
            if (MessageUtils.hasKey(providerData, "isSecond")) {
                return true;
            }

            // Check if request has a mandatory list of values (what is contained)
            if (MessageUtils.hasKey(providerData, "mandatory_data") && providerData.get("mandatory_data").isJsonArray() &&
                    MessageUtils.hasKey(providerData, "secondKeywords") && MessageUtils.hasKey(providerData, "secondUrl")) {

                // A missing result never satisfies the mandatory data
                boolean isEligible = json != null;

                // Example: mandatory_data ["img","title"] with a scraped {"title":"X","img":""}
                // fails on img. title (when secondTitle exists), keywords and url are then
                // replaced, isSecond is set, and the method returns false. If the request lacks
                // the mandatory array, secondKeywords or secondUrl, the result is accepted
                // unchanged.
                if (isEligible) {

                    // Also check if data is NULL or EMPTY (if null it does not have the key)
                    JsonArray jsonArray = providerData.get("mandatory_data").getAsJsonArray();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        String key = jsonArray.get(i).getAsString();
                        // Each key needs a non-empty string value. A missing key gives a null
                        // element, so both checks fail for it.
                        isEligible &= MessageUtils.hasKey(json, key);

                        JsonElement parsedElement = json.get(key);
                        // A nested object value throws here, which ends in the catch and returns
                        // true, so the result is accepted.
                        String parsedVal = parsedElement != null && !parsedElement.isJsonNull() ? parsedElement.getAsString() : null;
                        isEligible &= parsedVal != null && !parsedVal.isEmpty();
                    }
                }

                // Use secondary request
                if (!isEligible) {
                    if (MessageUtils.hasKey(providerData, "secondTitle")) {
                        providerData.add("title", providerData.get("secondTitle"));
                    }

                    // url is read back only by the map and "amazon" branches of handleRequest; the
                    // others rebuild it from the template using the new keywords.
                    providerData.add("keywords", providerData.get("secondKeywords"));
                    providerData.add("url", providerData.get("secondUrl"));
                    providerData.addProperty("isSecond", true);
                }

                return isEligible;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Starts or restarts a request from data, which is always providerData in this class. Only
     * requests with call_type "web", or the flight provider, get past the first checks; everything
     * else reports null at once. Fixed-output providers then report a tile straight away. The rest
     * fill their URL template and load it, and scraping continues in onPageFinished.
     */
    public void handleRequest(JsonObject data) {

        if(queries == null || data == null) {
            if(dataParseListener != null) {
                dataParseListener.onDataReady(null, callbackTag);
            }
            return;
        }

        try {
            // An exception from this check, such as a call_type that is not a string, is logged
            // and the request goes on.
            if (!MessageUtils.hasKey(data, "call_type") || !"web".equals(data.get("call_type").getAsString())) {

                // Special case for flight (flight does not call onDataReady)
                if (!"biggerpan_flight".equals(provider)) {

                    if (dataParseListener != null) {
                        dataParseListener.onDataReady(null, callbackTag);
                    }

                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Template holding placeholders such as ___$KEYWORDS___ and ___$LOCATION___, or null when
        // queries has no url for the provider.
        String url = getUrl();
        final String keywords;
        String location;
        String paramsUrl;
        String name;
        JsonObject queryOutputData;
        TileModel tileModel;

        switch (provider) {
            case "yelp":
            case "yelp_list":

                // When keywords and location are present and image scraping is not requested, the
                // tile is built without loading anything. If no image is found, or scrapeYelpImg
                // is true, control falls through into the next case, which fills the same
                // placeholders and loads the page.
                if(url != null && MessageUtils.hasKey(data, "keywords")
                               && MessageUtils.hasKey(data, "location")) {

                    // When the image has to be scraped, the page is loaded below
                    if (!(MessageUtils.hasKey(data, "scrapeYelpImg") && data.get("scrapeYelpImg").getAsBoolean())) {
                        keywords = data.get("keywords").getAsString();
                        location = data.get("location").getAsString();

                        url = url.replace("___$KEYWORDS___", keywords)
                                .replace("___$LOCATION___", location);

                        // Determine image icon based on a key
                        if (MessageUtils.hasKey(data, "img_if_null") && !"https://assets.tiles.example/yelp_logo_red.jpg".equals(data.get("img_if_null").getAsString())) {
                            paramsUrl = data.get("img_if_null").getAsString();
                        } else {
                            paramsUrl = findCuisineImage(keywords + location);
                        }

                        // If found image for yelp emit result
                        if (paramsUrl != null && !paramsUrl.isEmpty()) {

                            // query output informations
                            JsonObject yelpOutputInfo = new JsonObject();

                            // Starts from the request's output_information when present, then adds
                            // the link, image, source, app id and web-app flag. A "contain"
                            // backgroundSize marks the image as an icon.
                            if (MessageUtils.hasKey(providerData, "output_information")) {
                                yelpOutputInfo = providerData.getAsJsonObject("output_information");
                            }

                            if (MessageUtils.hasKey(providerData, "name")) {
                                yelpOutputInfo.add("name", providerData.get("name"));
                            }
                            yelpOutputInfo.addProperty("href", url);
                            yelpOutputInfo.addProperty("img", paramsUrl);
                            yelpOutputInfo.addProperty("source", "yelp");
                            yelpOutputInfo.addProperty("app_id", "com.yelp.android");
                            yelpOutputInfo.addProperty("useWebApp", true);

                            if (MessageUtils.hasKey(yelpOutputInfo, "backgroundSize") && "contain".equals(yelpOutputInfo.get("backgroundSize").getAsString())) {
                                yelpOutputInfo.addProperty("imgIcon", true);
                            }

                            if (MessageUtils.hasKey(providerData, "title")) {
                                yelpOutputInfo.add("title", providerData.get("title"));
                            }

                            if (dataParseListener != null) {
                                tileModel = gson.fromJson(yelpOutputInfo, TileModel.class);
                                dataParseListener.onDataReady(tileModel, callbackTag);
                            }
                            // Returns without setting resultDelivered.
                            return;
                        }
                    }
                } else if (dataParseListener != null) {
                    dataParseListener.onDataReady(null, callbackTag);
                    return;
                }
            case "opentable":
            case "eat24":
            case "grubhub":
            case "meetup":

                // Both placeholders are replaced without URL encoding. Example:
                // "q=___$KEYWORDS___&l=___$LOCATION___" with pizza and Paris becomes
                // "q=pizza&l=Paris".
                if (url != null && (MessageUtils.hasKey(data, "keywords") && MessageUtils.hasKey(data, "location"))) {
                    url = url.replace("___$KEYWORDS___", data.get("keywords").getAsString())
                            .replace("___$LOCATION___", data.get("location").getAsString());
                } else {
                    url = null;
                }

                break;

            case "justeat":

                if (url != null && (MessageUtils.hasKey(data, "keywords") && MessageUtils.hasKey(data, "location"))) {

                    keywords = data.get("keywords").getAsString();
                    location = data.get("location").getAsString();
                    url = url.replace("___$KEYWORDS___", keywords).replace("___$LOCATION___", location);
                } else {
                    url = null;
                }

                break;

            case "justeat_cuisine":
            case "fandango":
            case "fandango_movie_genre":
            case "fandango_celebrity":
            case "youtube":
            case "tmdb":
            case "stubhub":
            case "mr_porter":
            case "net_a_porter":
            case "booking":
            case "viator":
            case "sephora":
            case "google_maps":
            case "googlemaps":
            case "odeon":
            case "boots":
            case "amazon":
            case "drizly":
            case "biggerpan_flight":

                // Only the keywords placeholder is filled. Map providers and "amazon" then use the
                // request's own url when it has one, since the constructor keeps it only for them.
                // Map providers also append the device location when the request asks for nearby
                // results, through location "nearby" or nearby true.
                if (url != null && (MessageUtils.hasKey(data, "keywords"))) {

                    keywords = data.get("keywords").getAsString();
                    url = url.replace("___$KEYWORDS___", keywords);

                    if(provider.equals("google_maps") || provider.equals("googlemaps")) {

                        if(MessageUtils.hasKey(providerData, "url")) {
                            url = providerData.get("url").getAsString();
                        }

                    } else if(provider.equals("amazon") && MessageUtils.hasKey(providerData, "url")) {
                        url = providerData.get("url").getAsString();
                    }

                    if((provider.equals("google_maps") || provider.equals("googlemaps")) && MessageUtils.hasKey(providerData, "location") && "nearby".equals(providerData.get("location").getAsString())) {
                        url = appendLocation(url);
                    }

                    if((provider.equals("google_maps") || provider.equals("googlemaps")) && MessageUtils.hasKey(providerData, "nearby") && providerData.get("nearby").getAsBoolean()) {
                        url = appendLocation(url);
                    }
                } else {
                    url = null;
                }

                break;

            // Builds a fixed tile without loading a page, titled from the request or a default,
            // with the filled template as its link. This branch always returns.
            case "getyourguide":

                if (url != null && MessageUtils.hasKey(data, "keywords")) {
                    keywords = data.get("keywords").getAsString();
                    url = url.replace("___$KEYWORDS___", keywords);

                    queryOutputData = new JsonObject();
                    if(MessageUtils.hasKey(providerData, "title")) {
                        queryOutputData.add("title", providerData.get("title"));
                    } else {
                        queryOutputData.addProperty("title", "Book tickets and tours");
                    }

                    if(MessageUtils.hasKey(providerData, "name")) {
                        queryOutputData.add("name", providerData.get("name"));
                    }
                    queryOutputData.addProperty("desc", "");
                    queryOutputData.addProperty("img", "http://www.eu-startups.com/wp-content/uploads/2017/11/Get-Your-Guide-Funding.png");
                    queryOutputData.addProperty("href", url);
                    queryOutputData.addProperty("source", "getyourguide");
                    queryOutputData.addProperty("app_id", "com.getyourguide.android");
                    queryOutputData.addProperty("useWebApp", true);

                    if(dataParseListener != null) {
                        tileModel = gson.fromJson(queryOutputData, TileModel.class);
                        dataParseListener.onDataReady(tileModel, callbackTag);
                        resultDelivered = true;
                    }

                } else {

                    if(dataParseListener != null) {
                        dataParseListener.onDataReady(null, callbackTag);
                        resultDelivered = true;
                    }
                }

                return;

            // custom_provider pages load in preview mode, so the metadata script and linkPreview
            // produce the tile instead of the selector scrape.
            case "custom_provider":

                if(dataParseListener != null) {

                    // Return null when the entity is reduced to a single url type.
                    if (!isUrlEntity()) {
                        dataParseListener.onDataReady(null, callbackTag);
                        resultDelivered = true;
                        return;
                    }

                    // Load custom url from 'keywords' key
                    if (url != null && (MessageUtils.hasKey(data, "keywords"))) {
                        previewMode = true;

                        keywords = data.get("keywords").getAsString();
                        url = url.replace("___$KEYWORDS___", keywords);

                        // Load from 'href' key
                    } else if (MessageUtils.hasKey(data, "href")) {
                        // An href from the request is loaded directly; any address containing one
                        // specific site prefix is cut back to that site's root.
                        previewMode = true;
                        url = data.get("href").getAsString();

                        if (url != null && url.contains("https://www.lacoste.com")) {
                            url = "https://www.lacoste.com";
                        }

                    } else {

                        // Invalid request, return null
                        url = null;
                    }
                }

                break;


            // Builds a fixed tile when a listener is set, using a hotel image chosen from the
            // keywords and "Find hotel" as the default title. No page is loaded in that case.
            case "edreams":

                if (url != null && (MessageUtils.hasKey(data, "keywords"))) {

                    queryOutputData = new JsonObject();
                    name = data.get("keywords").getAsString();
                    url = url.replace("___$KEYWORDS___", name);

                    if(providerData.has("output_information")) {
                        queryOutputData = providerData.getAsJsonObject("output_information");
                    }

                    queryOutputData.addProperty("href", url);
                    queryOutputData.addProperty("img", randomHotelImage(name));
                    queryOutputData.addProperty("source", "hotel");
                    queryOutputData.addProperty("app_id", "com.edreams.travel");
                    queryOutputData.addProperty("useWebApp", true);

                    if(MessageUtils.hasKey(providerData, "name")) {
                        queryOutputData.add("name", providerData.get("name"));
                    }

                    if(providerData.has("title")) {
                        queryOutputData.add("title", providerData.get("title"));
                    } else {
                        queryOutputData.addProperty("title", "Find hotel");
                    }

                    if(dataParseListener != null) {
                        tileModel = gson.fromJson(queryOutputData, TileModel.class);
                        dataParseListener.onDataReady(tileModel, callbackTag);
                        resultDelivered = true;
                        return;
                    }

                } else {

                    if(dataParseListener != null) {
                        dataParseListener.onDataReady(null, callbackTag);
                        resultDelivered = true;
                        return;
                    }
                }

                break;

            // The request gets web-app fields that later go into its tile. price and currency fill
            // the template's format specifiers in that order; two %s with "10" and "EUR" receive
            // "10", then "EUR".
            case "change_money":
                providerData.addProperty("useWebApp", true);
                providerData.addProperty("app_id", "com.venmo");

                if (url != null && (MessageUtils.hasKey(data, "price") && MessageUtils.hasKey(data, "currency"))) {
                    paramsUrl = data.get("price").getAsString();
                    name = data.get("currency").getAsString();
                    url = String.format(url, paramsUrl, name);
                } else {
                    url = null;
                }

                break;

            // Providers not listed load their template unchanged, placeholders included.
            default:
                break;
        }

        // Every path that reaches here either loads a page, whose finish drives scraping, or
        // reports null.
        if(url != null) {
            // Load url
            loadUrl(url);

        } else {
            // Dispatch null data
            if(dataParseListener != null) {
                dataParseListener.onDataReady(null, callbackTag);
                resultDelivered = true;
            }
        }
    }

    /**
     * onPreviewReady carries the extracted metadata. onPreviewTimeout is sent when the 10-second
     * fallback fires or when a page finishes before a preview arrived, and onPreviewReady may
     * still follow it.
     */
    public interface LinkPreviewListener {
        void onPreviewReady(String title, String desc, String image);
        void onPreviewTimeout();
    }

}
