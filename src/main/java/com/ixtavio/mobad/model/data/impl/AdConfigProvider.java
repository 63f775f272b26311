package com.ixtavio.mobad.model.data.impl;

import com.ixtavio.mobad.model.data.AdReportModel;

/**
 * The SDK's own report model.
 */
public final class AdConfigProvider implements AdReportModel {
}
