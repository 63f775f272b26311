/*
 * An event that measures time from its construction and reports it through AdStatReporter,
 * together with the trace parameters it inherits from TraceParams.
 */
package com.ixtavio.mobad.model.track;

import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.mobad.cmn.report.AdStatReporter;

public final class TimedEvent extends TraceParams {
    /**
     * -1 marks a timer that has not been stopped; stopTimer always stores a non-negative span.
     */
    private long elapsedTime = -1;
    private String eventId;
    private String source;
    private long startTime;

    public final void reportWithCode(Context context, int code, boolean logReport) {
        // Elapsed time runs from construction to the stop, or to this call if the timer was not
        // stopped.
        long elapsed = this.elapsedTime >= 0 ? this.elapsedTime : SystemClock.elapsedRealtime() - this.startTime;
        AdStatReporter.reportCompletion(context, this.eventId, this.source, code, encodeParams(), elapsed, logReport);
    }

    /**
     * Uses the same timing rule as reportWithCode but reports a text detail in place of a numeric
     * code.
     */
    public final void reportWithDetail(Context context, String info, boolean logReport) {
        long elapsed = this.elapsedTime >= 0 ? this.elapsedTime : SystemClock.elapsedRealtime() - this.startTime;
        AdStatReporter.reportLongEvent(context, this.eventId, info, this.source, encodeParams(), elapsed, logReport);
    }

    public TimedEvent(String eventId, String source) {
        this.eventId = eventId;
        this.source = source;
        // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
        // clock do not skew the measured span.
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A second call overwrites the first span with a longer one, because startTime is never reset.
     */
    public final TimedEvent stopTimer() {
        this.elapsedTime = SystemClock.elapsedRealtime() - this.startTime;
        return this;
    }
}
