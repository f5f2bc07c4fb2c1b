/*
 * Carries one picked picture or video between screens, either through Serializable or as a
 * Parcelable; writeToParcel and the Parcel constructor must list the same fields in the same order
 * and types.
 */
package com.talriza.chat.base.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picture or video picked from the gallery.
 */
public class MediaInfo implements Serializable, Parcelable {
    public int id;
    public int type;
    public int index;
    public String filePath;
    public String oldpath;
    public String thumbnailPath;
    public String mimeType;
    public String title;
    /** Duration in ms. */
    public int duration;
    public long startTime;
    /** 1 when the media was edited. */
    public int editfrom;
    public boolean isDefaultImage;

    /** Copies every field of other into this one and returns this. */
    public MediaInfo copy(MediaInfo other) {
        // Shallow copy: the strings are shared, which is harmless since strings are immutable; a
        // null other leaves this unchanged, and returning this allows new MediaInfo().copy(src).
        if (other != null) {
            id = other.id;
            type = other.type;
            index = other.index;
            filePath = other.filePath;
            oldpath = other.oldpath;
            thumbnailPath = other.thumbnailPath;
            mimeType = other.mimeType;
            title = other.title;
            duration = other.duration;
            startTime = other.startTime;
            editfrom = other.editfrom;
            isDefaultImage = other.isDefaultImage;
        }
        return this;
    }

    public MediaInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a new field has to be added to both methods
     * and to copy at the same position, or every later field reads the wrong value.
     */
    protected MediaInfo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        index = in.readInt();
        filePath = in.readString();
        oldpath = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        title = in.readString();
        duration = in.readInt();
        startTime = in.readLong();
        editfrom = in.readInt();
        // The boolean travels as an int, and any non-zero value read back counts as true.
        isDefaultImage = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeString(filePath);
        dest.writeString(oldpath);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeLong(startTime);
        dest.writeInt(editfrom);
        dest.writeInt(isDefaultImage ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR; Android finds it by reflection to
     * rebuild instances.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
