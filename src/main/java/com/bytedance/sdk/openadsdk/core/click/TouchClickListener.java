/*
 * Records the current touch gesture and hands its raw down and up coordinates to onAdClick when
 * the view's click fires. onTouch returns false so the view still processes the touch and can
 * raise the click, which is why onTouch sees the gesture first. A click with no prior touch uses
 * coordinates left from an earlier gesture, or zeros. Per-gesture data lives in instance fields,
 * while drag tracking uses static fields shared by every listener.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.applist.FallbackController;

public abstract class TouchClickListener implements View.OnClickListener, View.OnTouchListener {

    protected abstract void onAdClick(View view, int downX, int downY, int upX, int upY);

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // These codes are stored in TouchRecord: 0 down, 2 move, 1 move counted as a drag, 3 up, 4
        // cancel, -1 anything else.
        int eventType = -1;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eventType = 0;
                // Raw coordinates are screen-based and go into click reports; getX and getY below
                // are view-local and only feed drag detection.
                downRawX = (int) motionEvent.getRawX();
                downRawY = (int) motionEvent.getRawY();
                pressTime = System.currentTimeMillis();
                toolType = motionEvent.getToolType(0);
                deviceId = motionEvent.getDeviceId();
                inputSource = motionEvent.getSource();
                lastDownTime = System.currentTimeMillis();
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                totalDx = 0;
                totalDy = 0;
                // Clearing on down limits the records to the current gesture.
                touchRecords.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                eventType = 2;
                // Movement totals, last position and down time are static. All listeners share
                // them, and each down resets them.
                totalDx += Math.abs(motionEvent.getX() - lastX);
                totalDy += Math.abs(motionEvent.getY() - lastY);
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                // A move counts as a drag once it lasts over 200 ms and exceeds the touch slop
                if (System.currentTimeMillis() - lastDownTime > 200 && (totalDx > touchSlop || totalDy > touchSlop)) {
                    // With a slop of 8 px, a move 250 ms after down whose summed x travel reaches
                    // 10 px gets code 1. Because only the first move is recorded, the drag code is
                    // kept only when that first move already qualifies.
                    eventType = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                eventType = 3;
                upRawX = (int) motionEvent.getRawX();
                upRawY = (int) motionEvent.getRawY();
                releaseTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the gesture's coordinates and times as they were.
                eventType = 4;
                break;
            default:
                eventType = -1;
        }
        // Only the first event of each masked action in a gesture is kept, because entries are
        // removed only on down.
        if (touchRecords.get(motionEvent.getActionMasked()) == null) {
            touchRecords.put(motionEvent.getActionMasked(), new TouchRecord(eventType, motionEvent.getSize(), motionEvent.getPressure(), System.currentTimeMillis()));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // When FallbackController is disabled, the click is ignored and no click handling runs.
        if (!FallbackController.isEnabled()) {
            return;
        }
        onAdClick(view, downRawX, downRawY, upRawX, upRawY);
    }

    /**
     * One sampled touch event: its code, contact size, pressure and wall-clock time in millis.
     */
    public static class TouchRecord {

        public TouchRecord(int action, double size, double pressure, long time) {
            this.action = action;
            this.size = size;
            this.pressure = pressure;
            this.time = time;
        }

        public int action = -1;
        public double size;
        public double pressure;
        public long time;
    }

    /**
     * Keyed by masked action, so one gesture holds at most one record per action type.
     */
    protected SparseArray<TouchRecord> touchRecords = new SparseArray<>();
    protected long pressTime;
    protected long releaseTime;
    protected int downRawX;
    protected int downRawY;
    protected int upRawX;
    protected int upRawY;

    protected int toolType;
    protected int deviceId;
    protected int inputSource;

    private static float lastX = 0;
    private static float lastY = 0;
    private static float totalDx = 0;
    private static float totalDy = 0;
    private static long lastDownTime = 0;
    /**
     * Computed once when the class loads; 8 pixels is used when ViewConfiguration.get returns
     * null.
     */
    protected static int touchSlop = ViewConfiguration.get(AdSdkManager.getContext()) != null ? ViewConfiguration.get(AdSdkManager.getContext()).getScaledTouchSlop() : 8;
}
