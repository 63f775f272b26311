package com.ixtavio.cmn.func.download.engine;

/**
 * The kind of file a download request fetches.
 */
public interface DownloadFileType {
}
