/*
 * Describes a number found in text: its type, value, start index and length, a skip flag and an
 * optional nested subNumber. It is Parcelable, writing subNumber recursively, and its equals lets
 * two detections match by position or by value and type.
 */
package com.group.chat.message.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectedNumber implements Parcelable {
    public String type;
    public String value;
    public DetectedNumber subNumber;
    /**
     * Defaults to 0, not -1, so two freshly built objects with unchanged indices are equal by
     * position.
     */
    public int index;
    public int length;
    public boolean skip;


    public DetectedNumber() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; writeParcelable also handles a null subNumber,
     * which reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeInt(this.index);
        dest.writeInt(this.length);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.subNumber, flags);
    }

    protected DetectedNumber(Parcel in) {
        this.type = in.readString();
        this.value = in.readString();
        this.index = in.readInt();
        this.length = in.readInt();
        this.skip = in.readByte() != 0;
        this.subNumber = in.readParcelable(DetectedNumber.class.getClassLoader());
    }

    public static final Creator<DetectedNumber> CREATOR = new Creator<DetectedNumber>() {
        @Override
        public DetectedNumber createFromParcel(Parcel source) {
            return new DetectedNumber(source);
        }

        @Override
        public DetectedNumber[] newArray(int size) {
            return new DetectedNumber[size];
        }
    };

    /**
     * When neither index is -1, equal indices mean equal; different indices match only if this
     * value and type are non-null and equal the other's, as with index 4 and index 9 both holding
     * "123" of one type. If either index is -1, identity decides.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if (obj instanceof DetectedNumber) {
            DetectedNumber detectedNumber = (DetectedNumber) obj;
            if (index != -1 && detectedNumber.index != -1) {
                if (index != detectedNumber.index) {
                    if (value != null && type != null) {
                        if (value.equals(detectedNumber.value) && type.equals(detectedNumber.type))
                            equals = true;
                        else equals = false;
                    } else
                        equals = false;
                } else
                    equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // equals may match on index alone or on value and type alone, so no field can be hashed consistently
        return 0;
    }
}
