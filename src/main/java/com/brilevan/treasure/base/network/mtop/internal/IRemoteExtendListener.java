package com.brilevan.treasure.base.network.mtop.internal;

/**用于API请求额外回调监听<br>
 */
public interface IRemoteExtendListener extends INetDataObject{
	
	 /**开始解析返回数据时回调。<br>
     * @param timeStamp 开始解析数据的时间戳
     */
     public void dataParseBegin(long timeStamp);
}
