/*
 * An empty marker interface: it declares no members, so implementing it only tags a type.
 */
package com.group.chat.message.mediapicker;

public interface MediaPickerMarker {

}
