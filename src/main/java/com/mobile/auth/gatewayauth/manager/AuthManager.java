package com.mobile.auth.gatewayauth.manager;

/**
 * Holds the unique id sent with the terminal info.
 */
public class AuthManager {

    public static String uniqueId;
}
