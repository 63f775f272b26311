package com.ixtavio.mobad.cmn.service.pkginstall;

/**
 * Told of each package change: the package name, then the broadcast action.
 */
public interface PkgInstallListener {

    void onInstallEvent(Object... params);
}
