// Stand-in for the crash-report SDK's extra key-value properties.
package com.heytap.nearx.kv;

import java.util.HashMap;

public final class KvProperties extends HashMap<String, String> {
}
