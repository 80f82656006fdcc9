package com.brilevan.treasure.base.network.mtop;

import com.brilevan.treasure.base.network.mtop.internal.NetBaseOutDo;

/**
 * API返回的数据类型
 *
 * 继承该类型，根据API的返回数据结构，定义相应的属性。
 *
 */

public abstract class IMtopResponse extends NetBaseOutDo {}
