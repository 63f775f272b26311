/*
 * Acts both as an event listener and as a request observer. dispatch inspects connection-related
 * events, records the peer's host address into the call's ConnectionInfo and logs it, then
 * forwards the event to every registered listener. Some events end early without being forwarded
 * when their arguments are missing or of the wrong type. resolve passes requests through
 * unchanged. getListeners exposes this dispatcher followed by any registered listeners that also
 * act as observers. All logging goes through the optional Logger, so a null logger silences it
 * without changing dispatch.
 */
package com.heytap.cache;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;

import com.heytap.cache.event.CallContext;
import com.heytap.cache.event.Listener;
import com.heytap.cache.intercept.Observer;
import com.heytap.cache.model.ConnectionInfo;
import com.heytap.cache.model.Response;
import com.heytap.cache.util.StringUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventDispatcher implements Listener, Observer {
   private final Logger logger;
   /**
    * Registration order is kept, and dispatch forwards in that order.
    */
   private List<Listener> listeners;
   private static short[] ENCODED = {2870, 2821, 2838, 2845, 2823, 2899, 2871, 2842, 2816, 2819, 2834, 2823, 2832, 2843,
         2838, 2817, 9420, 9415, 9422, 9414, 9409, 8999, 9002, 9008, 9011, 8994, 9015, 8992, 9003, 8998, 9009, 4498,
         4499, 4573, 4528, 4498, 4505, 4488, 4497, 4504, 4573, 1284, 1366, 1345, 1347, 1357, 1367, 1360, 1345, 1366,
         1345, 1344, 1284, 1290, 1290, 1290, 2911, 2892, 2911, 2900, 2894, 9538, 9536, 9549, 9549, 2039, 2042, 2034,
         6179, 6191, 6190, 6190, 6181, 6179, 6196, 6185, 6191, 6190, 6240, 6182, 6177, 6185, 6188, 6181, 6180, 2476,
         2464, 2465, 2465, 2474, 2476, 2491, 2543, 2478, 2476, 2494, 2490, 2470, 2493, 2474, 2475, 2543, 279, 268,
         277, 277, 345, 282, 280, 279, 279, 278, 269, 345, 283, 284, 345, 282, 280, 266, 269, 345, 269, 278, 345,
         279, 278, 279, 340, 279, 268, 277, 277, 345, 269, 256, 265, 284, 345, 275, 280, 271, 280, 343, 279, 284,
         269, 343, 298, 278, 282, 274, 284, 269, 8596, 8606, 8579, 8656, 8579, 8580, 8593, 8578, 8580, 4040, 4036,
         4037, 4037, 4046, 4040, 4063, 3979, 4056, 4063, 4042, 4057, 4063, 3985, 3979, 6572, 6583, 6574, 6574, 6626,
         6561, 6563, 6572, 6572, 6573, 6582, 6626, 6560, 6567, 6626, 6561, 6563, 6577, 6582, 6626, 6582, 6573, 6626,
         6572, 6573, 6572, 6639, 6572, 6583, 6574, 6574, 6626, 6582, 6587, 6578, 6567, 6626, 6568, 6563, 6580, 6563,
         6636, 6572, 6567, 6582, 6636, 6539, 6572, 6567, 6582, 6545, 6573, 6561, 6569, 6567, 6582, 6531, 6566, 6566,
         6576, 6567, 6577, 6577};
   private final String tag;

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)(ENCODED[start + index] ^ key);
      }

      return new String(chars);
   }

   @Override
   public final void dispatch(EventType type, CallContext context, Object... args) {
      Intrinsics.checkParameterIsNotNull(type, decode(56, 61, 2874));
      Intrinsics.checkParameterIsNotNull(context, decode(61, 65, 9505));
      Intrinsics.checkParameterIsNotNull(args, decode(65, 68, 1944));
      boolean empty = false;
      // Zero arguments set empty, which several cases below use to return before forwarding.
      if (args.length == 0) {
         empty = true;
      }

      switch (type) {
         case DNS_END:
            // DNS_END is forwarded only with at least two arguments; with one argument it returns
            // and no listener sees it.
            if (!empty && args.length >= 2) {
               break;
            }

            return;
         case CONNECT_START: {
            if (empty) {
               return;
            }

            Object first = args[0];
            // A null first argument ends dispatch with an TypeCastException thrown, and no listener is notified.
            if (first == null) {
               throw new TypeCastException(decode(178, 241, 6594));
            }

            // A non-null first argument of another type throws ClassCastException here, again
            // before any listener is notified.
            InetSocketAddress socketAddress = (InetSocketAddress)first;
            ConnectionInfo info = context.get(ConnectionInfo.class);
            InetAddress address = socketAddress.getAddress();
            String hostAddress = null;
            if (address != null) {
               hostAddress = address.getHostAddress();
            }

            // An address that getAddress does not give, or that has no host string, is recorded as
            // "" rather than null.
            if (hostAddress == null) {
               hostAddress = "";
            }

            // The address is written only if the call context already holds a ConnectionInfo;
            // otherwise it is just logged.
            if (info != null) {
               info.setAddress(hostAddress);
            }

            Logger logger = this.logger;
            if (logger != null) {
               Logger.debug(logger, this.tag, decode(163, 178, 4011) + hostAddress, null, null, 12);
            }
            break;
         }
         case CALL_START: {
            Logger logger = this.logger;
            if (logger != null) {
               Logger.debug(logger, this.tag, decode(154, 163, 8688), null, null, 12);
            }
            break;
         }
         case CONNECTION_ACQUIRED: {
            // An empty argument list or a first argument that is not a Socket returns without
            // notifying listeners.
            if (empty || !(args[0] instanceof Socket)) {
               return;
            }

            Object first = args[0];
            if (first == null) {
               throw new TypeCastException(decode(102, 154, 377));
            }

            Socket socket = (Socket)first;
            ConnectionInfo info = context.get(ConnectionInfo.class);
            InetAddress address = socket.getInetAddress();
            // StringUtil.orEmpty is used for the same null-to-empty fallback that CONNECT_START
            // spells out by hand.
            String hostAddress = StringUtil.orEmpty(address != null ? address.getHostAddress() : null);
            if (info != null) {
               info.setAddress(hostAddress);
            }

            Logger logger = this.logger;
            if (logger != null) {
               Logger.debug(logger, this.tag, decode(85, 102, 2511) + hostAddress, null, null, 12);
            }
            break;
         }
         case CALL_END: {
            Logger logger = this.logger;
            if (logger != null) {
               Logger.debug(logger, this.tag, decode(68, 85, 6208), null, null, 12);
            }
            break;
         }
         // Every other event type goes straight to the listeners with no inspection.
         default:
            break;
      }

      for (Listener listener : this.listeners) {
         // Arrays.copyOf gives each listener its own array, so one listener replacing elements
         // does not change what the next one receives.
         listener.dispatch(type, context, Arrays.copyOf(args, args.length));
      }
   }

   public final void addListener(Listener listener) {
      Intrinsics.checkParameterIsNotNull(listener, decode(21, 31, 9027));
      // Duplicates are judged by equals through contains, so the same listener is stored only
      // once.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }

      Logger logger = this.logger;
      if (logger != null) {
         // The log line is written even when the listener was already present and not added again.
         Logger.debug(logger, this.tag, decode(31, 41, 4605) + listener + decode(41, 56, 1316), null, null, 12);
      }
   }

   @Override
   public final Response resolve(Observer.Request request) throws UnknownHostException {
      Intrinsics.checkParameterIsNotNull(request, decode(16, 21, 9391));
      // Hands the request straight on, with no change, to the next stage of the chain.
      return request.proceed(request.request());
   }

   public EventDispatcher(Logger logger) {
      this.logger = logger;
      this.tag = decode(0, 16, 2931);
      this.listeners = new ArrayList<>();
   }

   private EventDispatcher() {
      // Uses a null logger, so every logging branch in this class is skipped.
      this(null);
   }

   public final List<Observer> getListeners() {
      // A new list is built on each call, with this dispatcher always first, then observers in
      // registration order.
      List<Observer> observers = new ArrayList<>();
      observers.add(this);

      for (Listener listener : this.listeners) {
         if (listener instanceof Observer) {
            observers.add((Observer)listener);
         }
      }

      return observers;
   }
}
