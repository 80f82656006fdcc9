/*
 * Hosts the small login pages as stacked fragments inside a transparent frame, and picks the first
 * page either from a recommendation list returned by an app-launch request or from the intent
 * extras. openFragmentByConfig starts LoginPreCheckTask. Its background step reads the login
 * history, loads the launch response from an unexpired SharedPreferences cache or from the
 * network, and checks Alipay SSO support. Its post step then tries openFragmentByAppLaunch and
 * falls back to openFragmentByIntent. Pages register back listeners in mFragmentBackStack, and its
 * size decides the entry animation, what Back does and when doFinishThing closes the activity.
 */
package com.ali.user.mobile.login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.base.ui.BaseFragment;
import com.ali.user.mobile.base.ui.onBackPressedListener;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.model.AppLaunchInfo;
import com.ali.user.mobile.login.model.AppLaunchInfoResponseData;
import com.ali.user.mobile.login.presenter.RecommendLoginPresenter;
import com.ali.user.mobile.login.ui.small.AliUserAlipayHistorySmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserAlipaySmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserMobileSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserSmallLoginFragment;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.LoginHistory;
import com.ali.user.mobile.service.FaceService;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.alibaba.fastjson.JSON;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.login4android.config.LoginSwitch;
import com.taobao.login4android.log.LoginTLogAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserTransparentLoginActivity extends UserLoginActivity implements BaseFragment.IFragmentBackManager {
    private String TAG = "login.transparent";
    /**
     * Main-looper handler that doFinishThing uses to delay finish() by 50 ms.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    protected FrameLayout aliuser_content_frame;
    /**
     * App-launch response, written by checkGuidePageAvailable on the task's background thread and
     * read by openFragmentByAppLaunch on the main thread afterwards. It is never reset, so a value
     * loaded earlier in this activity stops later calls from reloading it.
     */
    AppLaunchInfoResponseData fireAppLaunchRes;
    /**
     * Back listeners in the order they were added; the last entry is treated as the top page for
     * back presses and activity results.
     */
    protected ArrayList<onBackPressedListener> mFragmentBackStack;
    /**
     * SharedPreferences file names for the cached launch response: the history file is used when a
     * history account exists, the other one otherwise.
     */
    private String FILE_NAME = "getAppLaunch_first";
    private String FILE_NAME_HISTORY = "getAppLaunch_history";

    public View getAliuser_content_frame() {
        return aliuser_content_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliuser_activity_transparent_frame_content);
        aliuser_content_frame = (FrameLayout) findViewById(R.id.aliuser_content_frame);
        // The root background is made transparent so only the small pages inside
        // aliuser_content_frame are drawn over whatever lies beneath.
        mViewGroup.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void fragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the top page receives the result. If no listener was ever added the list is
            // still null, and the exception this raises is caught and printed.
            if (mFragmentBackStack.size() > 0) {
                mFragmentBackStack.get(mFragmentBackStack.size() - 1).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openFragmentByConfig(Intent intent) {
        // Page selection is asynchronous: nothing is added until LoginPreCheckTask's onPostExecute
        // runs on the main thread.
        CoordinatorWrapper wrapper = new CoordinatorWrapper();
        wrapper.execute(new LoginPreCheckTask(this, intent));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The listener list is emptied, then the pages are removed from the support fragment
        // manager that holds them, before the new intent is handled. This lets getStackSize return
        // 0 again and the first fragment get its entry animation; with the list already empty,
        // the removals do not close the activity.
        if (mFragmentBackStack != null) {
            mFragmentBackStack.clear();
        }
        // The manager's list is copied first because each synchronous removal changes the list
        // being iterated.
        for (Fragment fragment : new ArrayList<Fragment>(mFragmentManager.getFragments())) {
            mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        try {
            // With exactly one page, Back closes the whole activity rather than popping that page;
            // with several, the top page handles it; with none, the activity also closes.
            if (mFragmentBackStack != null && mFragmentBackStack.size() > 0) {
                if (mFragmentBackStack.size() == 1) {
                    doFinishThing();
                } else {
                    mFragmentBackStack.get(mFragmentBackStack.size() - 1).onBackPress();
                }
            } else {
                doFinishThing();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addOnBackListener(onBackPressedListener listener) {
        // The list is created on first use. onFirstFragmentAdded is empty here and runs only when
        // the size goes from 0 to 1.
        if (mFragmentBackStack == null) {
            mFragmentBackStack = new ArrayList<onBackPressedListener>();
        }
        mFragmentBackStack.add(listener);
        if (mFragmentBackStack.size() == 1) {
            onFirstFragmentAdded();
        }
    }

    @Override
    public void removeOnBackListener(onBackPressedListener listener) {
        if (mFragmentBackStack == null || mFragmentBackStack.size() <= 0) {
            return;
        }
        int pos = -1;
        // Listeners are matched by identity (==), not equals, so only the exact instance that was
        // added is removed; an unknown listener is ignored.
        for (int i = 0; i < mFragmentBackStack.size(); i++) {
            if (mFragmentBackStack.get(i) == listener) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }
        mFragmentBackStack.remove(pos);
        // Removing the last listener closes the activity, which is why onNewIntent empties the
        // list before removing fragments.
        if (mFragmentBackStack.size() == 0) {
            onAllFragmentsRemoved();
        }
    }

    @Override
    public void onAllFragmentsRemoved() {
        doFinishThing();
    }

    @Override
    protected void callPageDisAppear() {
    }

    @Override
    public void onFirstFragmentAdded() {
    }

    @Override
    public int getStackSize() {
        if (mFragmentBackStack != null) {
            return mFragmentBackStack.size();
        } else {
            return 0;
        }
    }

    protected boolean hasFragment() {
        // Same test as getStackSize() > 0.
        return mFragmentBackStack != null && mFragmentBackStack.size() > 0;
    }

    /**
     * Holds the activity only weakly, so a pending task does not keep a closed activity alive.
     * Each phase returns early when the activity is gone or finishing, and in that case no page is
     * opened.
     */
    private static class LoginPreCheckTask extends AsyncTask<Object, Void, LoginHistory> {
        private WeakReference<UserTransparentLoginActivity> activityReference;
        private Intent mIntent;

        LoginPreCheckTask(UserTransparentLoginActivity activity, Intent intent) {
            activityReference = new WeakReference<UserTransparentLoginActivity>(activity);
            mIntent = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UserTransparentLoginActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress shown here is dismissed in onPostExecute before the first page is
            // chosen.
            activity.showProgress("");
        }

        @Override
        protected LoginHistory doInBackground(Object... voids) {
            UserTransparentLoginActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // checkGuidePageAvailable picks its cache file and request from mHistoryAccount, so it
            // runs after the history lookup. startOpenTime is later used by openFragmentByIntent
            // to log how long opening took.
            LoginHistory loginHistory = activity.getLoginHistory(mIntent);
            activity.startOpenTime = System.currentTimeMillis();
            try {
                // A failure in the launch check or the SSO check is only printed. The history
                // result is still returned, and mAlipayInstall keeps its previous value.
                activity.checkGuidePageAvailable(mIntent);
                activity.mAlipayInstall = SsoLogin.isSupportAliaySso();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return loginHistory;
        }

        @Override
        protected void onPostExecute(LoginHistory loginHistory) {
            UserTransparentLoginActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgressDialog();
            // The server's recommendation wins; the intent-based choice runs only when no
            // recommended type opened a page.
            if (activity.openFragmentByAppLaunch(mIntent)) {
                return;
            }
            activity.openFragmentByIntent(mIntent);
        }

    }

    private boolean openFragmentByAppLaunch(Intent intent) {
        // With no sorted recommendation list, the intent-based choice is used.
        if (fireAppLaunchRes == null || fireAppLaunchRes.returnValue == null || fireAppLaunchRes.returnValue.sortedRecommendLoginTypes == null) {
            return false;
        }
        List<String> recommendTypes = fireAppLaunchRes.returnValue.sortedRecommendLoginTypes;
        if (fireAppLaunchRes.returnValue.loginValidators != null) {
            // The server's validator flags override the face-login state that openFragmentByIntent
            // and goFragmentByType later read.
            isFaceLoginActivate = fireAppLaunchRes.returnValue.loginValidators.verify;
            isFaceLoginEnvEnable = fireAppLaunchRes.returnValue.loginValidators.preCheckVerify;
        }
        if (fireAppLaunchRes.returnValue.testValue != null) {
            mShowRegTV = fireAppLaunchRes.returnValue.testValue.isRegOpen;
        }

        // Face login counts as enabled only when the server reports verify and a FaceService is
        // registered.
        mUserOpenFaceLogin = (isFaceLoginActivate && ServiceFactory.getService(FaceService.class) != null);
        if (recommendTypes == null || recommendTypes.size() <= 0) {
            return false;
        }
        LoginTLogAdapter.d(TAG, "recommend: " + JSON.toJSONString(recommendTypes));
        // Types are tried in the server's order and the first that opens a page wins. Example:
        // ["sim", "pwd"] for a history account whose device number does not match, and with hasPwd
        // == 1, skips sim and opens the password page.
        for (String type : recommendTypes) {
            if (goFragmentByType(type, intent, fireAppLaunchRes.returnValue)) {
                return true;
            }
        }
        return false;
    }

    protected void checkGuidePageAvailable(Intent intent) {
        // Runs on the background thread. An unexpired cache is used first; the network request is
        // made only when nothing is loaded and the "fire_app_launch" switch (default "true") is
        // on.
        String fileName = FILE_NAME;
        if (mHistoryAccount != null) {
            fileName = FILE_NAME_HISTORY;
        }
        readHistoryCache(fileName);
        if (fireAppLaunchRes == null && LoginSwitch.getSwitch("fire_app_launch", "true")) {
            LoginParam param = new LoginParam();
            try {
                fireAppLaunchRes = RecommendLoginPresenter.fireAppLaunchRequest(param, mHistoryAccount);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Only responses with a returnValue are cached, since cacheData reads
            // returnValue.expireTime.
            if (fireAppLaunchRes != null && fireAppLaunchRes.returnValue != null) {
                cacheData(fileName);
            }
        }
    }

    private void cacheData(String fileName) {
        SharedPreferences sp = DataProviderFactory.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // The whole response is stored as JSON and parsed back by readHistoryCache.
        editor.putString("data", JSON.toJSONString(fireAppLaunchRes));
        // expire_time is stored in seconds
        editor.putLong("expire_time", System.currentTimeMillis() / 1000 + fireAppLaunchRes.returnValue.expireTime);
        editor.apply();
    }

    private void readHistoryCache(String fileName) {
        SharedPreferences sp = DataProviderFactory.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a file that was never written counts as expired.
        long expireTime = sp.getLong("expire_time", 0);
        // An expired entry is ignored but not deleted. With a stored value of 1600, a read at 1599
        // s uses the cache, while one at 1600 s does not.
        if (System.currentTimeMillis() / 1000 >= expireTime) {
            return;
        }
        String data = sp.getString("data", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                // A parse failure is printed and leaves fireAppLaunchRes unchanged, so the network
                // request is then tried.
                fireAppLaunchRes = JSON.parseObject(data, AppLaunchInfoResponseData.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private boolean goFragmentByType(String type, Intent intent, AppLaunchInfo appLaunchInfo) {
        LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
        boolean noFaceLogin = false;
        try {
            noFaceLogin = intent.getBooleanExtra("forceNormalMode", false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With forceNormalMode set and a recommend page available, that page opens for whatever
        // type is passed, including the first one.
        if (noFaceLogin && switchToRecommendLogin(intent)) {
            return true;
        }
        if (mHistoryAccount != null) {
            // For a history account, sim opens the history one-key page only when the device
            // number's visible tail matches the history phone. A "sim" type that fails matches
            // none of the branches below, so false is returned and the next type is tried.
            if ("sim".equals(type)) {
                UserTrackAdapter.sendUT("recommend_history_sim");
                if (cacheOneKeyAndCompareSuccess(intent)) {
                    UserTrackAdapter.sendUT("history_sim_open");
                    gotoHistorySmsLoginPage(intent);
                    return true;
                }
            }
            if ("alipay".equals(type) && getAlipayHistoryFragment() != null && mAlipayInstall) {
                goAlipayHistory(intent);
                return true;
            } else if ("face".equals(type)
                    && mUserOpenFaceLogin
                    && DataProviderFactory.getDataProvider().supportFaceLogin()
                    && !noFaceLogin) {
                goFaceFragment(intent);
                return true;
            } else if ("pwd".equals(type) && DataProviderFactory.getDataProvider().supportPwdLogin() && mHistoryAccount.hasPwd == 1) {
                gotoPwdLoginFragment(intent);
                return true;
            } else if ("sms".equals(type) && DataProviderFactory.getDataProvider().supportMobileLogin() && !TextUtils.isEmpty(mHistoryAccount.loginPhone)) {
                gotoMobileLoginFragment(intent);
                return true;
            }
        } else {
            if ("sim".equals(type)) {
                UserTrackAdapter.sendUT("recommend_sim");
                // Without history, sim needs a one-key fragment class and a device number that
                // passes compareSuccess against the server's mask list.
                if (getOneKeyLoginFragment(mAppreanceExtentions) != null && compareSuccess(intent, appLaunchInfo)) {
                    UserTrackAdapter.sendUT("sim_open");
                    gotoOneKeyLoginFragment(intent);
                    return true;
                }
            }
            if ("alipay".equals(type) && getAlipayFragment() != null && mAlipayInstall) {
                goAlipayFragment(intent);
                return true;
            } else if ("recommend".equals(type)) {
                // The result of switchToRecommendLogin is returned directly, so a missing
                // recommend page lets the caller try the next type.
                return switchToRecommendLogin(intent);
            }
        }
        return false;
    }

    /**
     * Fallback order: a "number" extra with a one-key page available opens one-key login. Without
     * a history account it tries Alipay, then the recommend page, then password/SMS. With a
     * history account the stored "login_type" may open face or Alipay-history login, both of which
     * forceNormalMode blocks, and otherwise password/SMS opens.
     */
    @Override
    protected void openFragmentByIntent(Intent intent) {
        try {
            try {
                boolean noFaceLogin = false;
                try {
                    noFaceLogin = intent.getBooleanExtra("forceNormalMode", false);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
                String phoneNo = "";
                try {
                    phoneNo = intent.getStringExtra("number");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (!TextUtils.isEmpty(phoneNo) && mAppreanceExtentions != null && getOneKeyLoginFragment(mAppreanceExtentions) != null) {
                    gotoOneKeyLoginFragment(intent);
                } else {
                    if (mHistoryAccount == null) {

                        if (mAlipayInstall && getAlipayFragment() != null) {
                            goAlipayFragment(intent);
                        } else if (switchToRecommendLogin(intent)) {
                            //do nothing;
                        } else {
                            goPwdOrSMSFragment(intent);
                        }
                    } else {
                        long openLoginActivityDeltaTime = System.currentTimeMillis() - startOpenTime;
                        TLogAdapter.e(TAG, "open login activity delta = " + openLoginActivityDeltaTime);
                        String loginType = (String) SharedPreferencesUtil.getData(getApplicationContext(), "login_type", "");
                        if (TextUtils.equals("preFaceScanLogin", loginType) && !noFaceLogin && DataProviderFactory.getDataProvider().supportFaceLogin() && mAppreanceExtentions != null && getFaceLoginFragment(mAppreanceExtentions) != null) {
                            // The stored face-scan type forces the face environment flag on before
                            // the face page opens.
                            isFaceLoginEnvEnable = true;
                            goFaceFragment(intent);
                            return;
                        } else if (TextUtils.equals("alipayAso", loginType) && !noFaceLogin && mAlipayInstall && getAlipayHistoryFragment() != null) {
                            goAlipayHistory(intent);
                            return;
                        }
                        goPwdOrSMSFragment(intent);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void goAlipayHistory(Intent intent) {
        try {
            // The page is built reflectively through its no-arg constructor and gets the intent
            // extras as arguments; on any failure the error is printed and no page is added.
            Fragment frag = (Fragment) getAlipayHistoryFragment().newInstance();
            if (intent != null) {
                frag.setArguments(intent.getExtras());
            }
            addFragment(intent, frag, "aliuser_alipay_history");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void goAlipayFragment(Intent intent) {
        try {
            Fragment frag = (Fragment) getAlipayFragment().newInstance();
            if (intent != null) {
                frag.setArguments(intent.getExtras());
            }
            addFragment(intent, frag, "aliuser_alipay");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected Class<?> getOneKeyLoginFragment(LoginApprearanceExtensions mAppreanceExtentions) {
        // May return null, and callers check that before using it.
        return mAppreanceExtentions.getSmallOnekeyLoginFragment();
    }

    @NonNull
    @Override
    protected Fragment getMobileFragment(LoginApprearanceExtensions loginApprearanceExtensions) throws IllegalAccessException, InstantiationException {
        Fragment frag;
        if (loginApprearanceExtensions != null && loginApprearanceExtensions.getSmallMobileLoginFragment() != null) {
            // A configured custom class must be an AliUserMobileSmallFragment, or the cast throws
            // to the caller.
            frag = (AliUserMobileSmallFragment) loginApprearanceExtensions.getSmallMobileLoginFragment().newInstance();
        } else {
            frag = new AliUserMobileSmallFragment();
        }
        return frag;
    }

    @NonNull
    @Override
    protected Fragment getUserLoginFragment() throws IllegalAccessException, InstantiationException {
        Fragment frag;
        LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
        if (mAppreanceExtentions != null && mAppreanceExtentions.getSmallUserLoginFragment() != null) {
            // A configured custom class must be an AliUserLoginFragment, or the cast throws to the
            // caller.
            frag = (AliUserLoginFragment) mAppreanceExtentions.getSmallUserLoginFragment().newInstance();
        } else {
            frag = new AliUserSmallLoginFragment();
        }
        return frag;
    }

    @Override
    public boolean switchToRecommendLogin(Intent intent) {
        try {
            LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
            // Returns true once the page has been handed to addFragment, and false when no
            // recommend class is configured or creating it fails, so callers can fall back.
            if (mAppreanceExtentions != null && mAppreanceExtentions.getSmallRecommendLoginFragmemt() != null) {
                Fragment frag = (Fragment) mAppreanceExtentions.getSmallRecommendLoginFragmemt()
                        .newInstance();
                frag.setArguments(intent.getExtras());
                addFragment(intent, frag, "aliuser_recommend_login");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void gotoHistorySmsLoginPage(Intent intent) {
        try {
            LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
            if (mAppreanceExtentions != null && mAppreanceExtentions.getSmallOneKeyLoginHistoryFragment() != null && ServiceFactory.getService(NumberAuthService.class) != null && !TextUtils.isEmpty(mHistoryAccount.loginPhone)) {
                String phoneNo = ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap().get("number");
                // The masked device number keeps its last digits after the final '*'. Example:
                // "123****5678" gives "5678", and a history phone "12300005678" ends with it, so
                // the history one-key page opens. Every other path ends on the mobile login page.
                if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() > 7) {
                    // the masked device number keeps its visible tail after the last '*'
                    String deviceMobile = phoneNo.substring(phoneNo.lastIndexOf("*") + 1);
                    if (mHistoryAccount.loginPhone.endsWith(deviceMobile)) {
                        Fragment frag = (Fragment) getOneKeyHistoryFragment().newInstance();
                        frag.setArguments(intent.getExtras());
                        addFragment(intent, frag, "aliuser_onekey_login_history");
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gotoMobileLoginFragment(intent);
    }

    protected Class<?> getOneKeyHistoryFragment() {
        // Reads the global extensions directly; gotoHistorySmsLoginPage checks them for null
        // before calling this.
        return AliUserLogin.mAppreanceExtentions.getSmallOneKeyLoginHistoryFragment();
    }

    @Override
    protected Class<?> getFaceLoginFragment(LoginApprearanceExtensions mAppreanceExtentions) {
        return mAppreanceExtentions.getSmallFaceLoginFragment();
    }

    protected Class<?> getAlipayHistoryFragment() {
        // Fixed classes here, but protected so a subclass can return its own.
        return AliUserAlipayHistorySmallFragment.class;
    }

    protected Class<?> getAlipayFragment() {
        return AliUserAlipaySmallFragment.class;
    }

    @Override
    public void addFragment(Intent intent, Fragment frag, String FragmentTag) {
        try {
            boolean hideAllFragment = false;
            try {
                // A null intent makes this call throw; the exception is caught and hiding is
                // skipped.
                hideAllFragment = intent.getBooleanExtra("force_hide_all_fragment", false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (intent != null) {
                if (hideAllFragment) {
                    hideAllFragment();
                }
            }
            // Any fragment with the same tag is removed first, so each tag maps to one page. The
            // remove and the add are separate commits that run in order.
            Fragment pfrag = mFragmentManager.findFragmentByTag(FragmentTag);
            if (pfrag != null) {
                mFragmentManager.beginTransaction().remove(pfrag).commitAllowingStateLoss();
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // The slide-up entry animation applies only while no back listener is registered,
            // which makes it the first page's animation.
            if (getStackSize() == 0) {
                ft.setCustomAnimations(R.anim.aliuser_push_up_in, 0, 0, R.anim.aliuser_push_down_out);
            }
            ft.add(R.id.aliuser_content_frame, frag, FragmentTag);
            ft.show(frag).commitAllowingStateLoss();
            // mCurrentFragmentTag records the page added most recently.
            mCurrentFragmentTag = FragmentTag;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void doFinishThing() {
        // The cancel broadcast, transparent window and progress dismissal happen at once; only
        // finish() is deferred by 50 ms, and it is skipped when the activity is already finishing.
        BroadCastHelper.sendLocalBroadCast(new Intent("com.ali.user.sdk.login.CANCEL"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dismissProgressDialog();
        try {
            if (!isFinishing()) {
                UserTrackAdapter.sendUT("handle_login_close_page");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserTransparentLoginActivity.this.finish();
                        UserTransparentLoginActivity.this.overridePendingTransition(com.ali.user.mobile.ui.R.anim.aliuser_push_up_in,
                                com.ali.user.mobile.ui.R.anim.aliuser_push_down_out);
                    }
                }, 50);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Needs a non-empty "number" extra and a NumberAuthService whose auth map has a "number" key.
     * Without a server mask list any device number passes; otherwise it must be in the list
     * exactly. A missing service returns false without sending an event.
     */
    private boolean compareSuccess(Intent intent, AppLaunchInfo appLaunchInfo) {
        String cachePhone = "";
        if (intent != null) {
            try {
                cachePhone = intent.getStringExtra("number");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(cachePhone)) {
            return false;
        }
        if (ServiceFactory.getService(NumberAuthService.class) != null) {
            Map map = ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap();
            if (map != null && map.containsKey("number")) {
                String devicePhone = (String) map.get("number");
                if (appLaunchInfo == null || appLaunchInfo.deviceMaskMobiles == null || appLaunchInfo.deviceMaskMobiles.size() == 0) {
                    return true;
                } else if (!appLaunchInfo.deviceMaskMobiles.contains(devicePhone)) {
                    UserTrackAdapter.sendUT("sim_open_failed_not_in_list");
                    return false;
                } else {
                    return true;
                }
            } else {
                UserTrackAdapter.sendUT("sim_open_failed_no_cache");
            }
        }
        return false;
    }

    /**
     * Called only in the history-account branch, where mHistoryAccount is set. It applies the same
     * last-digits match as gotoHistorySmsLoginPage. A missing NumberAuthService throws inside the
     * try and yields false.
     */
    private boolean cacheOneKeyAndCompareSuccess(Intent intent) {
        String cachePhone = "";
        if (intent != null) {
            try {
                cachePhone = intent.getStringExtra("number");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(cachePhone)) {
            return false;
        }
        try {
            Map<String, String> map = ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap();
            if (map == null || map.size() == 0) {
                return false;
            }
            String phoneNo = map.get("number");
            if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() > 7) {
                String deviceMobile = phoneNo.substring(phoneNo.lastIndexOf("*") + 1);
                if (!TextUtils.isEmpty(mHistoryAccount.loginPhone) && mHistoryAccount.loginPhone.endsWith(deviceMobile)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }
}
