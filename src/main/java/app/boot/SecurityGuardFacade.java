/*
 * Wraps SecurityGuardManager: initSecurityGuard obtains the manager and requests several of its
 * components, discarding the results, and getSecurityData reads a value by key from its static
 * data store component. Each component request has its own catch, so one failure does not stop the
 * rest; only a SecException from obtaining the manager reaches the outer catch and is logged. Both
 * methods get the manager through getInstance with a context.
 */
package app.boot;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;
import com.alibaba.wireless.security.open.middletier.IMiddleTierGenericComponent;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;

/**
 * SecurityGuard 封装
 */
public class SecurityGuardFacade {
	/*****************************************************************************
	 *
	 * 初始化
	 *
	 ******************************************************************************/

	public static void initSecurityGuard(Context context) {
		try {
			SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
			try {
				securityGuardManager.getInterface(IMiddleTierGenericComponent.class);
			} catch (Throwable throwable) {
			}
			try {
				securityGuardManager.getInterface(IAVMPGenericComponent.class);
			} catch (Throwable e) {

			}
			try {
				securityGuardManager.getStaticDataEncryptComp();
			} catch (Throwable e) {

			}
			try {
				securityGuardManager.getInterface(IFCComponent.class);
			} catch (Throwable e) {

			}

			/* 初始化UMID */
			try {
				securityGuardManager.getUMIDComp();
			} catch (Throwable throwable) {
			}


		} catch (SecException e) {
			AppLog.logError("SecurityGuardFacade", "init SecurityGuard failed." + e);
		}
	}

	/***********************************************************************
	 *
	 * 从 StaticDataStore 组件读取 key 对应的数据
	 *
	 ***********************************************************************/

	public final static String getSecurityData(String key) {
		// Empty string is returned both when the store has no entry, via the default passed to
		// getExtraData, and when any step throws, so callers cannot tell the two apart.
		String secretData = "";
		try {
			secretData = SecurityGuardManager.getInstance(AppContext.getInstance().getContext()).getStaticDataStoreComp().getExtraData(key, "");
		} catch (Throwable throwable) {
			AppLog.logError("SecurityGuardFacade", "getSecurityData failed", throwable);
		}
		if (AppLog.debugEnabled) {
			// Only the key is logged, never the returned value.
			AppLog.logDebug("SecurityGuardFacade", "getSecurityData: key = " + key);
		}
		return secretData;
	}
}
