package com.ixtavio.mobad.ad.content;

/**
 * One entry of a content ad list: a content item or an ad.
 */
public interface ContentItem {
}
