package com.mobile.auth;

/**
 * Options of a gateway manager; ManagerConfig holds them and no option is read yet.
 */
public class GatewayOptions {
}
