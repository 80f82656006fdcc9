/*
 * Plain holder of a key, operator name, value and nested Data list.
 */
package com.ut.mini.behavior.data;

import java.util.List;

public class Data {
    public String key;
    public String operator;
    public Object value;
    public List<Data> dataList;
}
