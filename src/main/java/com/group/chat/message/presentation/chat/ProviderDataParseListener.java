package com.group.chat.message.presentation.chat;

import android.view.ViewGroup;

import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.view.ProviderWebView;

/**
 * Hands a provider page's tile from the chat head's hidden web view to the presenter, then lets
 * the view go: it leaves the layout once its page has loaded and the pending list once parsed.
 */
public class ProviderDataParseListener implements ProviderWebView.DataParseListener {
    private final ChatHeadActivity activity;
    private final String tag;
    private final ProviderWebView webView;

    public ProviderDataParseListener(ChatHeadActivity activity, String tag, ProviderWebView webView) {
        this.activity = activity;
        this.tag = tag;
        this.webView = webView;
    }

    @Override
    public void onDataReady(TileModel data, String providerName) {
        activity.runOnUiThread(() -> {
            if (activity.chatScreen == null) return;
            activity.chatScreen.onTileParsed(data, tag);
            if (activity.customViews != null) activity.customViews.remove(webView);
        });
    }

    @Override
    public void onPageLoaded() {
        activity.runOnUiThread(() -> {
            if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        });
    }
}
