// Stand-in for the live base library's marker of classes kept from shrinking.
package com.taobao.live.base.proguard;

public interface IKeep {
}
