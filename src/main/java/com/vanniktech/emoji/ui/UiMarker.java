/*
 * Empty marker interface with no methods, used to tag types.
 */
package com.vanniktech.emoji.ui;

public interface UiMarker {}
