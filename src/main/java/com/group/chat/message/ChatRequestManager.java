/*
 * Glide request manager that creates ChatRequestBuilder instead of the base builder and keeps its
 * default options in the app's ChatRequestOptions type. as() is the one place where builders are
 * created. The other typed methods and the load methods cast what the superclass returns to the
 * narrower builder type. ChatGlide casts the results of Glide.with to this class.
 */
package com.group.chat.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts in asBitmap, asDrawable, asGif and the load overloads hold only while the superclass builds its builders
 * through as().
 */
public class ChatRequestManager extends RequestManager {

    public ChatRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ChatRequestBuilder<Bitmap> asBitmap() {
        return (ChatRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ChatRequestBuilder<Drawable> asDrawable() {
        return (ChatRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ChatRequestBuilder<GifDrawable> asGif() {
        return (ChatRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public <ResourceType> ChatRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are inherited fields, so each builder shares this manager's Glide
        // instance and Context.
        return new ChatRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public ChatRequestBuilder<Drawable> load(String string) {
        // A load without an explicit as... call yields a Drawable builder, so these overloads take
        // the same cast as asDrawable.
        return (ChatRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public ChatRequestBuilder<Drawable> load(Uri uri) {
        return (ChatRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public ChatRequestBuilder<Drawable> load(Integer resourceId) {
        return (ChatRequestBuilder<Drawable>) super.load(resourceId);
    }

    // Plain request options are wrapped in the app's own options type before they are stored.
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // The instanceof check keeps options that are already ChatRequestOptions from being
        // wrapped a second time.
        if (requestOptions instanceof ChatRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ChatRequestOptions().apply(requestOptions));
        }
    }
}
