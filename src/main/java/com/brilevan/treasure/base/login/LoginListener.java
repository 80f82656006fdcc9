package com.brilevan.treasure.base.login;

/**
 * Told by LoginFacade when the session logs in or out.
 */
public interface LoginListener {

    void onLogin();

    void onLogout();
}
