package com.taobao.live.scan.widget;

/**
 * The kinds of code the scanner looks for.
 */
public enum ScanType {
    SCAN_MA
}
