// Stand-in for the sign-in SDK's login RPC. No account server here: an account book in
// preferences answers from what the user typed. A first password sign-in opens the account with
// that password; SMS codes are made here and kept as a carrier outbox; one-key tokens come from
// the number-auth stand-in, and an unknown number is asked to register.
package com.ali.user.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.ui.LoginModeState;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.service.SimNumberAuthService;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class LoginDataRepository {

    public static final int CODE_SUCCESS = 3000;
    public static final int CODE_FAIL = 700;
    public static final int CODE_NEED_REGISTER = 14075;

    private static final String FILE = "aliuser_accounts";
    private static final LoginDataRepository INSTANCE = new LoginDataRepository();

    private final Map<String, String> smsOutbox = new HashMap<String, String>();
    private final Map<String, String> regTokens = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    public static LoginDataRepository getInstance() {
        return INSTANCE;
    }

    public static boolean isMobile(String account) {
        return account != null && account.matches("1\\d{10}");
    }

    private SharedPreferences accounts() {
        Context context = DataProviderFactory.getApplicationContext();
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hasAccount(String account) {
        return account != null && accounts().contains(account);
    }

    private boolean hasPassword(String account) {
        return !TextUtils.isEmpty(accounts().getString(account, ""));
    }

    /** The login modes of the recommend page for what the user typed, the recommended one first. */
    public List<String> availableLoginModes(String account) {
        List<String> modes = new ArrayList<String>();
        if (isMobile(account)) {
            modes.add(LoginModeState.SMS_LOGIN.name());
            if (!hasAccount(account) || hasPassword(account)) {
                modes.add(LoginModeState.PASSWORD.name());
            }
        } else {
            modes.add(LoginModeState.PASSWORD.name());
        }
        return modes;
    }

    public void pwdLogin(LoginParam param, RpcRequestCallback callback) {
        String account = param.loginAccount;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(param.loginPassword)) {
            callback.onError(fail("account and password are needed"));
            return;
        }
        String stored = accounts().getString(account, null);
        if (stored == null) {
            accounts().edit().putString(account, hash(param.loginPassword)).apply();
        } else if (stored.isEmpty()) {
            callback.onError(fail("no password is set for this account; sign in by SMS"));
            return;
        } else if (!stored.equals(hash(param.loginPassword))) {
            callback.onError(fail("wrong account or password"));
            return;
        }
        callback.onSuccess(success(account, null));
    }

    public void sendSmsCode(String mobile, RpcRequestCallback callback) {
        if (!isMobile(mobile)) {
            callback.onError(fail("wrong mobile number"));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (smsOutbox) {
            smsOutbox.put(mobile, code);
        }
        RpcResponse<String> response = new RpcResponse<String>();
        response.code = CODE_SUCCESS;
        callback.onSuccess(response);
    }

    /** The last code sent to the mobile, as its SMS inbox would show it. */
    public String lastSmsCode(String mobile) {
        synchronized (smsOutbox) {
            return smsOutbox.get(mobile);
        }
    }

    public void smsLogin(LoginParam param, RpcRequestCallback callback) {
        String mobile = param.loginAccount;
        String sent;
        synchronized (smsOutbox) {
            sent = smsOutbox.get(mobile);
            if (sent != null && sent.equals(param.smsCode)) {
                smsOutbox.remove(mobile);
            }
        }
        if (sent == null || !sent.equals(param.smsCode)) {
            callback.onError(fail("wrong SMS code"));
            return;
        }
        openPasswordless(mobile);
        callback.onSuccess(success(mobile, null));
    }

    public void simLogin(LoginParam param, RpcRequestCallback callback) {
        String number = SimNumberAuthService.numberOfToken(param.token);
        if (number == null) {
            callback.onError(fail("one-key login token is not valid"));
            return;
        }
        if (hasAccount(number)) {
            callback.onSuccess(success(number, null));
            return;
        }
        String regToken = UUID.randomUUID().toString();
        synchronized (regTokens) {
            regTokens.put(regToken, number);
        }
        LoginReturnData data = new LoginReturnData();
        data.mobile = number;
        data.token = regToken;
        data.extMap = new HashMap<String, String>();
        RpcResponse<LoginReturnData> response = new RpcResponse<LoginReturnData>();
        response.code = CODE_NEED_REGISTER;
        response.message = "this number has no account yet";
        response.returnValue = data;
        callback.onSuccess(response);
    }

    /** Opens an account for the number a register token was given for. */
    public void register(String regToken, RpcRequestCallback callback) {
        String number;
        synchronized (regTokens) {
            number = regToken == null ? null : regTokens.remove(regToken);
        }
        if (number == null) {
            callback.onError(fail("register token is not valid"));
            return;
        }
        openPasswordless(number);
        callback.onSuccess(success(number, null));
    }

    /** Sign-in vouched for by another app (SSO or Alipay auth): the account it names and its token. */
    public void tokenLogin(String loginId, String token, Map<String, String> extMap, RpcRequestCallback callback) {
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(token)) {
            callback.onError(fail("sign-in token is not valid"));
            return;
        }
        openPasswordless(loginId);
        callback.onSuccess(success(loginId, extMap));
    }

    private void openPasswordless(String account) {
        if (!hasAccount(account)) {
            accounts().edit().putString(account, "").apply();
        }
    }

    private RpcResponse<LoginReturnData> success(String account, Map<String, String> extMap) {
        LoginReturnData data = new LoginReturnData();
        data.loginId = account;
        data.mobile = isMobile(account) ? account : null;
        data.token = UUID.randomUUID().toString();
        data.extMap = extMap == null ? new HashMap<String, String>() : new HashMap<String, String>(extMap);
        data.extMap.put("hasPwd", String.valueOf(hasPassword(account)));
        RpcResponse<LoginReturnData> response = new RpcResponse<LoginReturnData>();
        response.code = CODE_SUCCESS;
        response.returnValue = data;
        return response;
    }

    private static RpcResponse<LoginReturnData> fail(String message) {
        RpcResponse<LoginReturnData> response = new RpcResponse<LoginReturnData>();
        response.code = CODE_FAIL;
        response.message = message;
        return response;
    }
}
