/*
 * Holds per-chat appearance settings (theme, bubble and accent colors, a name, a URI and a local
 * flag), mapped to JSON through Gson @SerializedName keys and passed between Android components as
 * a Parcelable. Colors are kept as strings; each int color setter converts through
 * MessageUtils.toHexColor and treats 0 as no color. The theme is stored as an int code that
 * getTheme and setTheme translate to and from ChatTheme.
 */
package com.group.chat.message.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.group.chat.message.common.MessageUtils;

public class ChatPreference implements Parcelable {

	public enum ChatTheme {
		DARK,
		LIGHT,
		NORMAL
	}

	@SerializedName("uri")
	String uri;

	@SerializedName("isLocal")
	boolean isLocal;

	/**
	 * Theme code: 0 is NORMAL, 1 DARK, 2 LIGHT; getTheme reads any other number, such as one
	 * arriving from JSON, as NORMAL.
	 */
	@SerializedName("theme")
	int theme;

	@SerializedName("name")
	String name;

	@SerializedName("sentColor")
	String sentColor;

	@SerializedName("receivedColor")
	String receivedColor;

	/**
	 * Stored under the JSON key primaryColor and served by getPrimaryColor and setPrimaryColor,
	 * while the field named primaryColor below holds the theme color.
	 */
	@SerializedName("primaryColor")
	String accentColor;

	/**
	 * Stored under the JSON key themeColor and served by getThemeColor and setThemeColor, not by
	 * the primary-color accessors.
	 */
	@SerializedName("themeColor")
	String primaryColor;

	public ChatPreference() {

	}

	public String getName() {
		return name;
	}

	public String getPrimaryColor() {
		return accentColor;
	}

	public String getReceivedBubbleColor() {
		return receivedColor;
	}

	public String getSentBubbleColor() {
		return sentColor;
	}

	public ChatTheme getTheme() {
		switch (theme) {
			case 1:
				return ChatTheme.DARK;
			case 2:
				return ChatTheme.LIGHT;
			default:
				return ChatTheme.NORMAL;
		}
	}

	public String getThemeColor() {
		return primaryColor;
	}

	public String getUri() {
		return uri;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrimaryColor(String primaryColor) {
		this.accentColor = primaryColor;
	}

	/**
	 * A color int of 0 stores null rather than a hex string, so 0 cannot be kept as an actual
	 * color; the other int color setters follow the same rule.
	 */
	public void setPrimaryColor(int primaryColor) {
		if (primaryColor != 0) {
			this.accentColor = MessageUtils.toHexColor(primaryColor);
		} else {
			this.accentColor = null;
		}
	}

	public void setReceivedBubbleColor(int receivedColor) {
		if (receivedColor != 0) {
			this.receivedColor = MessageUtils.toHexColor(receivedColor);
		} else {
			this.receivedColor = null;
		}
	}

	public void setReceivedColor(String receivedColor) {
		this.receivedColor = receivedColor;
	}

	public void setSentBubbleColor(int sentColor) {
		if (sentColor != 0) {
			this.sentColor = MessageUtils.toHexColor(sentColor);
		} else {
			this.sentColor = null;
		}
	}

	public void setSentColor(String sentColor) {
		this.sentColor = sentColor;
	}

	/**
	 * theme must not be null, since switching on a null enum throws NullPointerException.
	 */
	public void setTheme(ChatTheme theme) {
		switch (theme) {
			case NORMAL:
				this.theme = 0;
				break;
			case DARK:
				this.theme = 1;
				break;
			case LIGHT:
				this.theme = 2;
		}
	}

	public void setThemeColor(String themeColor) {
		this.primaryColor = themeColor;
	}

	public void setThemeColor(int themeColor) {
		if (themeColor != 0) {
			this.primaryColor = MessageUtils.toHexColor(themeColor);
		} else {
			this.primaryColor = null;
		}
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values go out in a fixed order that the Parcel constructor reads back position by position,
	 * so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uri);
		dest.writeByte((byte) (this.isLocal ? 1 : 0));
		dest.writeInt(this.theme);
		dest.writeString(this.name);
		dest.writeString(this.sentColor);
		dest.writeString(this.receivedColor);
		dest.writeString(this.accentColor);
		dest.writeString(this.primaryColor);
	}

	protected ChatPreference(Parcel in) {
		this.uri = in.readString();
		this.isLocal = in.readByte() != 0;
		this.theme = in.readInt();
		this.name = in.readString();
		this.sentColor = in.readString();
		this.receivedColor = in.readString();
		this.accentColor = in.readString();
		this.primaryColor = in.readString();
	}

	public static final Creator<ChatPreference> CREATOR = new Creator<ChatPreference>() {
		@Override
		public ChatPreference createFromParcel(Parcel source) {
			return new ChatPreference(source);
		}

		@Override
		public ChatPreference[] newArray(int size) {
			return new ChatPreference[size];
		}
	};
}
