/*
 * Shows a small face-login sheet for a remembered account, on top of TaobaoFaceLoginFragment, with
 * links to password login, SMS login, another account and an Alipay image. initViews wires its own
 * views around the superclass setup and titles the sheet with a masked account name when in
 * history mode. switchToHistoryMode uses the account's hasPwd and loginPhone to decide which of
 * the direct password and SMS links or the "more" link is visible. The "more" link opens a bottom
 * menu that offers both methods. Clicks are tracked and dispatched in onClick.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.ui.widget.MenuItem;
import com.ali.user.mobile.ui.widget.MenuItemOnClickListener;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.ui.TaobaoFaceLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class AliUserFaceSmallFragment extends TaobaoFaceLoginFragment {

    private TextView switchLoginMethod;
    protected TextView mRecommendLoginTV;
    private ImageView mAlipayImageview;

    /**
     * Divider next to the Alipay image; showAlipay passes both to AlipayAuth.
     */
    protected View aliuser_login_alipay_login_divider;
    /**
     * Both flags are set from the selected account in switchToHistoryMode and decide which login
     * links are shown.
     */
    protected boolean hasPwd = false;
    protected boolean hasLoginPhone = false;

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_face_fragment_small;
    }

    @Override
    public void initViews(View view) {
        View moreBtn = view.findViewById(R.id.aliuser_switch_help);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        // Looked up before super.initViews, so switchToHistoryMode, which changes this view's
        // visibility, finds it set if the superclass setup reaches it.
        switchLoginMethod = view.findViewById(R.id.aliuser_login_switch_more_login);
        switchLoginMethod.setOnClickListener(this);
        mRecommendLoginTV = view.findViewById(R.id.aliuser_switch_recommend_login);
        if(mRecommendLoginTV != null){
            mRecommendLoginTV.setOnClickListener(this);
        }

        aliuser_login_alipay_login_divider = view.findViewById(R.id.aliuser_login_alipay_login_divider);
        super.initViews(view);

        mAlipayImageview = view.findViewById(R.id.aliuser_login_alipay_login_imageview);
        // The image may be missing from the layout; it is wired and passed to showAlipay only when
        // present.
        if (mAlipayImageview != null) {
            mAlipayImageview.setOnClickListener(this);
            showAlipay();
        }

        // With a remembered account that has a typed name, the title is that name masked by
        // StringUtil.hideAccountTitle; otherwise the generic welcome text is used.
        if(isHistoryMode && mUserLoginActivity != null && mUserLoginActivity.mHistoryAccount != null && !TextUtils.isEmpty(mUserLoginActivity.mHistoryAccount.userInputName)){
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), StringUtil.hideAccountTitle(getActivity(),mUserLoginActivity.mHistoryAccount.userInputName));
        }else{
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_login_welcome));
        }
    }

    @Override
    public boolean onBackPressed() {
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        return false;
    }

    @Override
    public void onBackPress() {
        onBackPressed();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aliuser_login_switch_more_login) {
            UserTrackAdapter.sendControlUT(getPageName(), "chooseother");
            showBottomMenu();
        } else if (id == R.id.aliuser_switch_recommend_login) {
            UserTrackAdapter.sendControlUT(getPageName(), "otherid");
            switchToRecommendLogin();
        }else if(id == R.id.aliuser_login_alipay_login_imageview){
            // The Alipay image passes 1 to the inherited check-then-act path.
            addCheckAction(1);
        }else if (id == R.id.aliuser_scan_switch_sms) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-ChooseSMSLogin");
            switchToSmsLogin();
        } else if (id == R.id.aliuser_scan_switch_pwd) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-ChoosePwdLogin");
            switchToPwdLogin();
        } else {
            super.onClick(view);
        }
    }

    protected void switchToRecommendLogin(){
        Intent intent = mUserLoginActivity.getIntent();
        if(intent == null){
            intent = new Intent();
        }
        // mProtocolCB comes from the superclass; when present, its state travels in the "check"
        // extra to the recommended-login screen.
        if (mProtocolCB != null){
            intent.putExtra("check",mProtocolCB.isChecked());
        }
        mUserLoginActivity.switchToRecommendLogin(intent);
    }

    @Override
    protected void switchToHistoryMode(HistoryAccount account) {
        // Returns without changes if the activity is unavailable or the account is null.
        if(!isActivityAvaiable()){
            return;
        }

        if(account == null){
            return;
        }

        mCurrentSelectedAccount = account.userInputName;
        String newAcount = StringUtil.hideAccount(mCurrentSelectedAccount);
        // If the masked name is empty, the name, avatar, flags and link visibility all stay as
        // they were.
        if (!TextUtils.isEmpty(newAcount)) {
            mShowIdTextView.setText(newAcount);
            updateAvatar(account.headImg);
            // Any non-zero hasPwd counts as having a password.
            hasPwd = account.hasPwd == 0 ? false : true;
            hasLoginPhone = !TextUtils.isEmpty(account.loginPhone);
            // For example, hasPwd 1 and loginPhone non-empty hide both direct links and show only
            // "more", whose menu offers both. hasPwd 0 with a phone shows only the SMS link, and
            // neither hides all three.
            if(hasPwd && hasLoginPhone){
                mPwdLoginTextView.setVisibility(View.GONE);
                mSMSLoginTextView.setVisibility(View.GONE);
                switchLoginMethod.setVisibility(View.VISIBLE);
            }else if(hasPwd){
                mPwdLoginTextView.setVisibility(View.VISIBLE);
                mSMSLoginTextView.setVisibility(View.GONE);
                switchLoginMethod.setVisibility(View.GONE);
            }else if(hasLoginPhone){
                mPwdLoginTextView.setVisibility(View.GONE);
                mSMSLoginTextView.setVisibility(View.VISIBLE);
                switchLoginMethod.setVisibility(View.GONE);
            }else {
                mPwdLoginTextView.setVisibility(View.GONE);
                mSMSLoginTextView.setVisibility(View.GONE);
                switchLoginMethod.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showBottomMenu() {
        final BottomMenuFragment menuFragment = getBottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<MenuItem>();

        MenuItem pwdLoginItem = new MenuItem();
        pwdLoginItem.setText(getString(R.string.aliuser_login_pwd_login));
        pwdLoginItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,pwdLoginItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if(!isActive()){
                    return;
                }
                UserTrackAdapter.sendControlUT(getPageName(), "Button-ChoosePwdLogin");
                // The password screen gets a fresh empty intent, not the activity's, so no extras
                // are carried over.
                Intent newIntent = new Intent();
                if(mUserLoginActivity != null){
                    mUserLoginActivity.gotoPwdLoginFragment(newIntent);
                }
            }
        });
        menuItems.add(pwdLoginItem);

        MenuItem smsLoginItem = new MenuItem();
        smsLoginItem.setText(getString(R.string.aliuser_login_sms_login));
        smsLoginItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,smsLoginItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Each menu handler does nothing once the fragment is no longer active.
                if(!isActive()){
                    return;
                }
                UserTrackAdapter.sendControlUT(getPageName(), "Button-ChooseSMSLogin");
                switchToSmsLogin();
            }
        });
        menuItems.add(smsLoginItem);
        menuFragment.setMenuItems(menuItems);
        menuFragment.show(getFragmentManager(), getPageName());
    }

    @NonNull
    @Override
    protected BottomMenuFragment getBottomMenuFragment() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        // Makes the bottom menu non-transparent before it is filled and shown.
        bottomMenuFragment.setTransparent(false);
        return bottomMenuFragment;
    }

    @Override
    protected void showAlipay(){
        AlipayAuth.showAlipay(this,mAlipayImageview,aliuser_login_alipay_login_divider);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserTrackAdapter.pageDisAppear(getActivity());
    }

    @Override
    public String getPageName() {
        // Page name used as the tracking page and as the tag for the bottom menu.
        return "Page_history_face_poplogin";
    }

}
