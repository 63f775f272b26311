/*
 * Lets a remote party push a list of strings to a callback and ask whether that callback is ready.
 * Proxy turns each call into a synchronous transaction: code 1 carries the list and expects only
 * an exception marker back, and code 2 carries nothing and expects a marker and an int.
 * Stub.onTransact verifies a separate token for each code, reads the arguments, calls the subclass
 * and writes the reply. Tokens, codes and parcel order must match between Proxy and Stub.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback with two calls: code 1 delivers a string list and code 2 asks isReady. Stub
 * receives the calls and Proxy sends them.
 */
public interface IUrlListCallback extends IInterface {

    /**
     * Receives the strings in the order Proxy wrote them. The remote caller returns only after the
     * implementation has finished, because Proxy waits for the reply.
     */
    void onUrlsReceived(List<String> list) throws RemoteException;

    /**
     * Takes no arguments. A remote caller sees false unless the reply int is nonzero.
     */
    boolean isReady() throws RemoteException;

    /**
     * This Stub has no asInterface. IListenerRegistry.Stub constructs IUrlListCallback.Stub.Proxy
     * directly, so Proxy must stay visible within the package.
     */
    abstract class Stub extends Binder implements IUrlListCallback {

        /**
         * Holds four descriptor slices of 74 characters each, back to back. 0–74 is for the
         * constructor, 74–148 and 148–222 are for codes 2 and 1, and 222–296 is for the descriptor
         * query.
         */
        private static short[] encodedStrings = new short[]{5894, 5898, 5896, 5963, 5910, 5910, 5963, 5892, 5899, 5889, 5911, 5898, 5900, 5889,
                5963, 5910, 5898, 5894, 5900, 5892, 5897, 5895, 5892, 5910, 5888, 5963, 5889, 5898, 5906, 5899, 5897,
                5898, 5892, 5889, 5888, 5911, 5963, 5889, 5888, 5909, 5888, 5899, 5889, 5963, 5932, 5921, 5898, 5906,
                5899, 5897, 5898, 5892, 5889, 5923, 5898, 5911, 5895, 5900, 5889, 5889, 5888, 5899, 5924, 5900, 5889,
                5897, 5926, 5892, 5897, 5897, 5895, 5892, 5894, 5902, -10716, -10712, -10710, -10647, -10700, -10700,
                -10647, -10714, -10711, -10717, -10699, -10712, -10706, -10717, -10647, -10700, -10712, -10716, -10706,
                -10714, -10709, -10715, -10714, -10700, -10718, -10647, -10717, -10712, -10704, -10711, -10709, -10712,
                -10714, -10717, -10718, -10699, -10647, -10717, -10718, -10697, -10718, -10711, -10717, -10647, -10738,
                -10749, -10712, -10704, -10711, -10709, -10712, -10714, -10717, -10751, -10712, -10699, -10715, -10706,
                -10717, -10717, -10718, -10711, -10746, -10706, -10717, -10709, -10748, -10714, -10709, -10709, -10715,
                -10714, -10716, -10708, -9911, -9915, -9913, -9980, -9895, -9895, -9980, -9909, -9916, -9906, -9896,
                -9915, -9917, -9906, -9980, -9895, -9915, -9911, -9917, -9909, -9914, -9912, -9909, -9895, -9905, -9980,
                -9906, -9915, -9891, -9916, -9914, -9915, -9909, -9906, -9905, -9896, -9980, -9906, -9905, -9894, -9905,
                -9916, -9906, -9980, -9885, -9874, -9915, -9891, -9916, -9914, -9915, -9909, -9906, -9876, -9915, -9896,
                -9912, -9917, -9906, -9906, -9905, -9916, -9877, -9917, -9906, -9914, -9879, -9909, -9914, -9914, -9912,
                -9909, -9911, -9919, -10650, -10646, -10648, -10709, -10634, -10634, -10709, -10652, -10645, -10655,
                -10633, -10646, -10644, -10655, -10709, -10634, -10646, -10650, -10644, -10652, -10647, -10649, -10652,
                -10634, -10656, -10709, -10655, -10646, -10638, -10645, -10647, -10646, -10652, -10655, -10656, -10633,
                -10709, -10655, -10656, -10635, -10656, -10645, -10655, -10709, -10676, -10687, -10646, -10638, -10645,
                -10647, -10646, -10652, -10655, -10685, -10646, -10633, -10649, -10644, -10655, -10655, -10656, -10645,
                -10684, -10644, -10655, -10647, -10682, -10652, -10647, -10647, -10649, -10652, -10650, -10642};

        // XOR-decodes the characters in [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            // The result has end - start characters, which is 74 for every call in this file. end
            // must not exceed the array length, or indexing throws.
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        public Stub() {
            // Attaches this object under the decoded descriptor, so a same-process
            // queryLocalInterface with that string returns it.
            attachInterface(this, decode(0, 74, 5989));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Code 1 checks a different slice and key than code 2. Each must decode to the
                    // token Proxy writes for that code, or enforceInterface throws
                    // SecurityException.
                    data.enforceInterface(decode(148, 222, -9942));
                    // createStringArrayList reads the list Proxy wrote with writeStringList and
                    // hands a new ArrayList to the implementation.
                    onUrlsReceived(data.createStringArrayList());
                    // onUrlsReceived is void, so the reply carries only the exception marker.
                    // Proxy reads nothing after readException.
                    reply.writeNoException();
                    return true;
                // isReady sends no arguments, so only the token is checked before the call.
                case 2:
                    data.enforceInterface(decode(74, 148, -10681));
                    boolean isReady = isReady();
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false. Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(isReady ? 1 : 0);
                    return true;
                case 1598968902:
                    // Equals IBinder.INTERFACE_TRANSACTION and answers the standard descriptor
                    // request with the decoded string.
                    reply.writeString(decode(222, 296, -10747));
                    return true;
                default:
                    // Other codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method obtains two parcels, sends one synchronous transaction over the stored
         * binder and recycles both parcels in finally.
         */
        static final class Proxy implements IUrlListCallback {
            /**
             * Holds two 74-character slices, each decoded with its own key: 0–74 is written for
             * code 1 and 74–148 for code 2.
             */
            private static short[] encodedStrings = new short[]{6766, 6754, 6752, 6691, 6782, 6782, 6691, 6764, 6755, 6761, 6783, 6754, 6756, 6761, 6691, 6782, 6754, 6766, 6756, 6764, 6753, 6767, 6764, 6782, 6760, 6691, 6761, 6754, 6778, 6755, 6753, 6754, 6764, 6761, 6760, 6783, 6691, 6761, 6760, 6781, 6760, 6755, 6761, 6691, 6724, 6729, 6754, 6778, 6755, 6753, 6754, 6764, 6761, 6731, 6754, 6783, 6767, 6756, 6761, 6761, 6760, 6755, 6732, 6756, 6761, 6753, 6734, 6764, 6753, 6753, 6767, 6764, 6766, 6758, 2585, 2581, 2583, 2644, 2569, 2569, 2644, 2587, 2580, 2590, 2568, 2581, 2579, 2590, 2644, 2569, 2581, 2585, 2579, 2587, 2582, 2584, 2587, 2569, 2591, 2644, 2590, 2581, 2573, 2580, 2582, 2581, 2587, 2590, 2591, 2568, 2644, 2590, 2591, 2570, 2591, 2580, 2590, 2644, 2611, 2622, 2581, 2573, 2580, 2582, 2581, 2587, 2590, 2620, 2581, 2568, 2584, 2579, 2590, 2590, 2591, 2580, 2619, 2579, 2590, 2582, 2617, 2587, 2582, 2582, 2584, 2587, 2585, 2577};
            private IBinder binder;

            private static String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void onUrlsReceived(List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must decode to the token Stub enforces for code 1.
                    data.writeInterfaceToken(decode(0, 74, 6669));
                    data.writeStringList(list);
                    // Flags 0 make this call blocking even though no value comes back: the caller
                    // waits until onUrlsReceived on the other side has returned.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side recorded while handling the list.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                // Stays false unless the reply holds a nonzero int.
                boolean ready = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must decode to the token Stub enforces for code 2. Its slice and key differ
                    // from those of the code-1 token.
                    data.writeInterfaceToken(decode(74, 148, 2682));
                    // Transaction code 2 selects the isReady branch of Stub.onTransact.
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, which matches Stub's 1-or-0 encoding.
                    if (reply.readInt() != 0) {
                        ready = true;
                    }
                    return ready;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
