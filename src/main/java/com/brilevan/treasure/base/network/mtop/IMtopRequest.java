package com.brilevan.treasure.base.network.mtop;

import com.brilevan.treasure.base.network.mtop.internal.INetDataObject;

/**
 * 请求的业务数据基类。<br><br>
 *
 *必须：请求业务数据对象必须实现此接口，并支持java序列化。<br>如果请求中包含自定义业务数据对象，自定义对象也必须支持序列化
 */
public interface IMtopRequest extends INetDataObject {}
