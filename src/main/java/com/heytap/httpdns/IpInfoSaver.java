/*
 * Replaces the stored IP entries for each host, carrier and DNS type combination that appears in
 * the list. execute first deletes IpInfo rows matching each entry's three values, then inserts the
 * whole list with REPLACE. When several entries share the same three values, their deletes simply
 * repeat, because no insert happens until every delete has run.
 */
package com.heytap.httpdns;

import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;

import java.util.List;

import okhttp3.httpdns.IpInfo;

public final class IpInfoSaver implements Transaction {
    /**
     * Masked character codes read by decode, which must use ranges and keys that fit this array.
     */
    private static short[] ENCODED = {768, 774, 8954, 8957, 8929, 8934, 8882, 8879, 8882, 8885, 8629, 8626, 8659, 8668,
            8662, 8626, 8689, 8691, 8672, 8672, 8699, 8695, 8672, 8626, 8623, 8626, 8629, 6410, 6413, 6508, 6499, 6505,
            6413, 6473, 6467, 6494, 6521, 6484, 6493, 6472, 6413, 6416, 6413, 6410};
    final List list;

    @Override
    public final boolean execute(DatabaseSession session) {
        // Each entry's condition uses only host, carrier and DNS type, so all stored IPs of that
        // combination are cleared, not just the entry's own IP.
        for (IpInfo info : (List<IpInfo>) this.list) {
            session.delete(new StringBuilder(decode(2, 10, 8850)).append(escapeLiteral(info.getHost()))
                    .append(decode(10, 27, 8594)).append(escapeLiteral(info.getCarrier()))
                    .append(decode(27, 44, 6445)).append(escapeLiteral(info.getDnsType())).append('\'')
                    .toString(), IpInfo.class);
        }
        // The insert comes after the loop, so a later iteration's delete cannot remove rows that
        // were just inserted for the same combination.
        session.insert(this.list, DatabaseSession.InsertType.REPLACE);
        return true;
    }

    IpInfoSaver(List list) {
        this.list = list;
    }

    /**
     * A null value becomes the text null, and each single quote is doubled so it stays inside the
     * literal.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds end minus start characters by XORing each ENCODED entry in the range with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
