/*
 * Carries four string lists, two white and two black, one each for live and page entries, and
 * parcels them in a fixed order. The lists start empty, but the setters accept any list, null
 * included, and the reader restores them in the order they were written.
 */
package com.taobao.live.pushsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PushLimit implements Parcelable {
    /**
     * The getters return the stored list itself, so a caller that changes the returned list
     * changes this object.
     */
    private ArrayList<String> whiteLive = new ArrayList<String>();
    private ArrayList<String> whitePage = new ArrayList<String>();
    private ArrayList<String> blackLive = new ArrayList<String>();
    private ArrayList<String> blackPage = new ArrayList<String>();

    public ArrayList<String> getWhiteLive() {
        return whiteLive;
    }

    public void setWhiteLive(ArrayList<String> whiteLive) {
        this.whiteLive = whiteLive;
    }

    public ArrayList<String> getWhitePage() {
        return whitePage;
    }

    public void setWhitePage(ArrayList<String> whitePage) {
        this.whitePage = whitePage;
    }

    public ArrayList<String> getBlackLive() {
        return blackLive;
    }

    public void setBlackLive(ArrayList<String> blackLive) {
        this.blackLive = blackLive;
    }

    public ArrayList<String> getBlackPage() {
        return blackPage;
    }

    public void setBlackPage(ArrayList<String> blackPage) {
        this.blackPage = blackPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList records a null list with its own marker and createStringArrayList turns
        // it back into null, so a null list survives a round trip as null, not as an empty list.
        dest.writeStringList(this.whiteLive);
        dest.writeStringList(this.whitePage);
        dest.writeStringList(this.blackLive);
        dest.writeStringList(this.blackPage);
    }

    public PushLimit() {
    }

    protected PushLimit(Parcel in) {
        // The Parcel constructor replaces the default empty lists with whatever was written.
        this.whiteLive = in.createStringArrayList();
        this.whitePage = in.createStringArrayList();
        this.blackLive = in.createStringArrayList();
        this.blackPage = in.createStringArrayList();
    }

    public static final Creator<PushLimit> CREATOR = new Creator<PushLimit>() {
        @Override
        public PushLimit createFromParcel(Parcel source) {
            return new PushLimit(source);
        }

        @Override
        public PushLimit[] newArray(int size) {
            return new PushLimit[size];
        }
    };
}
