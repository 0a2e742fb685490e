/*
 * Pairs a payload of any type with an EventType tag so one posted object can carry many kinds of
 * notification. Receivers branch on getType to decide how to read getPayload.
 */
package com.group.chat.message.event;

/**
 * The fields have no setters, so code outside this package sees only the values given to the
 * constructor.
 */
public class BusEvent<T>
{
	T payload;

	EventType type;

	public BusEvent(T chatModel, EventType type)
	{
		// The payload may be null: AdUseCase posts UPDATE_ADS with a null payload, so a receiver
		// of a tag must not assume one is present.
		this.payload = chatModel;
		this.type = type;
	}

	public T getPayload()
	{
		return payload;
	}

	public EventType getType()
	{
		return type;
	}

	/**
	 * The shown code names only UPDATE_ADS, and it matches tags by value, so a constant's position
	 * in this list carries no meaning here.
	 */
	public enum EventType
	{
		MESSAGE,
		UPDATE_THREAD,
		THREAD,
		DELETE_THREAD,
		UPDATE_MESSAGES,
		UPDATE_EMOJIS,
		CONTACTS_UPDATED,
		UPDATE_CHAT,
		WEBSITE_UPDATED,
		UPDATE_MESSAGE,
		MESSAGE_UPDATED,
		ADD_THREAD,
		DOWNLOAD_FAILED,
		DOWNLOAD_COMPLETED,
		UNARCHIVED,
		QUIT_APP,
		UN_UPDATED_MESSAGES,
		RELOAD_FAST_CONTACTS,
		GPS_PROVIDER_CHANGED,
		MMS_LIMIT_EXCEEDED,
		DOWNLOAD_STARTED,
		VERIFYING,
		READ_RECEIPT,
		UPDATE_READ_RECEIPT,
		UPDATE_MAP_IMAGE,
		INVALIDATE_THREAD,
		RESTART_TUTORIAL_SERVICE,
		DEFAULT_SMS_HANDLER_CHANGED,
		MESSAGE_NO_UPDATE,
		FONT_CHANGED,
		QUIT_CHAT_HEAD,
		LISTEN_SOCKET,
		SHOW_NOTIFICATION_VIEW,
		QUIT_CHAT_HEAD_ACTIVITY,
		UPDATE_SETTINGS,
		DISMISS_CHAT_HEAD,
		TILE_CLICK,
		APP_BROUGHT_TO_FOREGROUND,
		UPDATE_PROGRESS,
		THEME_CHANGED,
		SCHEDULED_MESSAGE_SENT,
		UPDATE_TUTORIAL_THREAD,
		SMS_OR_MMS_FAILED,
		OPEN_BROWSER,
		LOAD_MC,
		UPDATE_ADS,
		MC_ON_SUBSCRIBE,
		MC_ON_NEXT,
		MC_ON_ERROR,
		MC_ON_COMPLETE,
		REFERENCED_MC_ON_NEXT,
		PROCESS_SCRAPPED_MC,
		MC_LOADING,
		MOPUB_INITIALIZED,
		FALLBACK_SMS_VERIFICATION,
		ADMOB_CLICKED,
		INTERNET_CONNECTION_AVAILABLE,
		DARK_MODE_CHANGED,
		UPDATE_MESSAGE_AFTER_DELAY,
		SHOW_TOAST,
		UPDATE_READ,
		VERIFYING_FAILED,
		VERIFYING_REQUESTED,
		APP_BROUGHT_TO_BACKGROUND,
		NOTIFY_DATA_SET_CHANGED,
		UPDATE_FAST_ANSWER, UNARCHIVED_FROM_CHAT, CHAT_HEAD_TIMER
	}
}
