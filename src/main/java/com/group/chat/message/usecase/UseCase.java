package com.group.chat.message.usecase;

import h.a.o;
import h.a.t;
import h.a.u;

/**
 * Base for actions that are configured through subclass fields and then run by execute2.
 */
public abstract class UseCase
{
	protected final u observeScheduler;

	public UseCase(u observeScheduler)
	{
		this.observeScheduler = observeScheduler;
	}

	/**
	 * Called anew on every execute2, so it sees the fields exactly as they were set just before
	 * that call.
	 */
	protected abstract o createObservable();

	@SuppressWarnings("unchecked")
	public void execute2(t observer)
	{
		// Failures while building or subscribing are silently ignored
		try
		{
			createObservable().b(h.a.f0.b_2.b()).a(observeScheduler).a(observer);
		} catch (Exception | Error e)
		{
		}
	}

}
