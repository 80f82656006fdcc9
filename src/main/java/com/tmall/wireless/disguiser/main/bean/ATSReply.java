package com.tmall.wireless.disguiser.main.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The replay server's answer: status 200 carries the recorded response in data.response_body, 500
 * turns replay off for this run and 505 turns it off for good.
 */
public class ATSReply {
    private int status;
    private JSONObject data;

    public ATSReply(int status, JSONObject data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public JSONObject getData() {
        return data;
    }
}
