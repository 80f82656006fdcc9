/*
 * Wraps one push notification: display strings, an extras map, an optional PushBody and a message
 * id, with a Parcelable form and an order that defers to PushBody. Writing and reading follow one
 * fixed field order, with exts flattened as a count followed by key and value pairs and the body
 * nested through writeParcelable. compareTo puts models that have a body first and uses
 * PushBody.compareTo when both have one.
 */
package com.taobao.live.pushsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class PushModel implements Parcelable, Comparable<PushModel> {

    public String ticker;
    public String title;
    public String text;
    public String url;

    // 声音
    public String sound;

    public String img;

    // 角标
    public String badge;

    public Map<String, String> exts;

    public PushBody tlBody;

    public String messageId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticker);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.sound);
        dest.writeString(this.img);
        dest.writeString(this.badge);
        // A null exts is written as zero entries. The entry count is written first, then
        // alternating key and value.
        dest.writeInt(this.exts == null ? 0 : this.exts.size());
        if (this.exts != null) {
            for (Map.Entry<String, String> entry : this.exts.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeParcelable(this.tlBody, flags);
        dest.writeString(messageId);
    }

    public PushModel() {
    }

    protected PushModel(Parcel in) {
        this.ticker = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.sound = in.readString();
        this.img = in.readString();
        this.badge = in.readString();
        // The count read here decides how many key and value pairs follow; for example, a count of
        // 2 reads four strings before tlBody.
        int extSize = in.readInt();
        // The map is built even when extSize is 0, so a model read from a parcel never has a null
        // exts, even when null was written.
        this.exts = new HashMap<String, String>(extSize);
        for (int i = 0; i < extSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.exts.put(key, value);
        }
        // Read with PushBody's class loader and null if none was written; messageId follows
        // because the writer placed it last.
        this.tlBody = in.readParcelable(PushBody.class.getClassLoader());
        this.messageId = in.readString();
    }

    public static final Creator<PushModel> CREATOR = new Creator<PushModel>() {
        @Override
        public PushModel createFromParcel(Parcel source) {
            return new PushModel(source);
        }

        @Override
        public PushModel[] newArray(int size) {
            return new PushModel[size];
        }
    };

    @Override
    public int compareTo(PushModel toCompare) {
        // A null argument gives -1. Two models without tlBody compare equal.
        // Models lacking a body otherwise sort after those with one.
        if (toCompare == null) {
            return -1;
        }
        if (tlBody == null) {
            return toCompare.tlBody == null ? 0 : 1;
        }
        if (toCompare.tlBody == null) {
            return -1;
        }
        // Both bodies are present, so the order is by payload and createTime as PushBody defines
        // it.
        return tlBody.compareTo(toCompare.tlBody);
    }
}
