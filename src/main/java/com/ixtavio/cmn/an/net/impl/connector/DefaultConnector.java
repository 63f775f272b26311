package com.ixtavio.cmn.an.net.impl.connector;

import com.ixtavio.cmn.an.net.Connector;

/**
 * The default connection tool: connections are opened by HttpConnection itself.
 */
public final class DefaultConnector implements Connector {
}
