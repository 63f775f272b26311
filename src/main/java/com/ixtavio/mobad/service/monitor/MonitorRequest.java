/*
 * Collects the details of one ad monitoring report through chained setters, turns them into a
 * MonitorEvent and hands it, with its target URLs, to MonitorSender. Instances come from
 * MonitorSender.newRequest, because the constructor is package-private. Callers set the phase,
 * kind, extra info, values, duration, URLs and an optional delay, then call send. The event is
 * built at that moment, so setter calls made after send do not change a report already sent. The
 * nested EventKind and EventPhase classes hold the int codes that buildEvent maps onto
 * MonitorEvent actions, categories and states.
 */
package com.ixtavio.mobad.service.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;

import java.util.ArrayList;
import java.util.List;

public final class MonitorRequest {
    /**
     * Character data for decode: each entry is XORed with a key to give one character of a log
     * message.
     */
    private static short[] encoded = {6084, 6099, 6086, 6105, 6084, 6082, 6038, 6081, 6111, 6082, 6110, 6038, 6083, 6084,
            6106, 6038, 6104, 6083, 6106, 6106, 6038, 6105, 6084, 6038, 6106, 6099, 6104, 6097, 6082, 6110, 6038, 6022};
    private String extraInfo;
    private int action;
    private int eventType;
    /**
     * Minus one marks the duration as unset; buildEvent passes on only values of zero or more, so
     * setting any negative value also leaves it unset.
     */
    private long duration = -1;
    /**
     * When non-empty, this must hold at least four entries, because buildEvent reads indices 0 to
     * 3.
     */
    private int[] values;
    private List<String> urls;
    /**
     * Milliseconds to wait before reporting; zero or less reports at once.
     */
    private long delay;

    MonitorRequest() {
    }
    /**
     * 该方法不公开
     */
    protected final MonitorEvent buildEvent() {
        // A fresh builder on every call, so each call yields a separate event built from the
        // fields as they stand now.
        MonitorEvent.Builder builder = new MonitorEvent.Builder();
        // 按事件阶段设置类别和状态
        if(eventType != 0) {
            // Zero means unset. Phases outside MAIN to END_PAGE leave the builder's category and
            // state untouched.
            switch (eventType) {
                case EventPhase.MAIN:
                case EventPhase.BUTTON:
                case EventPhase.AREA:
                    builder.setCategory(MonitorEvent.Category.SECOND);
                    builder.setState(MonitorEvent.State.FIFTH);
                    break;
                case EventPhase.FLOAT:
                case EventPhase.END_PAGE:
                    builder.setCategory(MonitorEvent.Category.FIRST);
                    builder.setState(MonitorEvent.State.SECOND);
                    break;
                default:
                    break;
            }
        }
        // 按行为设置监测事件的动作
        if(action != 0) {
            // Zero means unset, and kinds outside option1 to OPEN_LANDING_PAGE set no action.
            // DOWNLOAD and DIRECT_DOWNLOAD map to the same action.
            switch (action) {
                case EventKind.option1:
                    builder.setAction(MonitorEvent.Action.FIFTH);
                    break;
                case EventKind.DOWNLOAD:
                case EventKind.DIRECT_DOWNLOAD:
                    builder.setAction(MonitorEvent.Action.FIRST);
                    break;
                case EventKind.INSTALL_CALLBACK:
                    builder.setAction(MonitorEvent.Action.FOURTH);
                    break;
                case EventKind.LAUNCH_APP:
                    builder.setAction(MonitorEvent.Action.THIRD);
                    break;
                case EventKind.OPEN_DEEPLINK:
                    builder.setAction(MonitorEvent.Action.SECOND);
                    break;
                case EventKind.OPEN_LANDING_PAGE:
                    builder.setAction(MonitorEvent.Action.SIXTH);
                    break;
                default:
                    break;
            }
        }
        if(extraInfo != null) {
            builder.setExtraInfo(extraInfo);
        }
        if(values != null && values.length > 0) {
            // Passes the first four entries in order, and entries past the fourth are ignored;
            // withViewIds({10, 20, 12, 22}) gives setValues(10, 20, 12, 22).
            builder.setValues(values[0], values[1], values[2], values[3]);
        }
        if(duration >= 0) {
            // The cast keeps the low 32 bits, so a duration above Integer.MAX_VALUE wraps;
            // 2147483648 becomes -2147483648.
            builder.setDuration((int) duration);
        }
        return builder.build();
    }

    public final void send(Context context) {
        // With no URLs there is nowhere to report, so send logs and returns before building the
        // event.
        if(urls == null || urls.size() <= 0) {
            LoganLogger.info("", decode(0, 32, 6070));
            return;
        }
        // Built before any delay, so the posted task reports a snapshot of the fields as they are
        // at this call.
        final MonitorEvent event = buildEvent();
        if (delay > 0) {
            final Context appContext = context;
            // Captures the current list; addMonitors later swaps in a new list, so URLs added
            // after send are not part of this report.
            final List<String> sent = urls;
            // The task runs on the main thread's looper after delay milliseconds and keeps the
            // given context until then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MonitorSender.reportEvent(appContext, sent, event);
                }
            }, delay);
            return;
        }
        MonitorSender.reportEvent(context, urls, event);
    }

    public final MonitorRequest setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public final MonitorRequest setValues(int[] values) {
        this.values = values;
        return this;
    }

    /**
     * 设置请求的urls
     */
    public final MonitorRequest setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    /**
     * Sending waits this long (ms) when set.
     */
    public final MonitorRequest withDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Alias of setEventType; withEvent, withResult and withViewIds likewise forward to setAction,
     * setExtraInfo and setValues.
     */
    public final MonitorRequest withPhase(int eventType) {
        return setEventType(eventType);
    }

    public final MonitorRequest withEvent(int action) {
        return setAction(action);
    }

    public final MonitorRequest withResult(String result) {
        return setExtraInfo(result);
    }

    /**
     * The clicked view's coordinates: down x and y, up x and y.
     */
    public final MonitorRequest withViewIds(int[] coordinates) {
        return setValues(coordinates);
    }

    public final MonitorRequest setCoordinates(int[] coordinates) {
        return setValues(coordinates);
    }

    public final MonitorRequest setVideoTime(long time) {
        return setDuration(time);
    }

    public final MonitorRequest addUrls(List<String> monitors) {
        return addMonitors(monitors);
    }

    /**
     * Adds urls to the ones already set.
     */
    public final MonitorRequest addMonitors(List<String> monitors) {
        // Null adds nothing. Copying into a new list leaves any list passed to setUrls, or one
        // captured by a delayed send, unchanged.
        if (monitors != null) {
            if (urls == null) {
                urls = new ArrayList<>();
            } else {
                urls = new ArrayList<>(urls);
            }
            urls.addAll(monitors);
        }
        return this;
    }

    public final MonitorRequest setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public final MonitorRequest setAction(int action) {
        this.action = action;
        return this;
    }

    public final MonitorRequest setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Builds a string of end minus start chars, each made by XORing the stored short at that
     * offset with key and narrowing the result to a char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Int codes for setAction and withEvent; buildEvent maps each code to a MonitorEvent action.
     */
    public static final class EventKind {
        public static final int option1 = 1;
        public static final int DOWNLOAD = 2;
        public static final int DIRECT_DOWNLOAD = 3;
        public static final int INSTALL_CALLBACK = 4;
        public static final int LAUNCH_APP = 5;
        public static final int OPEN_DEEPLINK = 6;
        public static final int OPEN_LANDING_PAGE = 7;

        private static final int[] allValues = new int[]{option1, DOWNLOAD, DIRECT_DOWNLOAD, INSTALL_CALLBACK, LAUNCH_APP, OPEN_DEEPLINK, OPEN_LANDING_PAGE};

        /**
         * @return 获取所有枚举类对象数组
         */
        public static int[] getAllEventKinds() {
            // Returns a copy so callers cannot alter the shared array.
            return allValues.clone();
        }

        protected EventKind() {
        }
    }

    /**
     * Int codes for setEventType and withPhase; MAIN, BUTTON and AREA share one category and
     * state, while FLOAT and END_PAGE share another.
     */
    public static final class EventPhase {
        public static final int MAIN = 1;
        public static final int BUTTON = 2;
        public static final int AREA = 3;
        public static final int FLOAT = 4;
        public static final int END_PAGE = 5;

        private static final int[] allValues = new int[]{MAIN, BUTTON, AREA, FLOAT, END_PAGE};

        /**
         * @return 获取所有枚举类对象的枚举值
         */
        public static int[] getAllEventPhases() {
            // Also a copy, as in EventKind.
            return allValues.clone();
        }

        protected EventPhase() {
        }
    }
}
