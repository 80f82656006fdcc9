/*
 * Holds one push message's fields, with a Parcelable form for passing it between components and a
 * natural order for sorting. Equality and hashing use bizId alone, while compareTo orders by the
 * payload's showBegin and then by createTime. writeToParcel and the Parcel constructor must keep
 * the same field order, because the parcel carries no field names. PushLimit, PushPayload and
 * PushStyleInfo are nested through writeParcelable and read back with their own class loaders.
 */
package com.taobao.live.pushsdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PushBody implements Parcelable, Comparable<PushBody> {
    /**
     * Values a caller may put in type; nothing in this class checks type against them.
     */
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_BANNER = "banner";

    private long createTime;
    private String channelSource;

    private String title;
    private String desc;
    private String batchId;
    private String landing;
    private String bizId;
    private String slotTag;
    private PushPayload payload;
    private PushStyleInfo styleInfo;
    private PushLimit limit;
    private String type;
    private String bizType;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getLanding() {
        return landing;
    }

    public void setLanding(String landing) {
        this.landing = landing;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getSlotTag() {
        return slotTag;
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    @Nullable
    public PushPayload getPayload() {
        return payload;
    }

    public void setPayload(PushPayload payload) {
        this.payload = payload;
    }

    @Nullable
    public PushStyleInfo getStyleInfo() {
        return styleInfo;
    }

    public void setStyleInfo(PushStyleInfo styleInfo) {
        this.styleInfo = styleInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PushLimit getLimit() {
        return limit;
    }

    public void setLimit(PushLimit limit) {
        this.limit = limit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushBody body = (PushBody) o;
        // TextUtils.equals treats two null bizIds as equal, so two bodies that both lack a bizId
        // are equal whatever their other fields hold.
        return TextUtils.equals(bizId, body.bizId);
    }

    @Override
    public int hashCode() {
        // Null and empty bizId both give 0, and any two bodies that are equal under equals get the
        // same hash.
        if (!TextUtils.isEmpty(bizId)) {
            return bizId.hashCode();
        }
        return 0;
    }

    @Override
    public int compareTo(PushBody toCompare) {
        // A null argument sorts after this body, so the method returns -1 instead of throwing.
        if (toCompare == null) {
            return -1;
        }
        if (this == toCompare) {
            return 0;
        }
        // Bodies with a payload sort before bodies without one. showBegin is compared only when
        // both payloads exist; when neither exists, createTime alone decides.
        // Example: showBegin 100 vs 200 gives -1 whatever the createTimes are.
        if (payload != null && toCompare.payload != null) {
            if (payload.getShowBegin() < toCompare.payload.getShowBegin()) {
                return -1;
            } else if (payload.getShowBegin() > toCompare.payload.getShowBegin()) {
                return 1;
            } else {
                // When showBegin ties, createTime decides; for example, showBegin 100 on both
                // sides with createTime 5 against 9 gives -1.
                if (createTime < toCompare.createTime) {
                    return -1;
                } else if (createTime > toCompare.createTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if (payload != null || toCompare.payload != null) {
            return payload != null ? -1 : 1;
        } else {
            if (createTime < toCompare.createTime) {
                return -1;
            } else if (createTime > toCompare.createTime) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, and the Parcel constructor reads in exactly
        // this order, so adding or moving a field means changing both together.
        dest.writeString(this.bizType);
        dest.writeLong(this.createTime);
        dest.writeString(this.channelSource);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.batchId);
        dest.writeString(this.landing);
        dest.writeString(this.bizId);
        dest.writeString(this.slotTag);
        dest.writeString(this.type);
        // always written (null included) so the reader's three reads stay aligned
        dest.writeParcelable(this.limit, flags);
        dest.writeParcelable(this.payload, flags);
        dest.writeParcelable(this.styleInfo, flags);
    }

    /**
     * Empty constructor for building a body through the setters; fields stay null or zero until
     * set.
     */
    public PushBody() {
    }

    protected PushBody(Parcel in) {
        // Reads mirror writeToParcel one for one; a mismatch shifts every later read and corrupts
        // the rest of the object.
        this.bizType = in.readString();
        this.createTime = in.readLong();
        this.channelSource = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.batchId = in.readString();
        this.landing = in.readString();
        this.bizId = in.readString();
        this.slotTag = in.readString();
        this.type = in.readString();
        // Each nested object is read with its own class's loader so the class name recorded by
        // writeParcelable can be resolved; a null written by writeToParcel comes back as null.
        this.limit = in.readParcelable(PushLimit.class.getClassLoader());
        this.payload = in.readParcelable(PushPayload.class.getClassLoader());
        this.styleInfo = in.readParcelable(PushStyleInfo.class.getClassLoader());
    }

    /**
     * Parcel readers, including PushModel's readParcelable, use this to rebuild a PushBody through
     * the protected constructor.
     */
    public static final Creator<PushBody> CREATOR = new Creator<PushBody>() {
        @Override
        public PushBody createFromParcel(Parcel source) {
            return new PushBody(source);
        }

        @Override
        public PushBody[] newArray(int size) {
            return new PushBody[size];
        }
    };
}
