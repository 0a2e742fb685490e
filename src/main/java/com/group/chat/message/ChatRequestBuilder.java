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
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Every override narrows the return type to ChatRequestBuilder so option chains keep this type.
 * The casts hold because the superclass returns either this builder or a clone of it.
 */
public class ChatRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so in the shown code instances come only from ChatRequestManager.as.
     */
    ChatRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> K() {
        return (ChatRequestBuilder<TranscodeType>) super.K();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> L() {
        return (ChatRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> M() {
        return (ChatRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> c(int resId) {
        return (ChatRequestBuilder<TranscodeType>) super.c(resId);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> e() {
        return (ChatRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public ChatRequestBuilder<TranscodeType> b(boolean skip) {
        return (ChatRequestBuilder<TranscodeType>) super.b(skip);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> clone() {
        return (ChatRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Forwards the int to the superclass b(int) overload, not the boolean or float one.
     */
    public ChatRequestBuilder<TranscodeType> setTimeoutMillis(int timeoutMillis) {
        return (ChatRequestBuilder<TranscodeType>) super.b(timeoutMillis);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> b(RequestListener<TranscodeType> requestListener) {
        return (ChatRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> b(float thumbnailScale) {
        super.b(thumbnailScale);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (ChatRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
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
    public ChatRequestBuilder<TranscodeType> a(int resId) {
        return (ChatRequestBuilder<TranscodeType>) super.a(resId);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> a(boolean useAnimation) {
        return (ChatRequestBuilder<TranscodeType>) super.a(useAnimation);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> override(int width, int height) {
        return (ChatRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> a(f_2 value) {
        return (ChatRequestBuilder<TranscodeType>) super.a(value);
    }

    @Override
    public <Y> ChatRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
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
    public ChatRequestBuilder<TranscodeType> a(Transformation<Bitmap> transformation) {
        return (ChatRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (ChatRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public ChatRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        super.transition(options);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> a(RequestListener<TranscodeType> listener) {
        super.a(listener);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> a(RequestBuilder<TranscodeType> request) {
        super.a(request);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    public ChatRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ChatRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
