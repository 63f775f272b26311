/*
 * Obtains an OAID through MdidSdkHelper and returns it inside an ak.a result. init calls InitSdk
 * while holding a shared lock, maps the returned code to a log line and a status message, and
 * clears inProgress for the codes it treats as final. The listener stores any non-null OAID, shuts
 * the supplier down, then clears inProgress under the same lock and wakes waiters. createResult
 * waits on that lock for up to ten seconds while inProgress is set, then copies whatever oaid
 * holds. All logged and status text comes from decrypt over the encoded table.
 */
package com.bytedance.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.embedapplog.ab;
import com.bytedance.embedapplog.aj;
import com.bytedance.embedapplog.ak;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OaidHelper
{
  /**
   * Entries are signed shorts, so some are negative.
   */
  private static short[] encoded = {2267, 2293, 2301, 2288, 2265, 2301, 2301, 2272, 2231, 2291, 2289, 2272, 2256, 2289, 2274, 2301, 2295, 2289, 2269, 2288, 2279, 2228, 18073, 28091, 27541, 32272, 
    -31958, 20883, 16621, 27599, 28129, 30820, -31394, 22503, 902, 936, 928, 941, 900, 928, 928, 957, 
    1002, 942, 940, 957, 909, 940, 959, 928, 938, 940, 896, 941, 954, 1001, 20841, 
    -29516, -28028, 31911, 26190, 19775, 21043, -26928, 24399, -32110, -25438, 29313, 26728, 17177, 23573, -26378, 8538, 8564, 8572, 8561, 8536, 
    8572, 8572, 8545, 8502, 8562, 8560, 8545, 8529, 8560, 8547, 8572, 8566, 8560, 8540, 8561, 8550, 
    8501, 28440, 17466, 16916, 22417, -21845, 30738, 29335, 29779, 20542, 31516, 32050, 26807, -27251, 18228, 19889, 
    19317, 4440, 4470, 4478, 4467, 4442, 4478, 4478, 4451, 4404, 4464, 4466, 4451, 4435, 4466, 4449, 
    4478, 4468, 4466, 4446, 4467, 4452, 4407, -28000, 17089, 29362, 17140, 30520, 19989, 31346, 26515, 
    -4581, 28612, 30347, 24077, 17983, 18377, -25324, 24378, -24893, 18377, -4581, 18377, -25324, 29552, -26277, 26515, 
    18377, -25324, 17144, -28182, 17983, 19698, 24139, 28584, 27420, 24166, 18217, 28591, 30621, 30315, -21322, 28312, 
    -20639, 30315, 5532, 5554, 5562, 5559, 5534, 5562, 5562, 5543, 5616, 5556, 5558, 5543, 5527, 5558, 
    5541, 5562, 5552, 5558, 5530, 5559, 5536, 5619, 17950, 18903, -26160, 24827, 17449, -32566, 17518, 19367, 
    -25696, 25227, 18009, -32070, 9040, 9086, 9078, 9083, 9042, 9078, 9078, 9067, 9020, 9080, 9082, 9067, 
    9051, 9082, 9065, 9078, 9084, 9082, 9046, 9083, 9068, 9023, 18556, 23409, 20428, 23745, 18291, 22460, 
    8313, 8235, 8252, 8234, 8236, 8245, 8237, 8218, 8246, 8253, 8252, 8292, 1752, 1782, 1790, 1779, 
    1754, 1790, 1790, 1763, 1716, 1776, 1778, 1763, 1747, 1778, 1761, 1790, 1780, 1778, 1758, 1779, 
    1764, 1719, 25021, 29042, 1719, 1765, 1778, 1764, 1762, 1787, 1763, 1748, 1784, 1779, 1778, 1706};
  
  /**
   * Written only by the listener and only with non-null values, so it stays null until an id
   * arrives. createResult reads it outside the lock.
   */
  private String oaid;
  private String statusMessage;
  /**
   * It is never reset, so the 1008614 retry can happen once per instance.
   */
  private final AtomicBoolean retried = new AtomicBoolean();
  private volatile boolean inProgress = false;
  /**
   * One monitor serves init, createResult and the listener. wait and notifyAll in those methods
   * rely on this object.
   */
  private final Object lock = new Object();

  public final void init(Context context)
  {
    synchronized (this.lock)
    {
      // Set before calling InitSdk. Branches that do not clear it leave createResult waiting until
      // the listener clears it or the timeout passes.
      this.inProgress = true;
      try
      {
        int i = initSdk(context);
        if (i == 1008612)
        {
          ab.b(aj.a, decrypt(0, 28, 2196));
          this.statusMessage = decrypt(28, 34, 3808);
          this.inProgress = false;
        }
        else if (i == 1008613)
        {
          ab.b(aj.a, decrypt(34, 64, 969));
          this.statusMessage = decrypt(64, 72, 3567);
          this.inProgress = false;
        }
        else if (i == 1008611)
        {
          ab.b(aj.a, decrypt(72, 102, 8469));
          this.statusMessage = decrypt(102, 110, 7731);
          this.inProgress = false;
        }
        else if (i == 1008614)
        {
          ab.b(aj.a, decrypt(110, 165, 4375));
          // Retries the SDK initialization once.
          if (this.retried.compareAndSet(false, true)) {
            init(context);
          } else {
            this.statusMessage = decrypt(165, 174, 8373);
          }
        }
        else if (i == 1008615)
        {
          ab.b(aj.a, decrypt(174, 202, 5587));
          this.statusMessage = decrypt(202, 208, 6051);
          this.inProgress = false;
        }
        else if (i == 0)
        {
          ab.b(aj.a, decrypt(208, 232, 8991));
          // For code 0, inProgress stays true so the listener callback decides when waiters in
          // createResult wake.
          this.statusMessage = decrypt(232, 234, 9391);
        }
        else
        {
          // Any other code is appended to the prefix. For example, code 5 yields the prefix
          // followed by "5".
          this.statusMessage = (decrypt(234, 248, 8281) + i);
          ab.b(aj.a, decrypt(248, 284, 1687) + i);
          this.inProgress = false;
        }
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
        // Clearing the flag here keeps createResult from waiting after InitSdk or logging throws.
        this.inProgress = false;
      }
    }
  }
  
  public final ak.a createResult(Context context)
  {
    synchronized (this.lock)
    {
      if (this.inProgress) {
        try
        {
          // wait releases the lock so the listener can enter its synchronized block. It returns
          // after notifyAll or after 10000 ms, and is not repeated.
          this.lock.wait(10000L);
        }
        catch (Throwable throwable)
        {
          throwable.printStackTrace();
        }
      }
    }
    ak.a result = new ak.a();
    // This may be null when no id was delivered before the wait ended.
    result.b = this.oaid;
    return result;
  }
  
  private int initSdk(Context context)
  {
    return MdidSdkHelper.InitSdk(context, true, this.listener);
  }
  
  private IIdentifierListener listener = new IIdentifierListener() {
    @Override
    public final void OnSupport(boolean isReady, IdSupplier oaidSupplier) {
      if (oaidSupplier == null)
      {
        // Returning here skips the finally block below, so inProgress is not cleared and a waiting
        // createResult runs until its timeout.
        ab.b(aj.a, "supplier is null");
        return;
      }
      
      try
      {
        String id = oaidSupplier.getOAID();
        // Only a non-null id replaces the stored value, so an earlier OAID survives a null report.
        if (id != null) {
          OaidHelper.this.oaid = id;
        }
        ab.b(aj.a, "oaid:" + id);
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
      finally
      {
        // Runs after both success and exceptions. The supplier is shut down first, then the flag
        // is cleared and waiters are notified under the lock.
        oaidSupplier.shutDown();
        synchronized (OaidHelper.this.lock)
        {
          OaidHelper.this.inProgress = false;
          OaidHelper.this.lock.notifyAll();
        }
      }
    }
  };

  // XOR-decodes a slice of the encoded table with the given key.
  private static String decrypt(int startId, int endId, int key) {
    // Same decoding as elsewhere: each short is sign-extended, XORed with key, and the char cast
    // keeps the low 16 bits, so negative entries decode normally.
    char[] chars = new char[endId - startId];
    for (int i = 0; i < endId - startId; i++) {
      chars[i] = (char) ((encoded[startId + i] ^ key));
    }
    return new String(chars);
  }
}
