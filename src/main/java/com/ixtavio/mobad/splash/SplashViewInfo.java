/*
 * Mutable holder for host-supplied splash material: app id and name, the splash view, an optional
 * FrameLayout container, click views, and the clickable and interactive flags. SplashAd fills it
 * from AdMaterial and hands it to SplashAdPresenter through SplashAdLoader, and toString prints
 * every field using labels decoded from its table.
 */
package com.ixtavio.mobad.splash;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public final class SplashViewInfo {
    /**
     * Label table sliced by decodeString for toString; each call fixes its own start, end and key.
     */
    private static short[] encodedStrings = {20864, 20899, 20927, 20914, 20896, 20923, 20890, 20925, 20922, 20903,
            20867, 20914, 20897, 20914, 20926, 20896, 20904, 20903, 20922, 20903, 20927, 20918, 20974, 20980, 22398,
            22386, 22326, 22327, 22305, 22321, 22383, 22389, 28797, 28785, 28723, 28734, 28709, 28709, 28734, 28732,
            28688, 28707, 28724, 28720, 28780, 16934, 16938, 16995, 17017, 16991, 17017, 17007, 16985, 17023, 17016,
            17004, 17003, 17001, 17007, 16988, 16995, 17007, 17021, 16951, 20602, 20598, 20517, 20541, 20543, 20518,
            20503, 20516, 20531, 20535, 20587, 21176, 21172, 21239, 21240, 21245, 21239, 21247, 21186, 21245, 21233,
            21219, 21223, 21161, 17545, 17541, 17612, 17622, 17651, 17600, 17623, 17617, 17612, 17606, 17604, 17609,
            17560, 23559, 23563, 23640, 23619, 23620, 23644, 23675, 23641, 23630, 23655, 23620, 23626, 23631, 23574};
    /**
     * False unless set; SplashAd sets it only together with a qualifying container.
     */
    private boolean clickable;
    /**
     * The list is stored as given, so later changes by the caller show up here.
     */
    private List<View> clickViews;
    private FrameLayout container;
    private boolean interactive;
    private String appId;
    private String appName;
    private View splashView;
    private boolean visible = false;

    public SplashViewInfo() {
        
    }

    @Override
    public final String toString() {
        // Concatenates the decoded labels with each field, adding a quote after app id and app
        // name and a closing brace at the end.
        return new StringBuilder(decodeString(0, 24, 20947)).append(this.appId).append('\'')
            .append(decodeString(24, 32, 22354)).append(this.appName).append('\'')
            .append(decodeString(32, 45, 28753)).append(this.splashView).append(decodeString(45, 64, 16906)).append(this.visible)
            .append(decodeString(64, 75, 20566)).append(this.container).append(decodeString(75, 88, 21140)).append(this.clickViews)
            .append(decodeString(88, 101, 17573)).append(this.clickable).append(decodeString(101, 115, 23595)).append(this.interactive)
            .append('}').toString();
    }

    public final void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public final boolean isClickable() {
        return this.clickable;
    }

    public final FrameLayout getContainer() {
        return this.container;
    }

    public final void setContainer(FrameLayout container) {
        this.container = container;
    }

    public final View getSplashView() {
        return this.splashView;
    }

    public final void setClickViews(List<View> clickViews) {
        this.clickViews = clickViews;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final List<View> getClickViews() {
        return this.clickViews;
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    // XOR-decodes the slice [i, i2) of the string table with the given key.
    private static String decodeString(int i, int i2, int key) {
        char[] cArr = new char[(i2 - i)];
        int i3 = 0;
        while (i3 < i2 - i) {
            cArr[i3] = (char) (encodedStrings[i + i3] ^ key);
            i3++;
        }
        return new String(cArr);
    }
}
