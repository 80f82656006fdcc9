/*
 * Holds two long bounds, showBegin and showEnd, and an int control, and parcels them as two longs
 * followed by an int. PushBody.compareTo reads showBegin to order bodies that both have a payload.
 */
package com.taobao.live.pushsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushPayload implements Parcelable {
    /**
     * Sort key in PushBody.compareTo, where smaller values come first; for example, 100 sorts
     * before 200.
     */
    private long showBegin;
    private long showEnd;
    private int control;

    public long getShowBegin() {
        return showBegin;
    }

    public void setShowBegin(long showBegin) {
        this.showBegin = showBegin;
    }

    public long getShowEnd() {
        return showEnd;
    }

    public void setShowEnd(long showEnd) {
        this.showEnd = showEnd;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order, long, long, int, so changing
        // one side alone misreads everything after it.
        dest.writeLong(this.showBegin);
        dest.writeLong(this.showEnd);
        dest.writeInt(this.control);
    }

    public PushPayload() {
    }

    protected PushPayload(Parcel in) {
        this.showBegin = in.readLong();
        this.showEnd = in.readLong();
        this.control = in.readInt();
    }

    public static final Creator<PushPayload> CREATOR = new Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel source) {
            return new PushPayload(source);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };
}
