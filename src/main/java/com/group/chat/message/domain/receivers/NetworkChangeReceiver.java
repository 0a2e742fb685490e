/*
 * Handles connectivity broadcasts. When the network info extra reports CONNECTED, it builds a
 * service component, injects socketHelper, tells the helper the network is up and posts event bus
 * messages. Injection has to come before any use of socketHelper, because this class never assigns
 * that field itself. Listening starts only when the phone state permission is granted and this app
 * is the default SMS app.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;

import androidx.core.content.ContextCompat;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * String.equals returns false for a null argument, so this is false when no default SMS
     * package is set.
     */
    public boolean isDefaultSmsApp(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    ConnectionHelper socketHelper;

    private ServiceComponent connectionComponent;

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(context);
        // Connection version 2 with the connection disabled skips all handling, including both
        // event posts.
        if (messagePreferences.getConnectionVersion() == 2 &&
                messagePreferences.isConnectionDisabled()) {
            return;
        }
        if (intent.getExtras() != null) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // A new component is built and stored on every CONNECTED broadcast; earlier
                    // ones are replaced.
                    connectionComponent = ServiceComponent.ServiceComponentFactory.create(
                            ((AndroidApplication) context.getApplicationContext()).getAppComponent(),
                            new InteractorModule(context));
                    connectionComponent.injectBootReceiver(this);
                    socketHelper.onNetworkConnected();
                    if (ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (isDefaultSmsApp(context)) {
                            socketHelper.startListening();
                        }
                        // LISTEN_SOCKET is posted whenever the permission is granted, even when
                        // this app is not the default SMS app and listening was not started.
                        EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.LISTEN_SOCKET));
                    }
                    // INTERNET_CONNECTION_AVAILABLE is posted on every CONNECTED broadcast,
                    // whether or not the permission is granted.
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.INTERNET_CONNECTION_AVAILABLE));
                }
            }
        }
    }
}
