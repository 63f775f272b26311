/*
 * Measures how long the main looper spends in and between message dispatches, counted in ticks of
 * delayMillis, and dumps the main queue's pending messages as JSON. start() registers a begin and
 * an end callback with PrinterRegistry. The first begin callback starts a handler on another
 * thread that increments sequence once per tick. Each callback compares the current tick with the
 * tick stored by the other callback and, when they differ, writes a MessageRecord into a ring
 * buffer of at most 100 entries, which snapshotRecords also reads under the class lock.
 * dumpMessages walks the queue's message chain through reflected fields that getMainQueue and
 * getMessageHead cache.
 */
package com.bytedance.tea.crash.looper;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import com.bytedance.tea.crash.device2.Logger;
import com.bytedance.tea.crash.common.MainHandler;
import com.bytedance.tea.crash.runtime.PrinterRegistry;
import com.bytedance.tea.crash.runtime.ThreadCpuClock;
import com.bytedance.tea.crash.runtime.TimerTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records dispatch timings of the main looper and dumps the messages pending in the main
 * message queue.
 */
public final class LooperMonitor {
  /**
   * Tick counter. It starts at -1 and is raised only by the repeating runnable on the monitor
   * thread, so it reads 0 after the first delayMillis. The dispatching thread reads it in both
   * callbacks.
   */
  static volatile AtomicLong sequence = new AtomicLong(-1L);

  /**
   * Capacity of the ring buffer; start() sets it to 100.
   */
  static int maxRecords;
  /**
   * Ring buffer of records. It grows by add until it holds maxRecords entries, after which slots
   * are reused in place.
   */
  static List<MessageRecord> records;

  /**
   * Number of dispatches seen since the last stored record. A begin callback that lands in the
   * same tick as the previous end adds one to it. It is reset to 1 after a begin record and to 0
   * after an end record.
   */
  static int gapCount;

  /**
   * Uptime and thread CPU time taken when the last record was written. Each new record stores the
   * difference from these values, so a record covers the span since the one before it.
   */
  static long lastUptime;
  static long lastCpuTime;

  /**
   * Thread id of the thread that first ran the begin callback. CPU time is sampled for this
   * thread.
   */
  static int mainTid = -1;
  static Handler handler;
  static HandlerThread monitorThread;

  /**
   * Tick period in milliseconds. It is both the repost delay of the counting runnable and the
   * multiplier that turns tick numbers back into milliseconds in getStatusJson.
   */
  static long delayMillis = 100L;

  /**
   * Uptime at the first begin callback. getStatusJson treats it as the time of tick 0.
   */
  static long startUptime;
  /**
   * Ticks read at the latest dispatch begin and end. The end callback sets the start tick back to
   * -1 once it has written a record; the end tick stays -1 until the first dispatch ends.
   */
  public static long dispatchStartSeq = -1L;
  public static long dispatchEndSeq = -1L;

  /**
   * Set while snapshotRecords copies the buffer. Both callbacks skip writing a record while it is
   * set.
   */
  static volatile boolean collecting;
  /**
   * Guards the one-time setup of mainTid, the monitor handler and the counting runnable inside the
   * begin callback.
   */
  static boolean started;
  /**
   * Slot of the most recently written record. It starts at -1, so the first added record lands in
   * slot 0.
   */
  static int nextIndex = -1;
  static boolean enabled = true;
  private static boolean debugLog;
  /**
   * Lookups cached on first success and reused by getMainQueue, getMessageHead and nextMessage.
   */
  private static MessageQueue mainQueue = null;
  private static Field messagesField = null;
  private static Field nextField = null;

  /**
   * Builds a string from data[start, end) by XOR-ing each entry with key. The caller must keep end
   * within the table and not below start.
   */
  private static String decode(int start, int end, int key) {
    char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      buf[i] = (char) (data[start + i] ^ key);
    }
    return new String(buf);
  }

  private static short[] data = new short[]{3534, 3521, 3531, 3549, 3520, 3526, 3531, 3457, 3520, 3548, 3457, 3554, 3530, 3548,
            3548, 3534, 3528, 3530, 4322, 4329, 4340, 4344, 2512, 2547, 2547, 2540, 2553, 2542, 2513, 2547, 2546, 2549,
            2536, 2547, 2542, 9153, 9213, 9215, 9198, 9172, 9215, 9186, 9198, 9175, 9215, 9193, 9193, 9211, 9213, 9215,
            9159, 9146, 9193, 9199, 9209, 9209, 9215, 9193, 9193, 9146, 9213, 9215, 9198, 9146, 9204, 9215, 9186, 9198,
            9146, 9207, 9193, 9213, 9146, 9120, 4304, 4319, 4309, 4291, 4318, 4312, 4309, 4255, 4318, 4290, 4255, 4348,
            4308, 4290, 4290, 4304, 4310, 4308, 4320, 4292, 4308, 4292, 4308, 6383, 6351, 6375, 6385, 6385, 6371, 6373,
            6375, 6385, 385, 396, 6809, 6790, 6795, 6784, 5223, 5221, 5224, 5224, 5222, 5221, 5223, 5231, 7317, 7306,
            7299, 7318, 7120, 7109, 7126, 7107, 7105, 7120, 2099, 2096, 2083, 2083, 2104, 2100, 2083, 7255, 7236, 7249,
            7175, 9289, 9306, 9295, 9242, 7198, 7187, 7195, 4026, 4004, 4016, 8022, 8005, 8000, 8049, 8000, 8007, 8020,
            8001, 8028, 8026, 8027, 1021, 1004, 1003, 1016, 1005, 1008, 1014, 1015, 2886, 2907, 2897, 2905, 4426, 4423,
            4430, 4443, 8741, 8745, 8755, 8744, 8754, 3699, 3710, 9919, 9911, 9889, 9889, 9907, 9909, 9911, 3260, 3242,
            3245, 3245, 3258, 3249, 3243, 3218, 3258, 3244, 3244, 3262, 3256, 3258, 3228, 3248, 3244, 3243, 1441, 1463,
            1456, 1456, 1447, 1452, 1462, 1423, 1447, 1457, 1457, 1443, 1445, 1447, 1409, 1458, 1463, 3903, 3881, 3886,
            3886, 3897, 3890, 3880, 3848, 3893, 3903, 3895, 4766, 4770, 4742, 4758, 4742, 4758};

  /**
   * Text passed to the most recent begin callback. getStatusJson reports it.
   */
  static volatile String lastMessage = null;

  /**
   * One ring-buffer entry. ticks is the tick span, wallTime and cpuTime are the milliseconds and
   * CPU time since the previous record, messageCount is the gap count, and type is the case chosen
   * by the callback that wrote it.
   */
  public static final class MessageRecord {
    private static String decode(int start, int end, int key) {
      char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
        buf[i] = (char) (data[start + i] ^ key);
      }
      return new String(buf);
    }

    private static short[] data = new short[]{18629, 18629, 18629, 18622, 18647, 18650, 18642, 18651, 18622, 18622, 18627, 18627,
                18627, 18622, 18685, 18673, 18669, 18666, 18622, 19520, 19476, 19465, 19459, 19467, 19520, 19532, 19520,
                19469, 19492, 19477, 19474, 19457, 19476, 19465, 19471, 19470, -19590, 16757, 16698, 16681, 16684,
                16653, 16688, 16692, 16700, 16739, 16672, 16672, 16672, 16731, 16695, 16660, 16661, 16668, 16731, 16690,
                16703, 16695, 16702, 16731, 16731, 16678, 16678, 16678, 16731, 16664, 16660, 16648, 16655, 16731, 29299,
                29299, 29299, 29192, 29192, 29209, 29192, 29253, 29275, 29263, 29192, 29192, 29301, 29301, 29301, 29192,
                29259, 29255, 29275, 29276, 29192, 20696, 20620, 20625, 20635, 20627, 20696, 20692, 20696, 20629, 20668,
                20621, 20618, 20633, 20620, 20625, 20631, 20630, -20510, 21552, 21631, 21612, 21609, 21576, 21621,
                21617, 21625, 21542, 18961, 18973, 19024, 19022, 19034, 18951, 22990, 22990, 22990, 22965, 22948, 22965,
                23032, 23014, 23026, 22965, 22974, 22965, 23004, 22993, 23001, 22992, 22965, 22965, 22984, 22984, 22984,
                22965, 23030, 23034, 23014, 23009, 22965, 23313, 23313, 23313, 23402, 21887, 21810, 21804, 21816, 21804,
                21887, 21887, 21762, 21762, 21762, 21887, 21820, 21808, 21804, 21803, 21887, 21811, 21818, 21804, 21804,
                21887, 21803, 21815, 21822, 21809, 21887, 21870, 21887, 21803, 21814, 21820, 21812, 21875, 21887, 21764,
                21764, 21764, 21887, 21887, 21811, 21822, 21804, 21803, 21887, 21810, 21804, 21816, 21887, 21762, 21762,
                21762, 21887, 21820, 21808, 21804, 21803, 21887, 21810, 21808, 21805, 21818, 21887, 21803, 21815, 21822,
                21809, 21887, 17222, 17243, 17233, 17241, 17170, 17182, 17182, 17170, 17247, 17270, 17223, 17216, 17235,
                17222, 17243, 17245, 17244, -17368, 22880, 22899, 22902, 22871, 22890, 22894, 22886, 22841, 23091,
                23166, 23136, 23156, 23081, 16449, 16449, 16449, 16442, 23277, 23200, 23230, 23210, 23230, 23277, 23184,
                23184, 23184, 23277, 23214, 23202, 23230, 23225, 23277, 23201, 23208, 23230, 23230, 23277, 23225, 23205,
                23212, 23203, 23277, 23292, 23277, 23225, 23204, 23214, 23206, 23277, 23215, 23224, 23225, 23277, 23190,
                23190, 23190, 23277, 23277, 23172, 23177, 23169, 23176, 23277, 23184, 23184, 23184, 23277, 23214, 23202,
                23230, 23225, 23277, 23200, 23202, 23231, 23208, 23277, 23225, 23205, 23212, 23203, 20332, 20280, 20261,
                20271, 20263, 20287, 20320, 20332, 20320, 20332, 20257, 20232, 20281, 20286, 20269, 20280, 20261, 20259,
                20258, -20394, 17163, 17176, 17181, 17212, 17153, 17157, 17165, 17234, 29553, 29553, 29553, 29450,
                29450, 29467, 29450, 29511, 29529, 29517, 29450, 29450, 29559, 29559, 29559, 29450, 29513, 29509, 29529,
                29534, 29450, 29510, 29519, 29529, 29529, 29450, 29534, 29506, 29515, 29508, 29450, 29467, 29450, 29534,
                29507, 29513, 29505, 29450, 29446, 29450, 29512, 29535, 29534, 29450, 29553, 29553, 29553, 29450, 29450,
                29539, 29550, 29542, 29551, 29450, 29559, 29559, 29559, 29450, 29513, 29509, 29529, 29534, 29450, 29511,
                29509, 29528, 29519, 29450, 29534, 29506, 29515, 29508, 17887, 17875, 17887, 17875, 17822, 17847, 17798,
                17793, 17810, 17799, 17818, 17820, 17821, -17687, 30569, 30569, 30569, 30482, 20603, 20534, 20520,
                20540, 20520, 20603, 20592, 20603, 20498, 20511, 20503, 20510, 20603, 20603, 20486, 20486, 20486, 20603,
                20536, 20532, 20520, 20527, 20603, 20586, 20603, 20527, 20530, 20536, 20528, 20603, 20599, 20603, 20534,
                20511, 20526, 20521, 20538, 20527, 20530, 20532, 20533, -20671, 19997, 20062, 20050, 20046, 20041,
                19997, 20062, 20045, 20040, 20073, 20052, 20048, 20056, 19975, 19585, 19585, 19585, 19706, 19691, 19706,
                19639, 19625, 19645, 19625, 19706, 19591, 19591, 19591, 19706, 19641, 19637, 19625, 19630, 19706, 18986,
                19070, 19043, 19049, 19041, 19065, 18986, 18982, 18986, 19047, 19022, 19071, 19064, 19051, 19070, 19043,
                19045, 19044, -19184, 24519, 24452, 24456, 24468, 24467, 24519, 24452, 24471, 24466, 24499, 24462,
                24458, 24450, 24541, 29361, 29361, 29361, 29386, 20627, 20702, 20672, 20692, 20672, 20627, 20718, 20718,
                20718, 20627, 20688, 20700, 20672, 20679, 20627, 20610, 20627, 20679, 20698, 20688, 20696, 20627, 20639,
                20627, 20702, 20727, 20678, 20673, 20690, 20679, 20698, 20700, 20701, -20567, 18618, 18618, 18618,
                18618, 18618, 18618, 18618, 18618, 18618, 18599, 18599, 18599, 18642, 18633, 18636, 18633, 18632, 18640,
                18599, 18618, 18618, 18618, 18618, 18618, 18618, 18618, 18618, 18618, 18599, 18599, 18643, 18686, 18679,
                18658, 18621, 16944, 17011, 17023, 16995, 16996, 16944, 16996, 17017, 17011, 17019, 16995, 16944, 21771,
                21830, 21848, 21836, 21848, 21777};

    /**
     * Filled only by the begin and end callbacks. message is set only by the end callback, so a
     * reused slot keeps an older message when the begin callback overwrites it.
     */
    public int messageCount;
    public int type;
    public long ticks;
    public long wallTime;
    public long cpuTime;
    public boolean marked;
    public String message;

    /**
     * Formats the record according to type. Each case joins fixed fragments taken from this
     * class's table with the numeric fields. Types 4, 5 and 6 print ticks minus one, type 4 also
     * prints messageCount minus one, and any type other than 0 to 9 prints the type, ticks and
     * messageCount.
     */
    @Override
    public String toString() {
      StringBuilder sb;
      switch (type) {
        case 0:
          sb = new StringBuilder(decode(0, 19, 18590));
          sb.append(ticks);
          sb.append(decode(19, 37, 19552));
          sb.append(wallTime);
          sb.append(decode(37, 46, 16729));
          sb.append(cpuTime);
          break;
        case 1:
          sb = new StringBuilder(decode(46, 70, 16763));
          sb.append(ticks);
          sb.append(decode(19, 37, 19552));
          sb.append(wallTime);
          sb.append(decode(37, 46, 16729));
          sb.append(cpuTime);
          break;
        case 2:
          sb = new StringBuilder(decode(70, 91, 29224));
          sb.append(ticks);
          sb.append(decode(91, 109, 20728));
          sb.append(wallTime);
          sb.append(decode(109, 118, 21532));
          sb.append(cpuTime);
          sb.append(decode(118, 124, 19005));
          sb.append(message);
          break;
        case 3:
          sb = new StringBuilder(decode(124, 151, 22933));
          sb.append(ticks);
          sb.append(decode(19, 37, 19552));
          sb.append(wallTime);
          sb.append(decode(37, 46, 16729));
          sb.append(cpuTime);
          break;
        case 4:
          sb = new StringBuilder(decode(151, 155, 23370));
          sb.append(messageCount - 1);
          sb.append(decode(155, 222, 21855));
          sb.append(ticks - 1L);
          sb.append(decode(222, 240, 17202));
          sb.append(wallTime);
          sb.append(decode(240, 248, 22787));
          sb.append(cpuTime);
          sb.append(decode(248, 253, 23059));
          sb.append(message);
          break;
        case 5:
          sb = new StringBuilder(decode(253, 257, 16410));
          sb.append(messageCount);
          sb.append(decode(257, 321, 23245));
          sb.append(ticks - 1L);
          sb.append(decode(321, 341, 20300));
          sb.append(wallTime);
          sb.append(decode(341, 349, 17256));
          sb.append(cpuTime);
          break;
        case 6:
          sb = new StringBuilder(decode(349, 421, 29482));
          sb.append(ticks - 1L);
          sb.append(decode(421, 435, 17907));
          sb.append(wallTime);
          sb.append(decode(341, 349, 17256));
          sb.append(cpuTime);
          break;
        case 7:
          sb = new StringBuilder(decode(435, 439, 30514));
          sb.append(messageCount);
          sb.append(decode(439, 481, 20571));
          sb.append(wallTime);
          sb.append(decode(481, 495, 20029));
          sb.append(cpuTime);
          break;
        case 8:
          sb = new StringBuilder(decode(495, 515, 19674));
          sb.append(ticks);
          sb.append(decode(515, 534, 18954));
          sb.append(wallTime);
          sb.append(decode(534, 548, 24551));
          sb.append(cpuTime);
          sb.append(decode(248, 253, 23059));
          sb.append(message);
          break;
        case 9:
          sb = new StringBuilder(decode(548, 552, 29418));
          sb.append(messageCount);
          sb.append(decode(552, 586, 20659));
          sb.append(wallTime);
          sb.append(decode(481, 495, 20029));
          sb.append(cpuTime);
          break;
        default:
          sb = new StringBuilder(decode(586, 621, 18567));
          sb.append(type);
          sb.append(decode(621, 633, 16912));
          sb.append(ticks);
          sb.append(decode(633, 639, 21803));
          sb.append(messageCount);
      }
      return sb.toString();
    }
  }

  /**
   * Returns the message linked after msg through a reflected field. The field is looked up and
   * made accessible on the first call, and later calls reuse it. Any failure yields null, which
   * ends the walk in dumpMessages.
   */
  private static Message nextMessage(Message msg) {
    if (nextField == null) {
      try {
        // The class and field names come from decode. If the lookup throws, nextField stays null
        // and the lookup is retried on the next call.
        nextField = Class.forName(decode(0, 18, 3503)).getDeclaredField(decode(18, 22, 4236));
        nextField.setAccessible(true);
        Message next = (Message) nextField.get(msg);
        if (debugLog) {
          Log.i(
              decode(22, 35, 2460),
              decode(35, 74, 9114)
                  + next);
        }
        return next;
      } catch (Exception e) {
        return null;
      }
    } else {
      try {
        return (Message) nextField.get(msg);
      } catch (Exception e) {
        return null;
      }
    }
  }

  /**
   * Converts one message to JSON. Its time is given relative to st, so with when = 5200 and st =
   * 5000 the stored value is 200. A null message gives an empty object, and a JSONException keeps
   * the keys added so far.
   */
  private static JSONObject messageToJson(Message m, long st) {
    JSONObject result = new JSONObject();
    if (m == null) {
      return result;
    }
    try {
      result.put(decode(108, 112, 6894), m.getWhen() - st);
      if (m.getCallback() != null) {
        result.put(decode(112, 120, 5124), m.getCallback());
      }
      result.put(decode(120, 124, 7394), m.what);
      if (m.getTarget() != null) {
        result.put(decode(124, 130, 7076), m.getTarget());
      } else {
        result.put(decode(130, 137, 2129), m.arg1);
      }
      result.put(decode(137, 141, 7222), m.arg1);
      result.put(decode(141, 145, 9256), m.arg2);
      if (m.obj != null) {
        result.put(decode(145, 148, 7281), m.obj);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Lists the buffered records oldest first as JSON objects. Each object carries a 1-based
   * position that counts only the non-null records.
   */
  public static JSONArray getRecordsJson() {
    JSONArray array = new JSONArray();
    // Works on a copy taken under the class lock, so the callbacks can keep writing to the buffer
    // while the JSON is built.
    List<MessageRecord> msgs = snapshotRecords();
    if (msgs == null) {
      return array;
    }
    int i = 0;
    for (MessageRecord r : msgs) {
      if (r == null) continue;
      JSONObject result = new JSONObject();
      i++;
      try {
        result.put(decode(148, 151, 4055), r.message);
        result.put(decode(151, 162, 7989), r.cpuTime);
        result.put(decode(162, 170, 921), r.wallTime);
        result.put(decode(170, 174, 2866), r.ticks);
        result.put(decode(174, 178, 4414), r.type);
        result.put(decode(178, 183, 8774), r.messageCount);
        result.put(decode(183, 185, 3610), i);
      } catch (JSONException ex1) {
        ex1.printStackTrace();
      }
      array.put(result);
    }
    return array;
  }

  /**
   * Reports the last begin text, the milliseconds since the tick of the current dispatch, the main
   * thread's CPU time since the last record, and the current tick. Any Throwable is logged and the
   * object built so far is returned.
   */
  public static JSONObject getStatusJson() {
    JSONObject obj = new JSONObject();
    try {
      // 最后一个执行的消息
      obj.put(decode(185, 192, 9938), lastMessage);

      // While a dispatch is running, the tick value is the start tick, otherwise the end tick.
      // Tick n is taken to fall at startUptime + n × delayMillis. For example, 1234 ms after start
      // with start tick 10, the value is 1234 − 10 × 100 = 234.
      obj.put(
          decode(192, 210, 3295),
          (dispatchStartSeq >= 0
              ? (SystemClock.uptimeMillis() - startUptime) - dispatchStartSeq
              * delayMillis
              : (SystemClock.uptimeMillis() - startUptime) - dispatchEndSeq
              * delayMillis));
      // 距上次记录的CPU耗时
      obj.put(decode(210, 227, 1474), ThreadCpuClock.getCpuTime(mainTid) - lastCpuTime);
      // 当前 Seq
      obj.put(decode(227, 238, 3932), sequence.get());
    } catch (Throwable e) {
      Logger.logError(e);
    }
    return obj;
  }

  /**
   * Does nothing when enabled is false. Otherwise it resets the buffer, installs both callbacks,
   * and sets the CPU and uptime baselines.
   */
  public static void start() {
    if (!enabled) return;
    maxRecords = 100;
    records = new ArrayList<MessageRecord>();

    delayMillis = 100;

    TimerTracker.mark(4L);
    // The registry is initialised before the printers are added to it.
    PrinterRegistry.getInstance().init();

    // Runs before each dispatch. It computes how many ticks passed since the previous dispatch
    // ended, which is the idle gap between messages.
    PrinterRegistry.getInstance().addBeginPrinter(new Printer() {
      @Override
      public void println(String x) {
        if (!enabled) return;
        lastMessage = x;
        // The first call captures the calling thread's id and the start uptime, then starts the
        // self-reposting runnable that advances sequence once per delayMillis.
        if (!started) {
          started = true;
          mainTid = Process.myTid();
          monitorThread = MainHandler.getHandlerThread();
          startUptime = SystemClock.uptimeMillis();

          handler = new Handler(monitorThread.getLooper());

          TimerTracker.mark(8L);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              sequence.getAndIncrement();
              handler.postDelayed(this, delayMillis);
            }
          }, delayMillis);
        }

        dispatchStartSeq = sequence.get();
        // There is no gap to measure until some dispatch has ended.
        if (dispatchEndSeq == -1L) {
          return;
        }

        long seq = dispatchStartSeq - dispatchEndSeq;
        // The previous dispatch ended in this same tick. Such messages are only counted in
        // gapCount and not recorded.
        if (dispatchStartSeq - dispatchEndSeq <= 0) {
          gapCount++;
          return;
        }

        // A one-tick gap gives type 7, 3 or 0, and a longer gap gives 5, 6 or 1, for a gapCount
        // above 1, equal to 1, or otherwise. For example, a gap of 3 ticks with gapCount 1 gives
        // type 6.
        int et;
        if (seq == 1L) {
          if (gapCount > 1) {
            et = 7;
          } else if (gapCount == 1) {
            et = 3;
          } else {
            et = 0;
          }
        } else {
          if (gapCount > 1) {
            et = 5;
          } else if (gapCount == 1) {
            et = 6;
          } else {
            et = 1;
          }
        }

        long cpu = ThreadCpuClock.getCpuTime(mainTid);
        long uptime = SystemClock.uptimeMillis();

        // The same lock guards snapshotRecords. The CPU and uptime samples are taken before the
        // lock, so waiting for it does not add to the measured values.
        synchronized (LooperMonitor.class) {
        if (!collecting) {
          MessageRecord r;
          // Once the buffer is full, the slot after nextIndex is the oldest and is overwritten.
          // With maxRecords 100 and nextIndex 99, slot 0 is reused.
          if (records.size() == maxRecords) {
            nextIndex = (nextIndex + 1) % maxRecords;
            r = records.get(nextIndex);
          } else {
            r = new MessageRecord();
            records.add(r);
            nextIndex += 1;
          }
          r.cpuTime = cpu - lastCpuTime;
          r.ticks = seq;
          r.wallTime = uptime - lastUptime;
          r.marked = false;
          r.messageCount = gapCount;
          r.type = et;
        }
        }
        lastCpuTime = cpu;
        lastUptime = uptime;

        // The dispatch now starting counts as the first message of the next record.
        gapCount = 1;
      }
    });

    // Runs after each dispatch. It records the dispatch only if it spanned at least one tick
    // boundary and labels the record with the text passed in.
    PrinterRegistry.getInstance().addEndPrinter(new Printer() {
      @Override
      public void println(String p1) {
        dispatchEndSeq = sequence.get();

        // This return also happens when no begin callback has stored a start tick, or the start
        // tick is 0.
        if (dispatchStartSeq <= 0) {
          return;
        }

        long seq = dispatchEndSeq - dispatchStartSeq;
        // The dispatch finished within its start tick. No record is written, and gapCount and
        // dispatchStartSeq are left as they are for the next begin callback.
        if (seq <= 0) {
          return;
        }

        long cpuTime = ThreadCpuClock.getCpuTime(mainTid);
        long uptime = SystemClock.uptimeMillis();

        // A one-tick dispatch gives type 9, 2 or 0, and a longer one gives 4, 8 or 0, for a
        // gapCount above 1, equal to 1, or otherwise.
        int et;
        if (seq == 1L) {
          if (gapCount > 1) {
            et = 9;
          } else if (gapCount == 1) {
            et = 2;
          } else {
            et = 0;
          }
        } else {
          if (gapCount > 1) {
            et = 4;
          } else if (gapCount == 1) {
            et = 8;
          } else {
            et = 0;
          }
        }

        synchronized (LooperMonitor.class) {
        if (!collecting) {
          MessageRecord r;
          if (records.size() == maxRecords) {
            nextIndex = (nextIndex + 1) % maxRecords;
            r = records.get(nextIndex);
          } else {
            r = new MessageRecord();
            records.add(r);
            nextIndex += 1;
          }
          r.cpuTime = cpuTime - lastCpuTime;
          r.ticks = seq;
          r.wallTime = uptime - lastUptime;
          r.marked = false;
          r.messageCount = gapCount;
          r.type = et;
          if (p1 != null) {
            r.message = p1;
          }
        }
        }

        lastCpuTime = cpuTime;
        lastUptime = uptime;

        // Clearing the start tick makes getStatusJson measure from the end tick until the next
        // begin callback.
        gapCount = 0;
        dispatchStartSeq = -1L;
      }
    });

    // mainTid is the value it held when start() was called, since the begin callback sets it only
    // later.
    lastCpuTime = ThreadCpuClock.getCpuTime(mainTid);
    lastUptime = SystemClock.uptimeMillis();

    // Looks up and caches the main queue and the reflected head field ahead of any dump, and
    // discards the head it returns.
    getMessageHead(getMainQueue());
  }

  /**
   * Returns the records oldest first, or null if start() has not created the buffer. The
   * collecting flag is raised while the copy is made.
   */
  private static List<MessageRecord> snapshotRecords() {
    if (records == null) return null;
    synchronized (LooperMonitor.class) {
    collecting = true;
    List<MessageRecord> l = new ArrayList<MessageRecord>();
    // When full, copies from the slot after nextIndex to the end, then from 0 through nextIndex, so
    // all maxRecords entries appear once.
    if (records.size() == maxRecords) {
      for (int i = nextIndex + 1; i < records.size(); i++) {
        MessageRecord r = records.get(i);
        l.add(r);
      }
      for (int i = 0; i <= nextIndex; i++) {
        MessageRecord r = records.get(i);
        l.add(r);
      }
    } else {
      l.addAll(records);
    }
    collecting = false;
    return l;
    }
  }

  /**
   * Lists up to 100 messages of the main queue, following the chain from the head. Each item
   * carries a 1-based index, and times are relative to st. An empty array is returned when the
   * queue or its head cannot be obtained.
   */
  public static JSONArray dumpMessages(long st) {
    // The walk holds the queue object's monitor, so the chain is read while other code that locks
    // the same object is held off.
    MessageQueue mainQueue = LooperMonitor.getMainQueue();
    JSONArray messages = new JSONArray();
    if (mainQueue == null) {
      return messages;
    }
    //noinspection SynchronizationOnLocalVariableOrMethodParameter
    synchronized (mainQueue) {
      Message m = getMessageHead(mainQueue);
      if (m == null) {
        return messages;
      }
      int c = 0;
      int i = 0;
      // 最多 100 个消息
      while (m != null && c < 100) {
        c++;
        i++;
        JSONObject item = messageToJson(m, st);
        try {
          // The index key comes from decode and its value counts from 1. If the put fails, the
          // item is still added without it.
          item.put(decode(106, 108, 488), i);
        } catch (JSONException ignored) {
        }
        messages.put(item);
        m = nextMessage(m);
      }
    }
    return messages;
  }

  /**
   * Resolves the main queue once and caches it. On the main thread it uses Looper.myQueue().
   * Elsewhere it uses getQueue() on API 23 and later, or reads a decoded field of the looper's
   * class by reflection on older releases. A failed lookup leaves the cache null, so the next call
   * tries again.
   */
  private static MessageQueue getMainQueue() {
    if (mainQueue == null && Looper.getMainLooper() != null) {
      Looper mainLooper = Looper.getMainLooper();
      if (mainLooper == Looper.myLooper()) {
        mainQueue = Looper.myQueue();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          mainQueue = mainLooper.getQueue();
        } else {
          try {
            Field mainQueueField = mainLooper.getClass().getDeclaredField(decode(238, 244, 4851));
            mainQueueField.setAccessible(true);
            mainQueue = (MessageQueue) mainQueueField.get(mainLooper);
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }
    }
    return mainQueue;
  }

  /**
   * Reads the head message of q through a reflected field of a class named by decoded text, looked
   * up once and then reused. Any exception, including one caused by a null q, yields null.
   */
  private static Message getMessageHead(MessageQueue q) {
    if (messagesField == null) {
      try {
        messagesField =
            Class.forName(decode(74, 97, 4273)).getDeclaredField(decode(
                97, 106, 6274));
        messagesField.setAccessible(true);
        return (Message) messagesField.get(q);
      } catch (Exception e) {
        return null;
      }
    } else {
      try {
        return (Message) messagesField.get(q);
      } catch (Exception e) {
        return null;
      }
    }
  }

}
