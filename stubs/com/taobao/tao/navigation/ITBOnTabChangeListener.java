// Stand-in for the navigation SDK's tab change listener; the app's listener adds no behaviour, so the
// stand-in declares no methods.
package com.taobao.tao.navigation;

public interface ITBOnTabChangeListener {
}
