/*
 * Holds a login type as a mutable static shared across the process, -1 until something sets it.
 */
package com.ixvirex.sdk.account;

public class AccountConfig {
    public static int loginType = -1;
}
