/*
 * Declares a two-method logging hook for ad events and provides DEFAULT, an anonymous
 * implementation that writes through LoganLogger using tags and text decoded from its own string
 * table. Its logMessage logs at warn level, while logEvent logs at debug level.
 */
package com.ixtavio.mobad.ad;

import com.ixtavio.cmn.an.logan.LoganLogger;

public interface AdLogger
{
    public static final AdLogger DEFAULT = new AdLogger()
    {
        @Override
        public void logMessage(String message)
        {
            // A null message is replaced by an empty string, so the decoded prefix is logged
            // alone.
            LoganLogger.warn(decode(26, 39, 123), decode(39, 58, 8849) + (message == null ? "" : message));
        }

        @Override
        public void logEvent()
        {
            LoganLogger.debug(decode(0, 13, 992), decode(13, 26, 4684));
        }

        // Each short in encodedStrings[start, end) is XORed with key i. Slices 0-13 and 13-26
        // serve logEvent, while 26-39 and 39-58 serve logMessage.
        private static String decode(int start, int end, int i) {
        char[] x = new char[end - start];
        for (int i_ = 0; i_ < end - start; i_++) {
            x[i_] = (char)(encodedStrings[i_ + start] ^ i);
        }
        return new String(x);
    }

    private static short[] encodedStrings = {937, 937, 910, 905, 916, 940, 905, 915, 916, 901, 910, 901, 914, 4645, 4642, 4645, 4664, 4716, 4671, 4665, 4655, 4655, 4649, 4671, 4671, 4706, 50, 50, 21, 18, 15, 55, 18, 8, 15, 30, 21, 30, 9, 8952, 8959, 8952, 8933, 8881, 8951, 8944, 8952, 8957, 8948, 8949, 8895, 8931, 8948, 8944, 8930, 8958, 8959, 8876};
    };

    /**
     * 广告日志输出
     *
     * @param message 日志消息
     */
    public void logMessage(String message);

    /**
     * 输出事件日志
     */
    public void logEvent();
}
