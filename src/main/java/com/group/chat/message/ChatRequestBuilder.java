/*
 * Glide request builder whose chaining methods return ChatRequestBuilder instead of the base type,
 * so a chain such as load(uri).centerCrop().override(w, h) keeps the app's type to its end. Each
 * override calls the superclass method and casts the result. The cast succeeds only when the
 * superclass returns an object of this class; otherwise it throws ClassCastException. None of the
 * overrides adds behaviour of its own, and setTimeoutMillis is the only added method.
 * ChatRequestManager.as creates the builders of this type.
 */
package com.group.chat.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ChatRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * The constructor is package-private, so only classes in com.group.chat.message, such as
     * ChatRequestManager, can create builders.
     */
    ChatRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> centerCrop() {
        return (ChatRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> centerInside() {
        return (ChatRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> circleCrop() {
        return (ChatRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> placeholder(int resId) {
        return (ChatRequestBuilder<TranscodeType>) super.placeholder(resId);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> fitCenter() {
        return (ChatRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ChatRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> clone() {
        // The copy is cast back as well, so a chain that starts from a cloned builder keeps this
        // type.
        return (ChatRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Forwards the int to the superclass timeout(int).
     */
    public ChatRequestBuilder<TranscodeType> setTimeoutMillis(int timeoutMillis) {
        // Calling timeout(int) directly keeps the superclass return type instead, and the rest of
        // that chain loses this type.
        return (ChatRequestBuilder<TranscodeType>) super.timeout(timeoutMillis);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // listener replaces any listeners already set, while addListener below adds one to those
        // already present.
        return (ChatRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> thumbnail(float thumbnailScale) {
        // Loads a scaled copy of the same model as a quick preview; for example, 0.25f loads it at
        // a quarter of the size.
        return (ChatRequestBuilder<TranscodeType>) super.thumbnail(thumbnailScale);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ChatRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ChatRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ChatRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> error(int resId) {
        return (ChatRequestBuilder<TranscodeType>) super.error(resId);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimation) {
        return (ChatRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimation);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the target size in pixels; for example, override(200, 200) decodes for a 200 by
        // 200 target whatever the view's size.
        return (ChatRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> format(DecodeFormat value) {
        return (ChatRequestBuilder<TranscodeType>) super.format(value);
    }

    @Override
    public <Y> ChatRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The generic Y ties the value's type to the Option, so a mismatched value fails at
        // compile time.
        return (ChatRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (ChatRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (ChatRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (ChatRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (ChatRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return (ChatRequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (ChatRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> request) {
        // This overload takes a whole builder, so the preview can load a different model from the
        // main request.
        return (ChatRequestBuilder<TranscodeType>) super.thumbnail(request);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Object model) {
        // The load overloads are cast too, so a chain can begin with load and stay in this type.
        return (ChatRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(String string) {
        return (ChatRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Uri uri) {
        return (ChatRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ChatRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
