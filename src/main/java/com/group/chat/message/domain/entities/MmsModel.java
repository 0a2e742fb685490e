package com.group.chat.message.domain.entities;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * One part of an MMS: its MIME type, the URI of its data (content://mms/part/<id> for stored
 * parts), its content id and, for text parts, the text.
 */
public class MmsModel implements Parcelable {

    private String mimeType;
    private String contentUri;
    private String contentId;
    private String contentText;

    public MmsModel() {
    }

    protected MmsModel(Parcel in) {
        mimeType = in.readString();
        contentUri = in.readString();
        contentId = in.readString();
        contentText = in.readString();
    }

    public static final Creator<MmsModel> CREATOR = new Creator<MmsModel>() {
        @Override
        public MmsModel createFromParcel(Parcel in) {
            return new MmsModel(in);
        }

        @Override
        public MmsModel[] newArray(int size) {
            return new MmsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(contentUri);
        dest.writeString(contentId);
        dest.writeString(contentText);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * Reads the text of a stored text part from its content URI as UTF-8. The text stays as it
     * was when the part cannot be read.
     */
    public void setContentText(Context context) {
        if (contentUri == null) {
            return;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(contentUri))) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            contentText = out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
