/*
 * Immutable notification settings copied from a mutable Builder whose public fields the caller
 * fills in directly.
 */
package com.ixtavio.cmn.module.ui.params;

public final class NotificationParams {
    /**
     * 小图标，必填
     */
    public final int icon; 
    /**
     * 是否自动消失，点击后消失，false时只能手动通过{@link com.ixtavio.cmn.module.ui.notification.api.Notifier#cancel(int)}
     */
    public final boolean autoCancel;
    /**
     * 通知渠道ID，Android 8.0及以上才有
     */
    public final String channelId;
    /**
     * 通知渠道名称，Android 8.0及以上才有
     */
    public final String channelName;
    /**
     * 通知重要性，Android 8.0及以上才有
     * @see android.app.NotificationManager
     *      IMPORTANCE_MAX，IMPORTANCE_HIGH，IMPORTANCE_DEFAULT，IMPORTANCE_LOW，IMPORTANCE_MIN，IMPORTANCE_NONE
     */
    public final int importance;

    /**
     * Fields are copied as they stand, so anything not set on the builder stays at its Java
     * default: 0, false or null.
     */
    public NotificationParams(Builder builder) {
        icon = builder.icon;
        autoCancel = builder.autoCancel;
        channelId = builder.channelId;
        channelName = builder.channelName;
        importance = builder.importance;
    }

    /**
     * Fields have no defaults beyond Java's. icon becomes the small icon, and on Android O and
     * later NotificationController passes channelId, channelName and importance to the
     * NotificationChannel constructor.
     */
    public final static class Builder {
        /**
         * Character table for decode; the label pieces in toString are slices of it XORed with
         * per-call keys.
         */
        private static short[] encoded = {28710, 28689, 28685, 28680, 28672, 28673, 28694, 28703, 28685, 28679, 28683, 28682, 28717, 28672, 28761, 28751, 28739, 28674, 28694, 28695, 28684, 28704, 28674, 28685, 28672, 28678, 28687, 28766, 29509, 29513, 29447, 29446, 29469, 29440, 29455, 29440, 29450, 29448, 29469, 29440, 29446, 29447, 29482, 29441, 29448, 29447, 29447, 29452, 29445, 29472, 29453, 29524, 20438, 20442, 20372, 20373, 20366, 20371, 20380, 20371, 20377, 20379, 20366, 20371, 20373, 20372, 20409, 20370, 20379, 20372, 20372, 20383, 20374, 20404, 20379, 20375, 20383, 20423, 20445, 18548, 18552, 18486, 18487, 18476, 18481, 18494, 18481, 18491, 18489, 18476, 18481, 18487, 18486, 18459, 18480, 18489, 18486, 18486, 18493, 18484, 18449, 18485, 18472, 18487, 18474, 18476, 18489, 18486, 18491, 18493, 18533};

        public int icon;
        public boolean autoCancel;
        public String channelId;
        public String channelName;
        public int importance;

        @Override
        public final String toString() {
            // Joins decoded labels with the builder's current field values, so it describes the
            // builder, not a built NotificationParams.
            return decode(0, 15, 28772) + icon
                    + decode(15, 28, 28771) + autoCancel
                    + decode(28, 52, 29545) + channelId
                    + decode(52, 79, 20474) + channelName + '\''
                    + decode(79, 111, 18520) + importance +
                    '}';
        }

        /**
         * Same scheme as the other decode methods: i1 - i chars, each being encoded[i + j] XORed
         * with i2.
         */
        private static String decode(int i, int i1, int i2) {
            char[] sb = new char[i1 - i];
            for(int j=0;j<i1 - i; j++)
            {
                sb[j] = (char)(encoded[i+j]^i2);
            }
            return new String(sb);
        }

    }
}
