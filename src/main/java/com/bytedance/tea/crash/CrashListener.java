/*
 * A type with no members, usable only as a marker type.
 */
package com.bytedance.tea.crash;

public interface CrashListener {
}
