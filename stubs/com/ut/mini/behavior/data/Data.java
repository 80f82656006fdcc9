// Stand-in for the analytics SDK's condition item: a leaf (key, operator symbol, value) or a group
// (dataList joined by operator "and"/"or").
package com.ut.mini.behavior.data;

import java.util.List;

public class Data {
    public String key;
    public String operator;
    public Object value;
    public List<Data> dataList;
}
