/*
 * Service contract with a single warmUp call, which WindVaneFacade looks up through ServiceContext
 * and calls during init4.
 */
package app.boot;

import com.brilevan.treasure.base.service.CommonService;

public interface WarmUpService extends CommonService{

	void warmUp();
}
