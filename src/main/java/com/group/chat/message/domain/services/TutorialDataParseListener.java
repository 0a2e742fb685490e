/*
 * Callback attached to one ProviderWebView for each provider of a tutorial message. Each parsed
 * tile is appended to that message's shared DataListBean, and the bean's pending provider count
 * goes down by one. When the last provider has reported, no referenced fetch is pending and the
 * bean succeeded, the list loses its provider and reference fields, is saved under the message id,
 * and its images are preloaded. The service's shared loadedFlags are then set by message id, and
 * the tutorial ends once both flags are set.
 */
package com.group.chat.message.domain.services;

import com.google.gson.Gson;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.view.ProviderWebView;

import java.util.ArrayList;

class TutorialDataParseListener implements ProviderWebView.DataParseListener {
    final TutorialService service;
    final DataListBean bean;
    final ProviderWebView webView;
    final Gson gson;
    final MessageModel message;
    final ChatPreferences store;
    TutorialDataParseListener(TutorialService service, DataListBean bean, ProviderWebView webView, Gson gson, MessageModel message, ChatPreferences store) {
        this.service = service;
        this.bean = bean;
        this.webView = webView;
        this.gson = gson;
        this.message = message;
        this.store = store;
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onDataReady(TileModel result, String url) {
        // The count starts at the number of providers set in TutorialService, so zero means every
        // web view for this message has reported.
        bean.setUnprocessedCount(bean.getUnprocessedCount() - 1);
        DataListBean<TileModel> data = bean;
        if (data != null) {
            if (data.getResults() == null)
                data.setResults(new ArrayList<>());
            data.getResults().add(result);
        }
        // Drops the service's reference to this finished web view.
        service.webViews.remove(webView);
        if (bean.getUnprocessedCount() == 0 && !bean.hasPendingTiles && bean.isSuccess() && bean.getResults() != null) {
            bean.setProviders(null);
            bean.setReference(null);
            bean.setUberProviders(null);
            ChatPreferences.getInstance(service).saveTileList(gson, bean, message.getId());
            service.preloadImages(bean);
            // Message ids are negative. For example, -124 sets only the first flag, while -125 or
            // lower sets both.
            if (message.getMessageId() <= -123)
                service.loadedFlags[0] = true;
            if (message.getMessageId() <= -125)
                service.loadedFlags[1] = true;
            if (service.loadedFlags[0] && service.loadedFlags[1])
                service.finishTutorial(store);
        }
    }
}
