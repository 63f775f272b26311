/*
 * Replaces the stored address record for one AddressInfo, and its IP list, inside a single
 * database transaction. execute deletes AddressInfo rows that match the info's host, carrier and
 * DNS type, then inserts the info with REPLACE. It then deletes IpInfo rows that match the same
 * three values and inserts the info's IP list. Each condition string joins text from decode with
 * values quoted through escapeLiteral, and a final quote closes the last literal.
 */
package com.heytap.httpdns;

import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;

import kotlin.collections.CollectionsKt;

import okhttp3.httpdns.IpInfo;

public final class AddressInfoSaver implements Transaction {
    /**
     * Holds masked character codes that decode reads by index range and key, so every range used
     * in execute must stay aligned with this array.
     */
    private static short[] ENCODED = {9957, 9955, 3559, 3552, 3580, 3579, 3503, 3506, 3503, 3496, 2949, 2946, 3043,
            3052, 3046, 2946, 3009, 3011, 3024, 3024, 3019, 3015, 3024, 2946, 2975, 2946, 2949, 8692, 8691, 8594, 8605,
            8599, 8691, 8631, 8637, 8608, 8583, 8618, 8611, 8630, 8691, 8686, 8691, 8692, 3558, 3553, 3581, 3578, 3502,
            3507, 3502, 3497, 3242, 3245, 3276, 3267, 3273, 3245, 3310, 3308, 3327, 3327, 3300, 3304, 3327, 3245, 3248,
            3245, 3242, 5749, 5746, 5651, 5660, 5654, 5746, 5686, 5692, 5665, 5638, 5675, 5666, 5687, 5746, 5743, 5746,
            5749};
    final AddressInfo info;

    @Override
    public final boolean execute(DatabaseSession session) {
        // Removes the earlier rows for this host, carrier and DNS type before the new record goes
        // in; each value passes through escapeLiteral so a quote inside it cannot end the literal
        // early.
        session.delete(new StringBuilder(decode(2, 10, 3471)).append(escapeLiteral(this.info.getHost()))
                .append(decode(10, 27, 2978))
                .append(escapeLiteral(this.info.getCarrier())).append(decode(27, 44, 8659))
                .append(escapeLiteral(this.info.getDnsType()))
                .append('\'').toString(), AddressInfo.class);
        session.insert(CollectionsKt.listOf(this.info), DatabaseSession.InsertType.REPLACE);
        // IP rows are cleared by the same three values, so IPs missing from the new list do not
        // survive next to the ones inserted after this.
        session.delete(new StringBuilder(decode(44, 52, 3470)).append(escapeLiteral(this.info.getHost()))
                .append(decode(52, 69, 3213))
                .append(escapeLiteral(this.info.getCarrier())).append(decode(69, 86, 5714))
                .append(escapeLiteral(this.info.getDnsType()))
                .append('\'').toString(), IpInfo.class);
        session.insert(this.info.getIpList(), DatabaseSession.InsertType.REPLACE);
        return true;
    }

    AddressInfoSaver(AddressInfo info) {
        this.info = info;
    }

    /**
     * String.valueOf turns a null into the text null, and doubling quotes turns O'Neil into
     * O''Neil, which SQL reads back as one quote.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds a string of end minus start characters, each the ENCODED entry at start plus i XORed
     * with key; for example, a range of 2 to 10 gives an eight-character string from entries 2
     * through 9.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
