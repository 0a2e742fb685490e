/*
 * Runs one messaging operation against MessageRepository per call. A prepare method stores the
 * ChatAction and its arguments in fields, then calls execute2, which asks createObservable to pick
 * the repository call for that action and subscribes the observer with the work on the io
 * scheduler. Arguments live in fields reused across calls, so a value set by one prepare call
 * stays until another overwrites it; prepareMultiple and prepareMultipleMedia rely on this by
 * setting recipients before delegating. The draft, count and read-state helpers call the
 * repository directly and synchronously, outside the observable path.
 */
package com.group.chat.message.usecase;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ScheduleModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.MessageRepository;
import com.stfalcon.chatkit.commons.e.c_2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ChatActionUseCase extends UseCase
{
	ChatAction action;

	/**
	 * Stays -1 until prepareBatch or prepareMultiple set it, and is passed unchanged to
	 * sendToContacts and sendGroupMms.
	 */
	private long threadId = -1;

	MessageRepository repository;

	String message = "";

	String[] messageIds = null;

	c_2[] media = null;

	ContactModel[] recipients = null;

	private boolean forceSend = false;

	private boolean isSilent;

	private ThreadModel thread;

	private ScheduleModel schedule;

	/**
	 * -1 means no SIM slot was chosen; the constructor sets it and prepare resets it when no slot
	 * arrives or the slot text is not a number.
	 */
	private int simSlot;

	private ArrayList<MessageModel> messages;

	private ArrayList<ThreadModel> threads;

	private ArrayList<c_2> attachments;

	public ChatActionUseCase(Scheduler observeScheduler, MessageRepository repository)
	{
		super(observeScheduler);
		this.repository = repository;
		this.simSlot = -1;
	}

	@Override
	protected Observable createObservable()
	{

		// Cases that check their inputs return Observable.error instead of throwing, so the
		// observer's onError sees the problem rather than execute2's catch absorbing it.
		switch (action)
		{

			case SEND_MESSAGE:
				return repository.sendSms(thread, message, simSlot, schedule);

			case DELETE_THREADS:

				return repository.deleteThreads(threads);

			case DELETE_MESSAGE:

				if (thread != null)
				{
					// The id comes from the stored thread; the false flag here versus true in
					// SOFT_DELETE_MESSAGE is the only difference between the two deletes.
					return repository.deleteMessageUris(thread.getThreadId(), messageIds, false);
				} else
				{
					return Observable.error(new Throwable("Thread is null"));
				}

			case SOFT_DELETE_MESSAGE:

				if (thread != null)
				{
					return repository.deleteMessageUris(thread.getThreadId(), messageIds, true);
				} else
				{
					return Observable.error(new Throwable("Thread is null"));
				}

			case MARK_AS_READ:

				return repository.markMessagesRead(messageIds);

			case GET_THREAD:

				if (message == null || message.isEmpty())
				{
					return Observable.error(new IllegalArgumentException("arguments missing"));
				} else
				{
					return repository.createThreadForNumber(message);
				}

			case SEND_MULTIPLE_MESSAGE:

				return repository.sendToContacts(threadId, forceSend, isSilent, schedule, recipients, message);

			case SEND_MMS:

				// A null or empty media array falls back to a plain SMS to the same thread, so
				// SEND_MMS also covers text-only sends.
				if (media != null && media.length > 0)
				{
					return repository.sendMmsToThread(thread, simSlot, schedule, message, media);
				} else
				{
					return repository.sendSms(thread, message, simSlot, schedule);
				}

			case FORWARD_MULTIPLE_MMS:

				// Both the attachment list and the recipient array must be non-null and non-empty;
				// otherwise the observer gets an error.
				if (attachments == null || attachments.size() <= 0 || recipients == null || recipients.length <= 0)
				{
					return Observable.error(new IllegalArgumentException("arguments missing"));
				} else
				{
					return repository.sendAttachmentsToContacts(recipients, attachments);
				}

			case SEND_MULTIPLE_MMS:

				if (media != null && media.length > 0)
				{
					return repository.sendGroupMms(threadId, forceSend, isSilent, schedule, recipients, message, media);
				} else
				{
					return repository.sendToContacts(threadId, forceSend, isSilent, schedule, recipients, message);
				}
			case RESEND_MMS:
				if (messages == null || messages.size() <= 0)
				{
					return Observable.error(new IllegalArgumentException("arguments missing"));
				} else
				{
					return repository.retryMessages(messages);
				}
		}
		return Observable.error(new IllegalArgumentException("arguments missing"));
	}

	public String getDraft(long threadId)
	{
		return repository.getDraft(threadId);
	}

	public int getMessageCount()
	{
		return repository.getMessageCountFromDb();
	}

	public boolean hasDraft(long threadId)
	{
		String draft = repository.getDraft(threadId);
		// A null draft and an empty draft both count as no draft.
		return draft != null && !draft.isEmpty();
	}

	public void removeThread(long id)
	{
		repository.markThreadRead(id);
	}

	/**
	 * extra is read by position: GET_THREAD, SEND_MESSAGE and SEND_MULTIPLE_MESSAGE take extra[0],
	 * so calling them with no extra throws ArrayIndexOutOfBoundsException before execute2 runs;
	 * every other action stores the whole array as message ids.
	 */
	public void prepare(Observer observer, ChatAction action, ThreadModel thread, ScheduleModel schedule, String... extra)
	{
		this.schedule = schedule;
		this.action = action;
		this.thread = thread;

		if (action == ChatAction.GET_THREAD)
		{
			message = extra[0];
		} else if (action == ChatAction.SEND_MESSAGE)
		{
			message = extra[0];

			// A second argument carries the SIM slot and disables scheduling
			if (extra.length > 1)
			{
				this.schedule = null;

				try
				{
					// For example, extra {"hi", "1"} sends on slot 1 with no schedule, and {"hi",
					// "x"} sends with slot -1, still with no schedule.
					simSlot = Integer.parseInt(extra[1]);
				} catch (NumberFormatException e)
				{
					simSlot = -1;
				}
			} else
			{
				simSlot = -1;
			}

		} else if (action == ChatAction.SEND_MULTIPLE_MESSAGE)
		{
			message = extra[0];

			// recipients must already be set, as prepareMultiple does before delegating here;
			// otherwise the call throws before anything is subscribed.
			if (recipients == null)
			{
				throw new UnsupportedOperationException("use execute(Observer usecaseSubscriber, Mode mode, ContactModel[] contacts, String message) for SEND_MULTIPLE_MESSAGE");
			}
		} else
		{
			messageIds = extra;
		}

		// execute2 calls createObservable during this call, so the repository receives the field
		// values as they are now; later prepare calls do not change this subscription.
		super.execute2(observer);
	}

	public void prepareThreads(Observer observer, ChatAction action, ArrayList<ThreadModel> threads)
	{
		this.action = action;
		this.threads = threads;

		super.execute2(observer);
	}

	/**
	 * Sets the batch flags and thread id, then goes through prepareMultipleMedia, which sets
	 * recipients and calls prepareMedia with a null thread.
	 */
	public void prepareBatch(Observer observer, long threadId, boolean forceSend, boolean isSilent, ChatAction action, ScheduleModel schedule, ContactModel[] recipients, String message, c_2[] media)
	{
		this.forceSend = forceSend;
		this.isSilent = isSilent;
		this.threadId = threadId;

		prepareMultipleMedia(observer, action, schedule, recipients, message, media);
	}

	public void prepareMedia(Observer observer, ChatAction action, ThreadModel thread, ScheduleModel schedule, String message, c_2[] mediaUris)
	{
		this.action = action;
		this.schedule = schedule;
		this.thread = thread;

		// Only the two MMS actions take the text and media; for any other action the previously
		// stored message and media stay in place.
		if (action == ChatAction.SEND_MMS || action == ChatAction.SEND_MULTIPLE_MMS)
		{
			media = null;
			this.message = message;
			media = mediaUris;

			if (action == ChatAction.SEND_MULTIPLE_MMS)
			{
				if (recipients == null)
				{
					throw new UnsupportedOperationException("use execute(Observer usecaseSubscriber, Mode mode, ContactModel[] contacts, String message, String[] uris) for SEND_MULTIPLE_MMS");
				}
			}
		}

		super.execute2(observer);
	}

	public void prepareMmsToThread(Observer<MessageModel> observer, ThreadModel thread, int simSlot, String message, c_2... imageUris)
	{
		this.simSlot = simSlot;
		// The schedule is null, so an MMS sent this way is never scheduled.
		prepareMedia(observer, ChatAction.SEND_MMS, thread, null, message, imageUris);
	}

	public void prepareMultiple(Observer observer, long threadId, ChatAction action, ScheduleModel schedule, ContactModel[] to, String text, boolean forceSend, boolean isSilent)
	{
		this.recipients = to;
		this.forceSend = forceSend;
		this.isSilent = isSilent;
		this.threadId = threadId;
		// thread here is the field's current value, left over from whichever earlier call set it,
		// because this method takes no thread argument.
		prepare(observer, action, thread, schedule, text);
	}

	public void prepareMultipleMedia(Observer observer, ChatAction action, ScheduleModel schedule, ContactModel[] to, String text, c_2[] media)
	{
		this.recipients = to;
		prepareMedia(observer, action, null, schedule, text, media);
	}

	public void prepareForward(Observer<ThreadModel> observer, ChatAction action, ContactModel[] recipients, ArrayList<c_2> attachments)
	{
		this.recipients = recipients;
		this.action = action;
		this.attachments = attachments;

		super.execute2(observer);
	}

	/** The thread's messages, from the message store. */
	public void loadMessages(ThreadModel thread, Observer<MessageModel> observer)
	{
		// Unlike execute2, this path has no catch, and it leaves the stored action and arguments
		// untouched.
		repository.loadMessages(thread).subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
	}

	public void saveDraft(long threadId, String draft)
	{
		repository.saveDraft(threadId, draft);
	}

	public void clearDraft(long mThreadId)
	{
		repository.clearDraft(mThreadId);
	}

	public void resendMessages(ArrayList<MessageModel> selectedMessages)
	{
		if (selectedMessages == null)
		{
			return;
		}

		repository.deleteMessages(selectedMessages);
	}

	public void setReadState(long threadId, boolean isRead)
	{
		repository.setThreadPinned(threadId, isRead);
	}

	public enum ChatAction
	{
		SEND_MESSAGE,
		SEND_MMS,
		SEND_MULTIPLE_MESSAGE,
		DELETE_MESSAGE,
		SOFT_DELETE_MESSAGE,
		DELETE_THREADS,
		SEND_MULTIPLE_MMS,
		GET_THREAD,
		FORWARD_MULTIPLE_MMS,
		MARK_AS_READ,
		RESEND_MMS
	}
}
