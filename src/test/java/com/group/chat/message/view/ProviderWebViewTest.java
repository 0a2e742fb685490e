package com.group.chat.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.group.chat.message.domain.entities.TileModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProviderWebViewTest {
    private final List<TileModel> tiles = new ArrayList<>();

    /** A parser for the provider request, loading its page as the rules in queries.json give it. */
    ProviderWebView parse(String request) {
        ProviderWebView view = new ProviderWebView(RuntimeEnvironment.getApplication(), null, new Gson(),
                JsonParser.parseString(request).getAsJsonObject(), "msg-7");
        view.setOnDataParseListener(new ProviderWebView.DataParseListener() {
            @Override public void onPageLoaded() {
            }

            @Override public void onDataReady(TileModel data, String tag) {
                assertEquals("msg-7", tag);
                tiles.add(data);
            }
        });
        return view;
    }

    /** The page has loaded, as the WebView reports it. */
    static ShadowWebView loaded(ProviderWebView view) {
        ShadowWebView page = shadowOf(view);
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        return page;
    }

    @Test
    public void aPlaceIsScrapedIntoAMapsTile() {
        ProviderWebView view = parse("{provider:'googlemaps',call_type:'web',keywords:'Blue Bottle Coffee',entity:{type:['location']}}");
        assertEquals("https://maps.google.com/maps?q=Blue Bottle Coffee", shadowOf(view).getLastLoadedUrl());

        ShadowWebView page = loaded(view);
        assertTrue(page.getLastEvaluatedJavascript().contains("selectorsKeys.forEach"));
        // What the page scraper hands back: the provider's output information and the selectors' values.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"source\":\"googlemaps\",\"title\":\"Blue Bottle Coffee\",\"img\":\"http://127.0.0.1/p.jpg\",\"href\":\"https://maps.google.com/?cid=1\"}");
        TileModel tile = tiles.get(0);
        assertEquals("googlemaps", tile.getSource());
        assertEquals("Blue Bottle Coffee", tile.getTitle());
        assertEquals("http://127.0.0.1/p.jpg", tile.getImage());
        assertEquals("https://maps.google.com/?cid=1", tile.getLink());
    }

    @Test
    public void aLinkIsPreviewedFromItsOpenGraphTags() {
        ProviderWebView view = parse("{provider:'custom_provider',call_type:'web',href:'http://127.0.0.1/shoes',"
                + "img_if_null:'http://127.0.0.1/logo.png',entity:{type:['url','item']}}");
        assertEquals("http://127.0.0.1/shoes", shadowOf(view).getLastLoadedUrl());

        ShadowWebView page = loaded(view);
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:") && page.getLastLoadedUrl().contains("og:title"));
        // What the preview script hands back from the page's og: tags (this page has no image).
        ((ProviderWebView.JsBridge) page.getJavascriptInterface("Parser"))
                .linkPreview("http://127.0.0.1/shoes", "Red shoes", "Size 42", "");
        // The bridge hands the preview to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        TileModel tile = tiles.get(0);
        assertEquals("ub_website", tile.getSource());
        assertEquals("Red shoes", tile.getTitle());
        assertEquals("Size 42", tile.getDescription());
        assertEquals("http://127.0.0.1/logo.png", tile.getImage());
        assertTrue(tile.imageIsIcon());
    }

    @Test
    public void aPreviewFromThePageReachesTheListenerOnTheMainThread() throws Exception {
        ProviderWebView view = parse("{provider:'custom_provider',call_type:'web',href:'http://127.0.0.1/shoes',entity:{type:['url','item']}}");
        ProviderWebView.JsBridge parser = (ProviderWebView.JsBridge) loaded(view).getJavascriptInterface("Parser");
        // The page's script calls the bridge on the WebView's own thread, not on the main one.
        Thread bridge = new Thread(() -> parser.linkPreview("http://127.0.0.1/shoes", "Red shoes", "Size 42", "http://127.0.0.1/shoes.jpg"));
        bridge.start();
        bridge.join();
        assertTrue(tiles.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Red shoes", tiles.get(0).getTitle());
    }
}
