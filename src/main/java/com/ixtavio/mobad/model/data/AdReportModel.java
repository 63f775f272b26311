package com.ixtavio.mobad.model.data;

/**
 * The source of the data that ad reports are made with.
 */
public interface AdReportModel {
}
