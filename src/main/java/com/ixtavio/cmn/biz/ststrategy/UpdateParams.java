/*
 * Carries the package name that a strategy config update is requested for.
 */
package com.ixtavio.cmn.biz.ststrategy;

/**
 * 策略更新参数.
 */
public class UpdateParams {
    public String pkgName;
}
