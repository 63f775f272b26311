package com.ixtavio.mobad.ad.nativead;

/**
 * One loaded native feed ad.
 */
public interface FeedAdItem {
}
