/*
 * Lets one process hand an IUrlListCallback to another through Binder and learn whether it was
 * accepted. Proxy.register writes an interface token and the callback's binder, sends transaction
 * code 1 and blocks until a reply holding an exception marker and an int comes back.
 * Stub.onTransact checks the token, rebuilds the callback as a local object or a proxy, calls the
 * subclass's register and writes the marker and the result. Token, code and argument order must
 * match on both sides, or the receiving side rejects or misreads the call.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IListenerRegistry extends IInterface {

    /**
     * The implementation may receive null, since a null callback on the sending side arrives as a
     * null binder. Across processes the boolean is carried as an int.
     */
    boolean register(IUrlListCallback urlListCallback) throws RemoteException;

    /**
     * Abstract: a subclass supplies register. Being a Binder, an instance can be passed to another
     * process, where asInterface wraps it in Proxy.
     */
    abstract class Stub extends Binder implements IListenerRegistry {

        /**
         * Several descriptor strings are stored back to back. Each caller of decode picks a slice
         * and a key, so those offsets and keys stay valid only while this array is unchanged.
         */
        private static short[] encodedStrings = new short[]{199, 203, 201, 138, 215, 215, 138, 197, 202, 192, 214, 203, 205, 192, 138, 215, 203,
                199, 205, 197, 200, 198, 197, 215, 193, 138, 192, 203, 211, 202, 200, 203, 197, 192, 193, 214, 138, 192,
                193, 212, 193, 202, 192, 138, 237, 224, 203, 211, 202, 200, 203, 197, 192, 226, 203, 214, 198, 205, 192,
                192, 193, 202, 229, 205, 192, 200, 236, 197, 202, 192, 200, 193, 214, 9336, 9332, 9334, 9269, 9320,
                9320, 9269, 9338, 9333, 9343, 9321, 9332, 9330, 9343, 9269, 9320, 9332, 9336, 9330, 9338, 9335, 9337,
                9338, 9320, 9342, 9269, 9343, 9332, 9324, 9333, 9335, 9332, 9338, 9343, 9342, 9321, 9269, 9343, 9342,
                9323, 9342, 9333, 9343, 9269, 9298, 9311, 9332, 9324, 9333, 9335, 9332, 9338, 9343, 9309, 9332, 9321,
                9337, 9330, 9343, 9343, 9342, 9333, 9306, 9330, 9343, 9335, 9299, 9338, 9333, 9343, 9335, 9342, 9321,
                -7893, -7897, -7899, -7834, -7877, -7877, -7834, -7895, -7898, -7892, -7878, -7897, -7903, -7892, -7834,
                -7877, -7897, -7893, -7903, -7895, -7900, -7894, -7895, -7877, -7891, -7834, -7892, -7897, -7873, -7898,
                -7900, -7897, -7895, -7892, -7891, -7878, -7834, -7892, -7891, -7880, -7891, -7898, -7892, -7834, -7935,
                -7924, -7897, -7873, -7898, -7900, -7897, -7895, -7892, -7922, -7897, -7878, -7894, -7903, -7892, -7892,
                -7891, -7898, -7927, -7903, -7892, -7900, -7936, -7895, -7898, -7892, -7900, -7891, -7878, -9318, -9322,
                -9324, -9257, -9334, -9334, -9257, -9320, -9321, -9315, -9333, -9322, -9328, -9315, -9257, -9334, -9322,
                -9318, -9328, -9320, -9323, -9317, -9320, -9334, -9316, -9257, -9315, -9322, -9330, -9321, -9323, -9322,
                -9320, -9315, -9316, -9333, -9257, -9315, -9316, -9335, -9316, -9321, -9315, -9257, -9296, -9283, -9322,
                -9330, -9321, -9323, -9322, -9320, -9315, -9281, -9322, -9333, -9317, -9328, -9315, -9315, -9316, -9321,
                -9288, -9328, -9315, -9323, -9295, -9320, -9321, -9315, -9323, -9316, -9333, -16039, -16043, -16041,
                -16108, -16055, -16055, -16108, -16037, -16044, -16034, -16056, -16043, -16045, -16034, -16108, -16055,
                -16043, -16039, -16045, -16037, -16042, -16040, -16037, -16055, -16033, -16108, -16034, -16043, -16051,
                -16044, -16042, -16043, -16037, -16034, -16033, -16056, -16108, -16034, -16033, -16054, -16033, -16044,
                -16034, -16108, -16013, -16002, -16043, -16051, -16044, -16042, -16043, -16037, -16034, -16004, -16043,
                -16056, -16040, -16045, -16034, -16034, -16033, -16044, -16005, -16045, -16034, -16042, -16007, -16037,
                -16042, -16042, -16040, -16037, -16039, -16047};

        // XOR-decodes the characters in [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            // The result has end - start characters, so decode(0, 73, 164) builds a 73-character
            // string from elements 0 to 72. start must not exceed end, and end must not exceed the
            // array length, or array creation or indexing throws.
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                // The short is widened to int, XORed with the key and cast to char, which keeps
                // the low 16 bits. Negative elements and keys therefore still yield ordinary char
                // values.
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        public Stub() {
            // Registers this object under the decoded descriptor, so that queryLocalInterface in
            // the same process returns this Stub instead of going through a proxy.
            attachInterface(this, decode(0, 73, 164));
        }

        /**
         * A null binder gives null. A same-process object implementing IListenerRegistry is
         * returned as is. Anything else becomes a Proxy, whose calls can throw RemoteException.
         */
        public static IListenerRegistry asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor queried here comes from a different slice and key than the one in the
            // constructor. Both must decode to the same string for a local Stub to be found.
            IInterface localInterface = iBinder.queryLocalInterface(decode(73, 146, 9243));
            if (localInterface == null || !(localInterface instanceof IListenerRegistry)) {
                return new Proxy(iBinder);
            }
            return (IListenerRegistry) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IUrlListCallback urlListCallback;
            switch (code) {
                case 1:
                    // Throws SecurityException unless the incoming token equals this decoded
                    // string, which must match what Proxy.register writes.
                    data.enforceInterface(decode(219, 292, -9223));
                    IBinder callbackBinder = data.readStrongBinder();
                    if (callbackBinder == null) {
                        urlListCallback = null;
                    } else {
                        // A same-process callback is used directly. Any other gets an
                        // IUrlListCallback.Stub.Proxy, so calls on it can throw RemoteException.
                        IInterface localInterface = callbackBinder.queryLocalInterface(decode(292, 366, -16070));
                        if (localInterface == null || !(localInterface instanceof IUrlListCallback)) {
                            urlListCallback = new IUrlListCallback.Stub.Proxy(callbackBinder);
                        } else {
                            urlListCallback = (IUrlListCallback) localInterface;
                        }
                    }
                    boolean registered = register(urlListCallback);
                    // The exception marker is written before the result, matching the
                    // readException-then-readInt order in Proxy.register.
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                // Equals IBinder.INTERFACE_TRANSACTION, the standard request for the descriptor.
                // The reply carries the descriptor as a string.
                case 1598968902:
                    reply.writeString(decode(146, 219, -7864));
                    return true;
                default:
                    // Any other code is left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Forwards register over the stored binder. The same-process path never reaches it,
         * because asInterface returns the local object in that case.
         */
        private static final class Proxy implements IListenerRegistry {
            private static short[] encodedStrings = new short[]{3056, 3068, 3070, 3005, 3040, 3040, 3005, 3058, 3069, 3063, 3041, 3068, 3066, 3063, 3005, 3040, 3068, 3056, 3066, 3058, 3071, 3057, 3058, 3040, 3062, 3005, 3063, 3068, 3044, 3069, 3071, 3068, 3058, 3063, 3062, 3041, 3005, 3063, 3062, 3043, 3062, 3069, 3063, 3005, 3034, 3031, 3068, 3044, 3069, 3071, 3068, 3058, 3063, 3029, 3068, 3041, 3057, 3066, 3063, 3063, 3062, 3069, 3026, 3066, 3063, 3071, 3035, 3058, 3069, 3063, 3071, 3062, 3041};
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
            public final boolean register(IUrlListCallback urlListCallback) throws RemoteException {
                // Both parcels come from Android's pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 73, 2963));
                    data.writeStrongBinder(urlListCallback != null ? urlListCallback.asBinder() : null);
                    // Flags 0 make the call synchronous: the thread waits until the Stub's
                    // onTransact has written the reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply. When none was
                    // written, reading continues with the result int.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
