// Stand-in for the Cocos2d-x engine's activity: a plain Activity holding the engine's frame layout,
// the GL view made by onCreateView() and a queue that stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    private static HandlerThread glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Runs the task on the engine's GL thread, in order. */
    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (glThread == null) {
                glThread = new HandlerThread("GLThread");
                glThread.start();
            }
        }
        new Handler(glThread.getLooper()).post(runnable);
    }

    public static HandlerThread getGLThread() {
        return glThread;
    }
}
