/*
 * Callback that receives either a loaded list of items or an error message.
 */
package com.vanniktech.emoji.model.listener;

import java.util.ArrayList;

public interface ListListener<T> {
    void onError(String error);
    void onLoaded(ArrayList<T> items);
}
