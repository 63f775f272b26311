/*
 * Holds a single package-visible static flag, false until something in this package sets it.
 */
package com.adjust.sdk.imei;

public class AdjustImei {
    static boolean isImeiToBeRead = false;
}
