package com.ixtavio.mobad.cmn.install.report;

/**
 * Told when a touch has been reported.
 */
public interface ReportCallback {
}
