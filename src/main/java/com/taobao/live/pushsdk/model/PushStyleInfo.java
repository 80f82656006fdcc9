/*
 * Holds display settings in two groups, fields prefixed small and fields prefixed big, plus a
 * showType string, and parcels them field by field. Nothing here checks or links the values; each
 * getter returns what was set or read. writeToParcel and the Parcel constructor must agree on one
 * order that mixes strings, ints and bytes, because the parcel has no field names.
 */
package com.taobao.live.pushsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushStyleInfo implements Parcelable {
    private String smallName;
    private String smallBtnText;
    private int smallHeight;
    private int smallWidth;
    /**
     * Booleans travel as one byte each, 1 for true and 0 for false.
     */
    private boolean smallShowBtn;
    private String smallPic;
    private boolean smallShowPlay;
    private String showType;
    private String bigName;
    private int bigHeight;
    private int bigWidth;
    private String bigPic;
    private boolean bigShowPlay;

    public String getSmallName() {
        return smallName;
    }

    public void setSmallName(String smallName) {
        this.smallName = smallName;
    }

    public String getSmallBtnText() {
        return smallBtnText;
    }

    public void setSmallBtnText(String smallBtnText) {
        this.smallBtnText = smallBtnText;
    }

    public int getSmallHeight() {
        return smallHeight;
    }

    public void setSmallHeight(int smallHeight) {
        this.smallHeight = smallHeight;
    }

    public int getSmallWidth() {
        return smallWidth;
    }

    public void setSmallWidth(int smallWidth) {
        this.smallWidth = smallWidth;
    }

    public boolean isSmallShowBtn() {
        return smallShowBtn;
    }

    public void setSmallShowBtn(boolean smallShowBtn) {
        this.smallShowBtn = smallShowBtn;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public boolean isSmallShowPlay() {
        return smallShowPlay;
    }

    public void setSmallShowPlay(boolean smallShowPlay) {
        this.smallShowPlay = smallShowPlay;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getBigName() {
        return bigName;
    }

    public void setBigName(String bigName) {
        this.bigName = bigName;
    }

    public int getBigHeight() {
        return bigHeight;
    }

    public void setBigHeight(int bigHeight) {
        this.bigHeight = bigHeight;
    }

    public int getBigWidth() {
        return bigWidth;
    }

    public void setBigWidth(int bigWidth) {
        this.bigWidth = bigWidth;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public boolean isBigShowPlay() {
        return bigShowPlay;
    }

    public void setBigShowPlay(boolean bigShowPlay) {
        this.bigShowPlay = bigShowPlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: string, string, int, int, byte, string, byte, then
        // showType and the big group. Adding a field means inserting it at the same place in the
        // constructor.
        dest.writeString(this.smallName);
        dest.writeString(this.smallBtnText);
        dest.writeInt(this.smallHeight);
        dest.writeInt(this.smallWidth);
        // Written as byte 1 or 0 so the reader can test it with a nonzero check.
        dest.writeByte(this.smallShowBtn ? (byte) 1 : (byte) 0);
        dest.writeString(this.smallPic);
        dest.writeByte(this.smallShowPlay ? (byte) 1 : (byte) 0);
        dest.writeString(this.showType);
        dest.writeString(this.bigName);
        dest.writeInt(this.bigHeight);
        dest.writeInt(this.bigWidth);
        dest.writeString(this.bigPic);
        dest.writeByte(this.bigShowPlay ? (byte) 1 : (byte) 0);
    }

    /**
     * Before any setter runs, strings are null, sizes are zero and flags are false.
     */
    public PushStyleInfo() {
    }

    protected PushStyleInfo(Parcel in) {
        // Reads must mirror writeToParcel exactly; swapping an int and a string, for instance,
        // would shift every following field and upset anything the enclosing parcel reads after
        // this object.
        this.smallName = in.readString();
        this.smallBtnText = in.readString();
        this.smallHeight = in.readInt();
        this.smallWidth = in.readInt();
        // Any nonzero byte reads as true and only 0 gives false, so the byte 1 written for true
        // comes back as true.
        this.smallShowBtn = in.readByte() != 0;
        this.smallPic = in.readString();
        this.smallShowPlay = in.readByte() != 0;
        this.showType = in.readString();
        this.bigName = in.readString();
        this.bigHeight = in.readInt();
        this.bigWidth = in.readInt();
        this.bigPic = in.readString();
        this.bigShowPlay = in.readByte() != 0;
    }

    /**
     * PushBody's readParcelable uses this to rebuild the style object through the protected
     * constructor.
     */
    public static final Creator<PushStyleInfo> CREATOR = new Creator<PushStyleInfo>() {
        @Override
        public PushStyleInfo createFromParcel(Parcel source) {
            return new PushStyleInfo(source);
        }

        @Override
        public PushStyleInfo[] newArray(int size) {
            return new PushStyleInfo[size];
        }
    };
}
