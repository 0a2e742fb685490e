// Stand-in for the gallery picker's picked item: the path of a picked image or video.
package com.picker.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryData implements Parcelable {
    public static final Creator<GalleryData> CREATOR = new Creator<GalleryData>() {
        @Override
        public GalleryData createFromParcel(Parcel in) {
            return new GalleryData(in.readString());
        }

        @Override
        public GalleryData[] newArray(int size) {
            return new GalleryData[size];
        }
    };

    private final String path;

    public GalleryData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Same as {@link #getPath}. */
    public String D() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
