/*
 * Drives ad and category storage through AdRepository with the stored-action pattern of UseCase:
 * each public method sets action and the fields that action needs, then calls execute2, which
 * builds the repository observable and subscribes on the io scheduler. clickAd, insertCategory and
 * updateAd pass an observer that ignores every callback, so their results and errors are dropped.
 * insertTile is the exception: it can post an UPDATE_ADS event to the default EventBus for each
 * emitted item. The locale getter and setter go to the repository directly and synchronously.
 */
package com.group.chat.message.usecase.ads;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdUseCase extends UseCase
{
	/**
	 * Starts as GET_ADS, so an execute2 call made before any setter runs fetches entries.
	 */
	private AdAction action = AdAction.GET_ADS;

	private AdEntry adEntry;

	private final AdRepository adRepository;

	private JsonObject categoryJson;

	private TileModel tile;

	private long categoryId;

	public AdUseCase(Scheduler observeScheduler, AdRepository repository)
	{
		super(observeScheduler);
		adRepository = repository;
	}

	@Override
	protected Observable createObservable()
	{
		switch (action)
		{
			case INSERT_CATEGORY:
				// categoryJson takes priority over tile; insertTile clears categoryJson so that
				// its tile reaches this branch.
				if (categoryJson != null)
				{
					return adRepository.saveFromMessage(categoryJson, categoryId);
				} else if (tile != null)
				{
					return adRepository.fetchAd(tile);
				}
				break;

			case GET_ADS:
				return adRepository.fetchEntries();

			case GET_UPDATABLE_ADS:
				return adRepository.fetchCategories();

			// Without an entry this falls through and ends with null
			case UPDATE_AD:
				if (adEntry != null)
				{
					return adRepository.saveEntry(adEntry);
				}

			case UPDATE_AD_CLICKED:
				if (adEntry != null)
				{
					return adRepository.updateClicked(adEntry);
				}

		}
		return null;
	}

	public String getAdLocale()
	{
		return adRepository.getSetting();
	}

	public void fetchUpdatableAds(Observer<ArrayList<AdEntry>> subscriber)
	{
		action = AdAction.GET_UPDATABLE_ADS;
		super.execute2(subscriber);
	}

	public void fetchAds(Observer<List<AdEntry>> subscriber)
	{
		action = AdAction.GET_ADS;
		super.execute2(subscriber);
	}

	public void clickAd(AdEntry adEntry)
	{
		action = AdAction.UPDATE_AD_CLICKED;
		// adEntry must be stored before execute2, because createObservable reads it from the field
		// during that call.
		this.adEntry = adEntry;
		super.execute2(new Observer()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onNext(Object o)
			{

			}

			@Override
			public void onError(Throwable e)
			{

			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	public void setAdLocale(String string)
	{
		adRepository.saveSetting(string);
	}

	/**
	 * The second argument goes to the repository as the message date. tile is cleared so a tile
	 * from an earlier call cannot be inserted instead.
	 */
	public void insertCategory(JsonObject json, long size)
	{
		action = AdAction.INSERT_CATEGORY;
		categoryJson = json;
		categoryId = size;
		tile = null;
		super.execute2(new Observer()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onNext(Object o)
			{

			}

			@Override
			public void onError(Throwable e)
			{

			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	/**
	 * b decides whether success is announced: when true, each item emitted by fetchAd posts an
	 * UPDATE_ADS BusEvent with a null payload; when false, the result is dropped like in the other
	 * write methods.
	 */
	public void insertTile(TileModel tileModel, boolean b)
	{
		action = AdAction.INSERT_CATEGORY;
		categoryJson = null;
		tile = tileModel;

		super.execute2(new Observer()
		{
			@Override
			public void onSubscribe(Disposable d)
			{
			}

			@Override
			public void onNext(Object o)
			{
				if (b)
				{
					EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.UPDATE_ADS));
				}
			}

			@Override
			public void onError(Throwable e)
			{

			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	public void updateAd(AdEntry adEntry)
	{
		action = AdAction.UPDATE_AD;
		this.adEntry = adEntry;
		super.execute2(new Observer()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onNext(Object o)
			{

			}

			@Override
			public void onError(Throwable e)
			{

			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	/**
	 * Each constant selects one branch in createObservable; UPDATE_AD and UPDATE_AD_CLICKED both
	 * require adEntry to be set.
	 */
	public enum AdAction
	{
		INSERT_CATEGORY,
		GET_ADS,
		GET_UPDATABLE_ADS,
		UPDATE_AD_CLICKED,
		UPDATE_AD
	}
}
