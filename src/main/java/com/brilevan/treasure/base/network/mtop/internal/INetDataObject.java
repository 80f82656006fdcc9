package com.brilevan.treasure.base.network.mtop.internal;

import java.io.Serializable;

/**
 * 请求request与返回数据对象的基础类型，支持java序列化。<br>
 */

public interface INetDataObject extends Serializable {}
