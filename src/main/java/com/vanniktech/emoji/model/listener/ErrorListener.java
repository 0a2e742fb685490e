/*
 * Callback that receives an error as a plain message string.
 */
package com.vanniktech.emoji.model.listener;

public interface ErrorListener {
    void onError(String error);
}
