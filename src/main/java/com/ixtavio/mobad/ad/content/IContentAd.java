package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.material.IMaterial;

import java.util.List;

/**
 * An entry of a content list: an ad (title, materials, button, its own video) or a content item
 * (digest, tags, images, a video played in a given container). Each kind answers the members of
 * the other with nothing.
 */
public interface IContentAd extends ContentItem {
    String getTitle();

    default boolean isValid() {
        return true;
    }

    default String getSubTitle() {
        return null;
    }

    default List<IMaterial> getMaterials() {
        return null;
    }

    default IMaterial getLogo() {
        return null;
    }

    default String getButtonText() {
        return null;
    }

    default int getStyleType() {
        return 0;
    }

    default void setListener(IContentAdListener listener) {
    }

    default void bindView(Context context, ContentAdView adView, List<View> clickableViews) {
    }

    default void render(FrameLayout container, IVideoListener listener) {
    }

    default void pauseVideo() {
    }

    default int getContentType() {
        return 0;
    }

    default String getDigest() {
        return null;
    }

    default List<String> getTags() {
        return null;
    }

    default List<String> getImageUrls() {
        return null;
    }

    default long getPublishTime() {
        return 0;
    }

    default int getDuration() {
        return 0;
    }

    default void bindView(Context context, ContentAdContainer container, List<View> clickableViews) {
    }

    default void setVideoContainer(FrameLayout container, ContentVideoListener listener) {
    }

    default void playVideo() {
    }

    default void stopVideo() {
    }

    default void releaseVideo() {
    }

    default void setMute(boolean mute) {
    }
}
