/*
 * Replaces the stored server hosts for one host in a single transaction. It deletes ServerHostInfo
 * rows matching the host, sets the carrier on every new entry, and inserts the list with REPLACE.
 */
package com.heytap.httpdns;

import com.heytap.cache.util.StringUtil;
import com.heytap.httpdns.serverHost.ServerHostInfo;
import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;

import java.util.List;

public final class ServerHostSaver implements Transaction {
    /**
     * Masked character codes read through decode; the single range used in execute must fit this
     * array.
     */
    private static short[] ENCODED = {6523, 6525, 4626, 4624, 4615, 4625, 4615, 4630, 4650, 4621, 4625, 4630, 4674,
            4703, 4674, 4677};
    final String host;
    final List hosts;
    final String carrier;

    @Override
    public final boolean execute(DatabaseSession session) {
        // The condition filters on host alone, so saving for one carrier also removes rows stored
        // earlier for another carrier of the same host.
        session.delete(new StringBuilder(decode(2, 16, 4706)).append(escapeLiteral(this.host)).append('\'')
                .toString(), ServerHostInfo.class);
        // A null carrier becomes an empty string through orEmpty; the caller's objects are
        // modified in place and keep the carrier afterwards.
        for (ServerHostInfo info : (List<ServerHostInfo>) this.hosts) {
            info.setCarrier(StringUtil.orEmpty(this.carrier));
        }
        // Inserted after the delete, so the new rows are not removed by the host condition.
        session.insert(this.hosts, DatabaseSession.InsertType.REPLACE);
        return true;
    }

    ServerHostSaver(String host, List hosts, String carrier) {
        this.host = host;
        this.hosts = hosts;
        this.carrier = carrier;
    }

    /**
     * A null host becomes the text null, and each single quote is doubled.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns end minus start characters, each an ENCODED entry in the range XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
