/*
 * Holds one fixed text, the word null, returned as a string.
 */
package org.cocos2dx.javascript.ad;

class StringDefaults {
    static String nullText() {
        return "null";
    }
}
