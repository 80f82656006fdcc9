package com.brilevan.treasure.base.network.mtop.internal;

/**
 * Base type of the data objects an API returns (see IMtopResponse); serializable like every
 * request and response object.
 */
public abstract class NetBaseOutDo implements INetDataObject {
}
