/*
 * Defines a one-way-in Binder call that passes two ints and returns nothing, with both sides of
 * the call. asInterface gives the registered local object when one is found in this process, or
 * else wraps the binder in a proxy. The proxy marshals a token and both ints, sends
 * TRANSACTION_invoke and blocks until the reply arrives. It reads the reply only to learn whether
 * the remote side raised an exception. The stub's onTransact checks the token, reads the ints in
 * the order they were written, calls the subclass's invoke and acknowledges with writeNoException.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.IInterface;

public interface IRemoteVoidCall extends IInterface {
    /**
     * With no return value, a caller learns of failure only through RemoteException or an
     * exception rethrown from the reply.
     */
    void invoke(int p0, int p1) throws android.os.RemoteException;

    /**
     * Base class for a service that implements invoke; the constructor registers it for local
     * lookup.
     */
    public static abstract class RemoteVoidCallStub extends android.os.Binder implements com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall {
        /**
         * Proxy that turns invoke into a transaction on the wrapped remote binder.
         */
        private static final class RemoteVoidCallProxy implements com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall {
            @Override
            public void invoke(int p0, int p1) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                // The finally block returns both pooled Parcels whether transact succeeds or
                // throws.
                try {
                    // Written before the arguments because the receiver checks it first with
                    // enforceInterface.
                    data.writeInterfaceToken(decode(0, 63, 1620));
                    // Argument order p0, p1 must match the readInt order in onTransact.
                    data.writeInt(p0);
                    data.writeInt(p1);
                    // Flags 0 make this synchronous even though nothing is returned, so the caller
                    // waits for the remote invoke to finish.
                    remote.transact(com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall.RemoteVoidCallStub.TRANSACTION_invoke, data, reply, 0);
                    // The reply holds only the exception status. Reading it turns a remote-side
                    // exception into a local one instead of dropping it.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            private static short[] encodedStrings = {1591, 1595, 1593, 1658, 1575, 1575, 1658, 1589, 1594, 1584, 1574, 1595, 1597,
                    1584, 1658, 1575, 1595, 1591, 1597, 1589, 1592, 1590, 1589, 1575, 1585, 1658, 1584, 1595, 1571,
                    1594, 1592, 1595, 1589, 1584, 1585, 1574, 1658, 1584, 1585, 1572, 1585, 1594, 1584, 1658, 1540,
                    1574, 1595, 1591, 1585, 1575, 1575, 1557, 1597, 1584, 1592, 1559, 1589, 1592, 1592, 1590, 1589,
                    1591, 1599};

            // XOR-decodes the slice [start, end) of encodedStrings with the given key.
            private static String decode(int start, int end, int key) {
                // The result length is end minus start. Each element is XORed with key and cut to
                // a char; for example, decode(0, 63, 1620) gives a 63-char string. Bad bounds
                // throw instead of clamping.
                char[] ret = new char[end - start];
                for (int i = 0; i < (end - start); ++i) {
                    ret[i] = (char) (com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall.RemoteVoidCallStub.RemoteVoidCallProxy.encodedStrings[start + i] ^ key);
                }
                return new String(ret);
            }

            /**
             * Binder of the other side; fixed at construction and exposed by asBinder.
             */
            private android.os.IBinder remote;

            RemoteVoidCallProxy(android.os.IBinder remote) {
                this.remote = remote;
            }
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_invoke: {
                    // Throws SecurityException when the incoming token differs, before any
                    // argument is read.
                    data.enforceInterface(decode(189, 252, -13882));
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    // Runs the subclass's implementation on the binder thread that received the
                    // transaction.
                    this.invoke(_arg0, _arg1);
                    // Written after invoke returns, so the blocked proxy's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    // Replies to the framework's descriptor query with a string and skips invoke.
                    reply.writeString(decode(126, 189, -8387));
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Null in gives null out.
         */
        public static com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A hit means the stub lives in this process, so the cast object is used directly and
            // no marshalling happens.
            android.os.IInterface iin = obj.queryLocalInterface(decode(63, 126, 2563));
            if (((iin != null) && (iin instanceof com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall))) {
                return (com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall) iin;
            }
            // A new proxy for each call that misses the local lookup.
            return new com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall.RemoteVoidCallStub.RemoteVoidCallProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public RemoteVoidCallStub() {
            // attachInterface makes queryLocalInterface in this process return this object for
            // that descriptor.
            this.attachInterface(this, decode(0, 63, 651));
        }

        /**
         * Code 1 (FIRST_CALL_TRANSACTION + 0); it is shared by the proxy and onTransact.
         */
        static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        private static short[] encodedStrings = {744, 740, 742, 677, 760, 760, 677, 746, 741, 751, 761, 740, 738, 751, 677, 760, 740,
                744, 738, 746, 743, 745, 746, 760, 750, 677, 751, 740, 764, 741, 743, 740, 746, 751, 750, 761, 677, 751,
                750, 763, 750, 741, 751, 677, 731, 761, 740, 744, 750, 760, 760, 714, 738, 751, 743, 712, 746, 743, 743,
                745, 746, 744, 736, 2656, 2668, 2670, 2605, 2672, 2672, 2605, 2658, 2669, 2663, 2673, 2668, 2666, 2663,
                2605, 2672, 2668, 2656, 2666, 2658, 2671, 2657, 2658, 2672, 2662, 2605, 2663, 2668, 2676, 2669, 2671,
                2668, 2658, 2663, 2662, 2673, 2605, 2663, 2662, 2675, 2662, 2669, 2663, 2605, 2643, 2673, 2668, 2656,
                2662, 2672, 2672, 2626, 2666, 2663, 2671, 2624, 2658, 2671, 2671, 2657, 2658, 2656, 2664, -8354, -8366,
                -8368, -8429, -8370, -8370, -8429, -8356, -8365, -8359, -8369, -8366, -8364, -8359, -8429, -8370, -8366,
                -8354, -8364, -8356, -8367, -8353, -8356, -8370, -8360, -8429, -8359, -8366, -8374, -8365, -8367, -8366,
                -8356, -8359, -8360, -8369, -8429, -8359, -8360, -8371, -8360, -8365, -8359, -8429, -8339, -8369, -8366,
                -8354, -8360, -8370, -8370, -8324, -8364, -8359, -8367, -8322, -8356, -8367, -8367, -8353, -8356, -8354,
                -8362, -13915, -13911, -13909, -13848, -13899, -13899, -13848, -13913, -13912, -13918, -13900, -13911,
                -13905, -13918, -13848, -13899, -13911, -13915, -13905, -13913, -13910, -13916, -13913, -13899, -13917,
                -13848, -13918, -13911, -13903, -13912, -13910, -13911, -13913, -13918, -13917, -13900, -13848, -13918,
                -13917, -13898, -13917, -13912, -13918, -13848, -13930, -13900, -13911, -13915, -13917, -13899, -13899,
                -13945, -13905, -13918, -13910, -13947, -13913, -13910, -13910, -13916, -13913, -13915, -13907};

        // XOR-decodes the slice [start, end) of encodedStrings with the given key.
        private static String decode(int start, int end, int key) {
            // Used at several call sites with different slices and keys, for example (63, 126) and
            // (126, 189), each 63 chars long.
            char[] ret = new char[end - start];
            for (int i = 0; i < (end - start); ++i) {
                ret[i] = (char) (com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall.RemoteVoidCallStub.encodedStrings[start + i] ^ key);
            }
            return new String(ret);
        }
    }
}
