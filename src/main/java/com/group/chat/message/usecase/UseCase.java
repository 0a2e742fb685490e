/*
 * Base for operations that build an Observable on demand: subclasses supply createObservable, and
 * execute2 subscribes the given observer with work on the io scheduler and delivery on the
 * scheduler given to the constructor.
 */
package com.group.chat.message.usecase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public abstract class UseCase
{
	protected final Scheduler observeScheduler;

	public UseCase(Scheduler observeScheduler)
	{
		this.observeScheduler = observeScheduler;
	}

	protected abstract Observable createObservable();

	@SuppressWarnings("unchecked")
	public void execute2(Observer observer)
	{
		// Failures while building or subscribing are silently ignored
		try
		{
			// If createObservable returns null, this line throws and the catch absorbs it, so the
			// observer gets no callback at all.
			createObservable().subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
		} catch (Exception | Error e)
		{
		}
	}

}
