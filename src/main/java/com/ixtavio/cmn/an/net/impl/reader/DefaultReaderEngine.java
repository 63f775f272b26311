package com.ixtavio.cmn.an.net.impl.reader;

import com.ixtavio.cmn.an.net.ReaderEngine;

/**
 * The default response reader: responses hand their stream to the caller as they are.
 */
public final class DefaultReaderEngine implements ReaderEngine {
}
