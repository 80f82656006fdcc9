/*
 * Empty implementation of the tab-change listener interface that adds no fields or behavior of its
 * own.
 */
package com.taobao.android.hresource;

import com.taobao.tao.navigation.ITBOnTabChangeListener;

class HResourceManager$1 implements ITBOnTabChangeListener {
    HResourceManager$1() {
    }
}
