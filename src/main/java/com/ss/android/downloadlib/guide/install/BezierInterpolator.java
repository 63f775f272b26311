/*
 * Maps animation progress onto a cubic Bezier ease-out curve from (0,0) to (1,1), with control
 * points (0.22,1) and (0.36,1). getInterpolation searches along the curve's x in 1/128 steps and
 * returns the y at the step it finds. It keeps the last step index, so calls with rising input
 * resume the search rather than restart it.
 */
package com.ss.android.downloadlib.guide.install;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class BezierInterpolator implements Interpolator {

    /**
     * Step index where the last search stopped. It is reset at inputs 0 and 1, so between those
     * calls the search assumes the input only rises.
     */
    private int cacheIndex = 0;


    private final PointF mut1 = new PointF();

    private final PointF mut2 = new PointF();



    /**
     * One coordinate of a cubic curve whose endpoints are fixed at 0 and 1: 3(1-t)^2·t·p1 +
     * 3(1-t)·t^2·p2 + t^3. For x at t=0.5 this gives 0.375·0.22 + 0.375·0.36 + 0.125 = 0.3425.
     */
    private static double cubicBezier(double t, double p1, double p2) {
        double a = 1.0d - t;
        double b = t * t;
        return (a * a * 3.0d * t * p1) + (a * 3.0d * b * p2) + (b * t);
    }


    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float x) {
        if (x == 0.0f) {
            this.cacheIndex = 0;
        }
        int i = this.cacheIndex;
        float t = x;
        // Step t in 1/128 increments until the curve's x reaches the input
        while (i < 128) {
            t = i * 0.0078125f;
            if (cubicBezier(t, this.mut1.x, this.mut2.x) >= x) {
                this.cacheIndex = i;
                break;
            }
            i++;
        }
        // Both y controls are 1, so y reduces to 1-(1-t)^3; t=0.5 gives 0.875, so an input near
        // 0.34 already yields 0.875. If no step reaches x, t stays at 127/128.
        double value = cubicBezier(t, this.mut1.y, this.mut2.y);
        if (x == 1.0f) {
            this.cacheIndex = 0;
        }
        return (float) value;
    }


    public BezierInterpolator() {
        this.mut1.x = 0.22f;
        this.mut1.y = 1.0f;
        this.mut2.x = 0.36f;
        this.mut2.y = 1.0f;
    }
}
