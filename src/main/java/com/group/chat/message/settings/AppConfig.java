package com.group.chat.message.settings;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.messagesfilterer.IntentFilterer;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MetaData;
import com.group.chat.message.domain.entities.ReferencedRequest;
import com.group.chat.message.domain.entities.ShortenerResponse;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.TileRequest;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.view.ProviderWebView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import nlp.language.filter.LanguageFilter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Retrofit;

public class AppConfig extends ThreadDataSource {
    Retrofit retrofit;
    Gson gson;
    Context context;
    LocationModel location;
    ArrayList<ProviderWebView> webViews;

    private long lastRequestTime =0;

    public AppConfig(Retrofit tileretrofit, Gson mGson, Context pcontext, LocationModel loc) {
        retrofit=tileretrofit;
        gson=mGson;
        context=pcontext;
        location=loc;
        webViews  = new ArrayList<>();

    }

    public DataListBean<TileModel> cachedTiles(ArrayList<MessageModel> messageModels) {
        if (messageModels == null || messageModels.size()==0) {
            return null;
        }
        MessageModel message = messageModels.get(0);
        String id = message.getId();
        DataListBean<TileModel> cached= ChatPreferences.getInstance(context).getTileList(gson, id);
        if (cached != null) {
            // drop the cached tiles if their date no longer matches the message date
            if (Math.abs(message.getDate() - cached.getDate()) >= 100) {
                ChatPreferences.getInstance(context).removeKey(message.getId());
                cached = null;
            } else {
                cached.setOffline(true);
                cached.setMessageId(message.getId());
                for (int k = 0; k < cached.getResults().size(); k++) {
                    TileModel t = cached.getResults().get(k);
                    if (t != null) {
                        t.setMessageDate(message.getDate());
                    }
                }
            }
        }
        return cached;
    }

    public Observable<TileModel> loadTile(String link) {
        Callable<ObservableSource<? extends TileModel>> source = new TileLoader(this, link);
        return Observable.defer(source);
    }

    public void saveNerOutput(String rawTaggedEntity) {
        try {
            DataListBean<TileModel> taggedEntitiesData;
            Type entitiesType = new TypeToken<DataListBean<TileModel>>() {
            }.getType();
            taggedEntitiesData = gson.fromJson(rawTaggedEntity, entitiesType);
            if (taggedEntitiesData != null && taggedEntitiesData.getNerOutput() != null) {
                ChatPreferences.placeholder(context, taggedEntitiesData.getNerOutput());
            }
        } catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }

    public void clearWebViews() {
        if (webViews != null) {
            webViews.clear();
        }
    }

    public void logMessage(String logMessage) {
        MessageUtils.logEvent(context, logMessage, new JSONObject());
        Log.i("INFO", logMessage);
    }

    public Observable fetchImageUrl(String link){
        Callable<ObservableSource<? extends String>> callable = new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                return new ObservableSource<String>() {
                    @Override
                    public void subscribe(Observer<? super String> observer) {

                        TileModel tile = new TileModel();
                        tile.setLink(link);
                        MetaData metaData  = null;
                        try {
                            metaData = scrapeMetadata(tile);

                            if(metaData.getImageurl()!=null && !metaData.getImageurl().isEmpty()) {
                                observer.onNext(metaData.getImageurl());
                                observer.onComplete();
                            }else{
                                observer.onError(new Throwable("image is not obtained"));

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            observer.onError(e);
                        }

                    }
                };
            }
        };
        return Observable.defer(callable);

    }
    @Override
    protected Context getContext() {return context;}

    public boolean isMagicCardBlocked() {
        ChatPreferences preferences = ChatPreferences.getInstance(context);
        return (preferences.isMagicCardDisabled() || preferences.isActualMagicCardDisabled());
    }

    public void resetMagicCard() {
        ChatPreferences loginPreferences = ChatPreferences.getInstance(context);
        loginPreferences.acceptPrivacyPolicy(context);
        loginPreferences.setMagicCardDisabled(false);
        loginPreferences.setVerificationStatus(0);
    }

    public void logEvent(String logMessage) {
        MessageUtils.logEvent(context, logMessage, new JSONObject());
    }

    public boolean isPrivacyPolicyPending() {
        // Check whether the privacy policy still has to be shown
        return ChatPreferences.getInstance(context).shouldShowPrivacyPolicy(true);
    }

    private MetaData scrapeMetadata(TileModel tile) throws IOException {
        MetaData metaData = new MetaData(tile);

        // scrape the metadata
        String originalurl = tile.getLink();

        // check once for a redirect location header
        Connection conn = Jsoup.connect(tile.getLink());
        conn.followRedirects(false);
        Connection.Response response = conn.execute();
        if (response.hasHeader("location")) {
            String location = response.header("location");
            conn = Jsoup.connect(location);
        } else {
            conn = Jsoup.connect(originalurl);
        }

        conn.userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36");
        conn.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        conn.header("Accept-Language", "en-US,en;q=0.8");
        conn.timeout(20000);
        conn.ignoreContentType(true);


        Document doc = conn.get();

        Elements metaRefreshElements = doc.select("meta[http-equiv=refresh]");
        if (metaRefreshElements.size() > 0) {
            try {
                String value = metaRefreshElements.first().attr("content");
                int index = value.indexOf("url=");
                String redirect = value.substring(index + 4);
                conn = Jsoup.connect(redirect);
                conn.userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36");
                conn.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                conn.header("Accept-Language", "en-US,en;q=0.8");
                conn.timeout(20000);
                conn.ignoreContentType(true);
                doc = conn.get();

            } catch (Exception ex) {
                // ignore failures while following the meta refresh
            }
        }

        String url = doc.baseUri();
        Elements metaElements = doc.getElementsByTag("meta");

        //get title
        Elements titleElements = doc.select("meta[property=og:title]");
        String title  =  titleElements.attr("content");
        if (title == null || title.isEmpty()) {
            title = doc.title();
        }
        metaData.setTitle(title);

        //get description
        Elements descriptionElements = doc.select("meta[name=description]");

        String description = descriptionElements.attr("content");
        if (description.isEmpty() || description == null){
            descriptionElements = doc.select("meta[name=Description]");
            description = descriptionElements.attr("content");
        }
        if (description.isEmpty() || description == null){
            descriptionElements = doc.select("meta[property=og:description]");
            description = descriptionElements.attr("content");

        }
        if (description.isEmpty() || description == null){
            description = "";
        }
        metaData.setDescription(description);

        //get mediatype
        Elements mediumElements = doc.select("meta[name=medium]");
        String mediaType;
        if (mediumElements.size() > 0) {
            mediaType = mediumElements.attr("content");
            if (mediaType.equals("image")){
                mediaType = "photo";
            }
         } else {
            mediaType = doc.select("meta[property=og:type]").attr("content");
        }
        metaData.setMediatype(mediaType);


        Elements imageElements = doc.select("meta[property=og:image]");
        if (imageElements.size() > 0) {
            String image = imageElements.attr("content");
            if (!image.isEmpty()) {
                image = resolveUrl(url, image);
                metaData.setImageurl(image);
            }
        }

        if (metaData.getImageurl().isEmpty()){
            Elements img_bg = doc.select("img[class=main-bg-image]");
            if (img_bg.size() > 0) {
                String image = img_bg.attr("src");
                if (!image.isEmpty()) {
                    image = resolveUrl(url, image);
                    metaData.setImageurl(image);
                }
            }
        }


        if (metaData.getImageurl().isEmpty()) {
            Elements images = doc.select("img");
            if (images.size() > 0) {
                int prevHeight = 0;
                int prevWidth = 0;
                for (org.jsoup.nodes.Element currentImage : images) {
                    int height = 0;
                    int width = 0;
                    // only set image if first one or bigger than previous
                    String imgsrc = currentImage.attr("src");
                    String heightstring = "0";
                    String widthstring = "0";
                    if (currentImage.hasAttr("width")) {
                        widthstring = currentImage.attr("width");
                    }
                    if (currentImage.hasAttr("height")) {
                        heightstring = currentImage.attr("height");
                    }
                    String extension = MessageUtils.getExtension(imgsrc);
                    try {
                        width = Integer.parseInt(widthstring);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        height = Integer.parseInt(heightstring);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (height > prevHeight && width > prevWidth) {
                        prevHeight = height;
                        prevWidth = width;
                        if (!extension.equals("gif") && !extension.equals("svg")) {
                            imgsrc = resolveUrl(url, imgsrc);
                            metaData.setImageurl(imgsrc);
                        }
                    } else if (width > prevHeight && width > prevWidth) {
                        prevHeight = width;
                        prevWidth = width;
                        if (!extension.equals("gif") && !extension.equals("svg")) {
                            imgsrc = resolveUrl(url, imgsrc);
                            metaData.setImageurl(imgsrc);
                        }
                    } else if (height > prevWidth && height > prevHeight) {
                        prevHeight = height;
                        prevWidth = height;
                        if (!extension.equals("gif") && !extension.equals("svg")) {
                            imgsrc = resolveUrl(url, imgsrc);
                            metaData.setImageurl(imgsrc);
                        }
                    }
                    if (metaData.getImageurl().isEmpty() && !extension.equals("gif") && !extension.equals("svg")) {
                        imgsrc = resolveUrl(url, imgsrc);
                        metaData.setImageurl(imgsrc);
                    }
                }
            }
        }

        if (metaData.getImageurl().isEmpty()) {
            Elements imgsrcElements = doc.select("link[rel=image_src]");


            String imgsrc = imgsrcElements.attr("href");
            if (!imgsrc.isEmpty()) {
                imgsrc = resolveUrl(url, imgsrc);
                metaData.setImageurl(imgsrc);
            } else {
                imgsrcElements = doc.select("link[rel=apple-touch-icon]");
                imgsrc = imgsrcElements.attr("href");
                if (!imgsrc.isEmpty()) {
                    imgsrc = resolveUrl(url, imgsrc);
                    metaData.setImageurl(imgsrc);
                    metaData.setFavicon(imgsrc);

                } else {
                    imgsrcElements = doc.select("link[rel=icon]");
                    imgsrc = imgsrcElements.attr("href");
                    if (!imgsrc.isEmpty()) {
                        imgsrc = resolveUrl(url, imgsrc);
                        metaData.setImageurl(imgsrc);
                        metaData.setFavicon(imgsrc);
                    }
                }
            }
        }
        String faviconSrc;

        Elements iconsrcElements = doc.select("link[rel=apple-touch-icon]");
        faviconSrc= iconsrcElements.attr("href");
        if (!faviconSrc.isEmpty()) {
            faviconSrc = resolveUrl(url, faviconSrc);
            metaData.setFavicon(faviconSrc);
        } else {
            iconsrcElements = doc.select("link[rel=icon]");
            faviconSrc= iconsrcElements.attr("href");
            if (!faviconSrc.isEmpty()) {
                faviconSrc = resolveUrl(url, faviconSrc);
                metaData.setFavicon(faviconSrc);
            } else {
                iconsrcElements = doc.select("link[rel=\"shortcut icon\"]");
                faviconSrc= iconsrcElements.attr("href");
                if (!faviconSrc.isEmpty()) {
                    faviconSrc = resolveUrl(url, faviconSrc);
                    metaData.setFavicon(faviconSrc);
                }
            }
        }

        // loop through the meta tags and get attributes
        for (org.jsoup.nodes.Element metaElement : metaElements) {
            if (metaElement.hasAttr("property")) {
                String property = metaElement.attr("property").toString().trim();
                if (property.equals("og:url")) {
                    metaData.setUrl(metaElement.attr("content").toString());
                }
                if (property.equals("og:site_name")) {
                    metaData.setSitename(metaElement.attr("content").toString());
                }
            }
        }

        if (metaData.getUrl().equals("") || metaData.getUrl().isEmpty()) {
            // fall back to the host of the page url if opengraph gave no url
            URI baseUri = null;
            try {
                baseUri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (url == null) {
                metaData.setUrl(url);
            } else {
                metaData.setUrl(baseUri.getHost());
            }
        }


        return metaData;
    }


    public Observable<DataListBean<TileModel>> requestTiles(ArrayList<MessageModel> models) {

        if (models.size()==0){
            return Observable.error(new IllegalArgumentException("no messages supplied"));
        }
        if (!isPrivacyPolicyAccepted()) {
            Log.i("Messages Info","User has not yet accepted the Data Privacy Policy so not requesting server");
            // log that the request was not sent to the api
            logMessage("API Request: User has not yet accepted the Data Privacy Policy so we stop here");
            return Observable.error(new Throwable("API Request: User has not yet accepted the Data Privacy Policy so we stop here"));
        }

        MessageModel message = models.get(0);
        ChatPreferences loginPreferences = ChatPreferences.getInstance(context);

        TileService getTile = retrofit
                .create(TileService.class);

        JsonArray message_array = new JsonArray();

        String id = message.getId();
        String messageText = message.getText();

        if(messageText ==null || messageText.trim().isEmpty()) {
            return Observable.error(new IllegalArgumentException("Message is empty"));
        }

        JsonObject latest_message = new JsonObject();
        latest_message.addProperty("message", messageText);
        latest_message.addProperty("date",models.get(0).getDate());
        latest_message.addProperty("id",id);

        loginPreferences.setLastMessage(latest_message.toString());

        if (messageText != null && messageText.length() > 170) {
            return Observable.error(new IllegalArgumentException("text exceeded 170 characters"));

        }

        LanguageFilter messagesNlp = SettingsManager.getInstance().getLanguageFilter();
        String threadCountry = "";


        if (messagesNlp != null) {
            String sanitizedText = message.getText().replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
            ArrayList<String> sanitizedStrings = new ArrayList<>();
            sanitizedStrings.add(sanitizedText);
            if (!messagesNlp.isSupported(sanitizedStrings)) {
                loginPreferences.removeKey(models.get(0).getId());
                return Observable.error(new IllegalArgumentException("NLP only supports English"));
            }

        }

        IntentFilterer iFilter = SettingsManager.getInstance().getIntentFilterer();
        if (iFilter != null && !iFilter.hasIntent(message.getText())) {
            loginPreferences.removeKey(message.getId());
            return Observable.error(new IllegalArgumentException("No intent detected using on device model"));


        }

        // Looks at messages within the last week
        for (int i = 0; i < models.size(); i++) {
            MessageModel thisMessage = models.get(i);
            if (i == 1) {
                if (thisMessage.getDate() - message.getDate() > 604800000L) {
                    break;
                }
            } else if (i > 1) {
                MessageModel previousMessage = models.get(1);
                if (previousMessage.getDate() - thisMessage.getDate() > 604800000L) {
                    break;
                }

            }
            DataListBean<TileModel> cachedTiles = ChatPreferences.getInstance(context).getTileList(gson, models.get(i).getId());

            // send latest to the server for analysis
            if (i == 0) {
                JsonObject latest = new JsonObject();
                latest.addProperty("content", models.get(i).getText());
                latest.addProperty("type", "latest");
                latest.addProperty("timestamp", models.get(i).getDate());
                message_array.add(latest);

            } else if (cachedTiles != null && cachedTiles.getNerOutput() != null) {
                // already got the entities so re-use them
                message_array.add(cachedTiles.getNerOutput());
            }
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            threadCountry = tm.getSimCountryIso();
            if(threadCountry!=null){
                threadCountry = threadCountry.toUpperCase();
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            try {
                threadCountry = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        JSONObject properties = new JSONObject();

        // log whether the privacy policy was accepted
        if (!isPrivacyPolicyAccepted()){
            MessageUtils.logEvent(context, "API Request: User has not yet accepted the Data Privacy Policy still proceeded",properties);


        } else {
            MessageUtils.logEvent(context, "API Request: User accepted the Data Privacy Policy so we can proceed with request to api.tiles.example",properties);
            Log.i("INFO", "API Request: User accepted the Data Privacy Policy so we can proceed with request to api.tiles.example");
        }
        String packageName = context.getPackageName();
        TileRequest body = new TileRequest(this.location,threadCountry,message_array,MessageUtils.getAppVersion(context),packageName);
        long now = System.currentTimeMillis();
        if (lastRequestTime  ==0) {
            Log.i("API", "Requested: Time: " + now);
        } else {
            Log.i("API", "Requested: Time: " + now + " Diff: " + (now - lastRequestTime));
        }
        lastRequestTime = now;
        String content = "unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGftO3laHXSH3j38rTKlvvUER6FNu5c09EzURKmcPnllHL5JUUydlpT0vhr/J3z3Cn4SWvGTA2ixIr7ddRtMRetGKrW/yLEk9bXP5SsIwNpdb7isOETOrB1tArc7d8JvTwZo7SpGorWuEqY0hbgvnXUM66iccskylCbxrzCyYMRdU=";
        String key = "TKyz2AU66~s7a/K-";
        String token = MessageUtils.decrypt(content,key);
        message.setLastAnalyzed(System.currentTimeMillis());
        return getTile.fetchTiles(token, body).map(tileResponse -> {
            JsonObject date_entity = null;
            JsonObject location_entity = null;

            try {
                String event = null;
                String intents = null;
                JsonObject nerOutput = tileResponse.getNerOutput();
                if (nerOutput != null && nerOutput.has("intent")) {
                    JsonObject intentProvider = nerOutput.getAsJsonObject("intent");
                    if (intentProvider != null && intentProvider.has("intents")) {
                        JsonArray entities_array = null;

                        if (MessageUtils.hasKey(intentProvider, "entities")) {
                            entities_array = intentProvider.getAsJsonArray("entities");
                        }
                        if (entities_array != null) {
                            for (int i = 0; i < entities_array.size(); i++) {
                                JsonObject entity_object = entities_array.get(i).getAsJsonObject();
                                if (entity_object != null && MessageUtils.hasKey(entity_object, "type")) {
                                    JsonArray types = entity_object.getAsJsonArray("type");
                                    if (types != null) {
                                        for (int j = 0; j < types.size(); j++) {
                                            String ent_types = types.get(j).getAsString();
                                            if ("location".equals(ent_types)) {
                                                location_entity = entity_object;
                                                break;
                                            }
                                            if ("date".equals(ent_types)) {
                                                date_entity = entity_object;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        JsonArray intents_array = intentProvider.getAsJsonArray("intents");
                        if (intents_array != null && intents_array.size() > 0) {
                            String firstIntent = intents_array.get(0).getAsString();
                            if (firstIntent != null) {
                                String prefix = "";
                                // ids starting with '-' (other than -1) get the tutorial prefix
                                if (id != null && !id.equals("-1") && id.length() > 0 && id.charAt(0) == '-') {
                                    prefix = "Tut-";
                                }
                                if (firstIntent.equals("no intent")) {
                                    event = prefix + "Intent not detected";
                                } else {
                                    event = prefix + "Intent detected";
                                }
                                intents = intents_array.toString();
                            }
                        }
                    }
                }

                if (intents != null && event != null) {
                    JSONObject intentProperties = new JSONObject();
                    intentProperties.put("intents", intents);
                    MessageUtils.logEvent(context, event, intentProperties);
                }

                if (tileResponse.getResults() != null) {
                    for (int k = 0; k < tileResponse.getResults().size(); k++) {
                        TileModel tile = tileResponse.getResults().get(k);
                        if (tile != null) {
                            if (location_entity != null) {
                                tile.setLocationEntity(location_entity);
                            }
                            if (date_entity != null) {
                                tile.setDateEntity(date_entity);
                            }
                        }
                    }
                }

                if (tileResponse.getProviders() != null) {
                    for (int k = 0; k < tileResponse.getProviders().size(); k++) {
                        JsonObject provider = tileResponse.getProviders().get(k);
                        if (MessageUtils.hasKey(provider, "output_information")) {
                            JsonObject outputInformation = provider.getAsJsonObject("output_information");
                            if (outputInformation != null) {
                                if (location_entity != null) {
                                    outputInformation.add("locationEntity", location_entity);
                                }
                                if (date_entity != null) {
                                    outputInformation.add("dateEntity", date_entity);
                                }
                                if (MessageUtils.hasKey(provider, "requestCreationInformation")) {
                                    outputInformation.add("requestCreationInformation", provider.get("requestCreationInformation"));
                                }
                                outputInformation.addProperty("messageDate", models.get(0).getDate());
                            }
                        }
                        // custom providers with an image become app tiles
                        if (MessageUtils.hasKey(provider, "provider") && "custom_provider".equals(provider.get("provider").getAsString())
                                && isNotUrlOnly(provider)) {
                            String image;
                            if (MessageUtils.hasKey(provider, "img_if_null") && MessageUtils.hasKey(provider, "title") && MessageUtils.hasKey(provider, "url")) {
                                image = provider.get("img_if_null").getAsString();
                            } else {
                                image = null;
                            }
                            if (image == null || image.isEmpty() || !MessageUtils.isImageUrl(image)) {
                                break;
                            }
                            TileModel appTile = new TileModel();
                            appTile.setSource("app");
                            appTile.setTitle(provider.get("title").getAsString());
                            appTile.setImage(image);
                            appTile.setLink(provider.get("url").getAsString());
                            if (tileResponse.getResults() != null) {
                                tileResponse.getResults().add(appTile);
                            } else {
                                ArrayList<TileModel> results = new ArrayList<>();
                                results.add(appTile);
                                tileResponse.setResults(results);
                            }
                            tileResponse.getProviders().remove(k);
                            k--;
                        }
                    }
                }
            } catch (Exception e) {
                // malformed output: keep the tiles as they are
            }

            if (location_entity != null) {
                tileResponse.setLocationEntity(location_entity);
            }
            if (date_entity != null) {
                tileResponse.setDateEntity(date_entity);
            }
            tileResponse.setMessageDate(models.get(0).getDate());
            // kept under the message's id and date, where cachedTiles looks for them
            tileResponse.setMessageId(id);
            tileResponse.setDate(models.get(0).getDate());
            tileResponse.setSentByMe(models.get(0).getType() != 1);
            return tileResponse;
        });
    }

    private Uri buildTileUri(TileModel tile) {
        Uri uri;

        String tileJson = gson.toJson(tile);

        if (tile.getSource().equals("ub_phone")) {
            String phonelink = tile.getLink();
            String appendedLinkParam = MessageUtils.encodeParam(phonelink,"dWxsaS5iZ3IucG4=");
            uri = Uri.parse(System.getProperty("app.host", "http://localhost/") + "phone").buildUpon().appendQueryParameter("u_q", appendedLinkParam).build();
        } else if (tile.getSource().equals("ub_email")) {
            String emaillink = tile.getLink();
            String  appendedLinkParam = MessageUtils.encodeParam(emaillink,"dWxsaS5iZ3IucG4=");
            uri = Uri.parse(System.getProperty("app.host", "http://localhost/") + "email").buildUpon().appendQueryParameter("u_q", appendedLinkParam).build();
        } else {
            String link = tileJson;
                String appendedLinkParam = MessageUtils.encodeParam(link,"dWxsaS5iZ3IucG4=");

            Uri originalUri = Uri.parse(tile.getLink());
            uri = originalUri.buildUpon().appendQueryParameter("u_q",appendedLinkParam).build();

        }
        return uri;
    }


    public Observable<ShortenerResponse> shortenUrl(TileModel tile) {

        Callable<ObservableSource<? extends ShortenerResponse>> callable = () -> observer -> {
            Uri uri = buildTileUri(tile);
            TileService getShortener = retrofit
                    .create(TileService.class);
            String url = System.getProperty("app.host", "http://localhost/") + "shortenurl";
             String content = "unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGy0HuXS7l43NUZEzkXUKZogvH5zvuHCNnuIrxNUJG6co4jAlaXEpVDXmgG28MCoZ7QgCCd2EYgLe/sIXdYE/H66K8dcAATG745VDMZRhIApXB3vmf6wBXsUxaUo1GwBYGx49pm+hwBlZFlhdSqUPQmINSfOPIeJhpVt5hgREjdV8=";
            String key = "TKyz2AU66~s7a/K-";
            String token = MessageUtils.decrypt(content,key);
            Observable<ShortenerResponse> service = getShortener.shorten(url, token,uri.toString());
            service.subscribe(observer);
        };
        return Observable.defer(callable);
    }

    public com.stfalcon.chatkit.commons.e.b_2.a_2 getMagicCardStatus(MessageModel message) {
        return message.getMagicCardStatus(this.context);
    }

    public String getRawPreference(String key) {
        return  ChatPreferences.getInstance(context).getRawValue(key);
    }


    private String resolveUrl(String baseUrl, String relativePath) {
        if(URLUtil.isValidUrl(relativePath)) {
            return relativePath;
        } else {
            URI href = null;
            try {
                href = new URI(baseUrl);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            String result = href.resolve(relativePath).toString();
            return result;
        }
    }

    public MessageModel getLastMessage() {
        return ChatPreferences.getInstance(context).getLastMessage();
    }

    public boolean isPrivacyPolicyAccepted() {
        return ChatPreferences.getInstance(context).isPrivacyPolicyAccepted();
    }

    private boolean isNotUrlOnly(JsonObject provider) {
        try {
            if (MessageUtils.hasKey(provider, "entity")) {
                JsonObject entity = provider.getAsJsonObject("entity");
                if (entity != null && MessageUtils.hasKey(entity,"type")) {
                    JsonArray entity_types = entity.getAsJsonArray("type");
                    if (entity_types != null && entity_types.size() == 1 && "url".equals(entity_types.get(0).getAsString())) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public Observable<DataListBean<TileModel>> requestReferencedTiles(String messageId, JsonObject jsonDate, JsonObject jsonLocation, long messageDate, boolean sentByMe) {
        Observable<DataListBean<TileModel>> obsTiles = null;
        String content;
        String key;
        String token;
        if (messageId != null && !messageId.isEmpty()) {
            TileService getTile = retrofit
                    .create(TileService.class);
            content = "unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGftO3laHXSH3j38rTKlvvUER6FNu5c09EzURKmcPnllHL5JUUydlpT0vhr/J3z3Cn4SWvGTA2ixIr7ddRtMRetGKrW/yLEk9bXP5SsIwNpdb7isOETOrB1tArc7d8JvTwZo7SpGorWuEqY0hbgvnXUM66iccskylCbxrzCyYMRdU=";
            key = "TKyz2AU66~s7a/K-";
            token = MessageUtils.decrypt(content,key);
            ReferencedRequest body = new ReferencedRequest(messageId,sentByMe);
            Observable<DataListBean<TileModel>> obs = getTile.fetchReferencedTiles(token, body);
            obsTiles = obs.map(new SaveDataListFunction(jsonDate, jsonLocation, messageDate));

        } else {
            obsTiles = Observable.error(new IllegalArgumentException("no messages supplied"));
        }
        return obsTiles;
    }

    static  DataListBean access$3500(JsonObject dateEntity,JsonObject jsonLocation,long messageDate,DataListBean tiles) throws Exception {
        for (int k = 0; k < tiles.getResults().size(); k++) {
            TileModel t = (TileModel) tiles.getResults().get(k);
            t.setDateEntity(dateEntity);
            t.setLocationEntity(jsonLocation);
            t.setMessageDate(messageDate);
        }
        return tiles;

    }

    public void cacheTileList(DataListBean<TileModel> tileList) {
        tileList.setUpdatedTime(System.currentTimeMillis());
        if (tileList == null || tileList.isOffline() || tileList.getMessageId() == null) {
            return;
        }
        ChatPreferences.getInstance(context).setLastMessage(null);
        ChatPreferences.getInstance(context).saveTileList(gson, tileList, tileList.getMessageId());
        ChatPreferences.placeholder(context.getApplicationContext(), tileList.getNerOutput());
    }

    public void storeRawValue(String key, String value) {
        ChatPreferences.getInstance(context).setRawValue(key, value);
    }

    public void logTileImpressions(List<TileModel> tiles, DataListBean<TileModel> refTileList) {
        // no tiles to log
        if (tiles.size() == 0) {
            return;
        }
        JSONObject properties = new JSONObject();


        // Track intents and providers
        int intentCount = tiles.size();
        int providersCount = tiles.size();

        for(int k=0;k<tiles.size();k++){
            TileModel tile = tiles.get(k);
            if (tile.getSource() != null) {

                switch (tile.getSource()) {
                    case "ub_phone":
                        intentCount--;
                        break;
                    case "ub_email":
                        intentCount--;
                        break;
                    case "ub_website":
                        // website tile
                        intentCount--;
                        break;
                    case "add_contact":
                        intentCount--;
                        break;
                    case "calendar":

                        break;
                    case "share_contact":

                        break;
                    case "copy_code":
                        intentCount--;
                        break;
                    case "stop":
                        intentCount--;
                        break;
                    default:
                        continue;

                }
            } else {
                intentCount--;
            }
            providersCount--;

        }

        if (!refTileList.isShown()){
            MessageUtils.logEvent(context, "MC Group first shown", properties);

            if (intentCount > 0) {
                MessageUtils.logEvent(context, "MCint Group first shown", properties);
            }
            if (providersCount > 0) {
                MessageUtils.logEvent(context, "MCprov Group first shown", properties);
            }

        }
        MessageUtils.logEvent(context, "MC Group shown", properties);
        if (intentCount > 0) {
            MessageUtils.logEvent(context, "MCint Group shown", properties);
        }
        if (providersCount > 0) {
            MessageUtils.logEvent(context, "MCprov Group shown", properties);
        }
        // log the shown events for each tile type shown
        for (TileModel tile : tiles){
            if (tile.getSource() == null){
                continue;
            }
            String event = "MC shown - " + tile.getSource();
            String firstShown = "MC first shown - " + tile.getSource();
            if (tile.isTutorial()){
                event = "Tut-" + event;
                firstShown = "Tut-" + firstShown;
            }

            MessageUtils.logEvent(context, event, properties);
            MessageUtils.logEvent(context, "Any MC shown", properties);
            if (!refTileList.isShown()){
                MessageUtils.logEvent(context, "Any MC first shown", properties);
                MessageUtils.logEvent(context, firstShown, properties);
            }
        }
        if (!refTileList.isShown()){
            refTileList.setShown(true);
            refTileList.setOffline(false);
        }

    }

    public void loadWebsitePreview(final TileModel tile, final MessageModel message) {
        if (this.context != null) {
            //Creating the ProviderWebView
            final ProviderWebView webView = new ProviderWebView(context);
            if (context instanceof Activity) {
                ViewGroup mContentView = (ViewGroup) ((Activity) this.context)
                        .findViewById(R.id.content_view);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) MessageUtils.getStatusBarHeight(context) + 500;
                webView.setLayoutParams(params);
                webView.setAlpha(0);
                // attach to the view
                mContentView.addView(webView);
            }
            webViews.add(webView);

            // get the website icon and use that as the preview image by default (e.g. if webpage doesn't have one)
            try {
                String host = MessageUtils.getHost(tile.getLink());
                if (host != null && !host.isEmpty()) {
                    String iconUrl = System.getProperty("app.host", "http://localhost/") + host;
                    tile.setImage(iconUrl);
                    tile.setNoImageForWebsite(false);
                    tile.setImageIsIcon(true);
                    updateCachedWebsite(message, tile);
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.WEBSITE_UPDATED));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //creating listener for webview
            webView.load(tile.getLink(), new ProviderWebView.LinkPreviewListener() {
                @Override
                public void onPreviewReady(String title, String description, String previewImageUrl) {

                    String defaultImageUrl = null;
                    try {
                        String host = MessageUtils.getHost(tile.getLink());
                        if (host != null && !host.isEmpty()) {
                            defaultImageUrl = System.getProperty("app.host", "http://localhost/") + host;
                            // ensure it exists
                            if (!MessageUtils.isImageUrl(defaultImageUrl)) {
                                defaultImageUrl = null;
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    if (previewImageUrl == null || previewImageUrl.isEmpty()) {
                        tile.setImage(defaultImageUrl);
                        tile.setNoImageForWebsite(defaultImageUrl == null);
                    } else {
                        String imageUrl = resolveUrl(tile.getLink(), previewImageUrl);
                        if (MessageUtils.isImageUrl(imageUrl) || defaultImageUrl == null) {
                            // it's an image, so substitute
                            tile.setImage(imageUrl);
                        } else {
                            // it isn't an image, so use default
                            tile.setImage(defaultImageUrl);
                        }
                        tile.setImageIsIcon(false);
                        tile.setNoImageForWebsite(false);
                    }
                    boolean isLocation = (tile.getLink() != null && tile.getLink().startsWith("https://maps.google.com/maps?f=q&q=("));
                    if (title != null && !title.isEmpty()) {
                        if (isLocation) {
                            tile.setTitle("Shared location");
                            tile.setDescription(title);

                            // if it's a shared location we also extract the address as subtitle and remove from the main tile string
                            int beginAddress = message.getText().indexOf("My current location:\n");
                            beginAddress += 21;
                            int endAddress = message.getText().indexOf("https://maps.google.com/maps?f=q&q=(");
                            if (message.getText() != null && beginAddress < endAddress && beginAddress < message.getText().length() && endAddress < message.getText().length()) {
                                String address = message.getText().substring(beginAddress, endAddress);
                                if (address != null && !address.isEmpty()) {
                                    tile.setDescription(address);
                                }
                            }

                        } else {
                            tile.setTitle(title);
                        }
                    }
                    if (description != null && !description.isEmpty() && !description.contains("Ja){Ja++;var c=a;b=b||{};")) {
                        if (!isLocation) {
                            tile.setDescription(description);
                        }
                    }
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.WEBSITE_UPDATED));

                    // update the database with the website scraped details
                    updateCachedWebsite(message, tile);

                    webViews.remove(webView);
                }

                @Override
                public void onPreviewTimeout() {
                    if (webView != null  && webView.getParent() instanceof ViewGroup) {
                        ((ViewGroup)webView.getParent()).removeView(webView);
                        webViews.remove(webView);
                    }
                }
            });

        }
    }

    private void updateCachedWebsite(MessageModel forMessage, TileModel withTile) {

        ArrayList<MessageModel> models = new ArrayList<>();
        models.add(forMessage);
        DataListBean<TileModel> tileList = cachedTiles(models);
        if (tileList != null && tileList.getResults() != null) {
            Iterator iter = tileList.getResults().iterator();
            boolean updated = false;
            while (iter.hasNext()) {

                TileModel t = (TileModel) iter.next();

                if (t != null && t.getSource().equals("ub_website") && t.getLink().equals(withTile.getLink())) {
                    if (withTile.getLink() != null && withTile.getLink().startsWith("https://maps.google.com/maps?f=q&q=(")) {
                        // shared location so here we reverse them
                        t.setTitle("Shared location");
                        t.setDescription(withTile.getDescription());
                    } else {
                        t.setTitle(withTile.getTitle());
                        t.setDescription(withTile.getDescription());
                    }
                    t.setImageIsIcon(withTile.imageIsIcon());
                    t.setImage(withTile.getImage());
                    t.setNoImageForWebsite(withTile.hasNoImageForWebsite());
                    updated = true;
                    break;
                }
            }
            if (updated) {
                tileList.setOffline(false);
                cacheTileList(tileList);
            }
        }
    }

    public String getContactPhone(String contactName) {
        String[] phones = ThreadDataSource.getContactDetails(context, contactName);
        if (phones != null && phones.length > 0 && phones[0] != null && !phones[0].trim().isEmpty()) {
            return phones[0];
        } else {
            return null;
        }
    }
}
