/*
 * Defines a Binder call that takes two ints and returns a long, with both sides of the call. A
 * caller turns an IBinder into the interface with asInterface. That gives back the registered
 * local object when queryLocalInterface finds one, or else a proxy around the binder. The proxy
 * writes an interface token and the two ints into a Parcel, sends transaction TRANSACTION_query
 * synchronously, and reads back either an exception or the long. On the serving side, onTransact
 * checks the token, reads the ints in the same order, calls the subclass's query and writes the
 * result. Concrete services extend the stub and implement query.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.IInterface;

public interface IRemoteLongQuery extends IInterface {
    /**
     * Through a proxy this crosses processes, so it can throw RemoteException when the binder's
     * process has gone.
     */
    long query(int p0, int p1) throws android.os.RemoteException;

    /**
     * Server-side base: the constructor registers this object under a descriptor, and onTransact
     * turns incoming transactions into query calls.
     */
    public static abstract class RemoteLongQueryStub extends android.os.Binder implements com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery {
        /**
         * Client-side implementation returned by asInterface when the binder is not local; its
         * only state is the remote binder.
         */
        private static final class RemoteLongQueryProxy implements com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery {
            @Override public long query(int p0, int p1) throws android.os.RemoteException {
                // Both Parcels come from the shared pool and are returned in the finally block,
                // even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                long result;
                try {
                    // The token goes first because the receiving onTransact calls enforceInterface
                    // on it before reading any argument.
                    data.writeInterfaceToken(decode(0, 73, 969));
                    // p0 then p1: this order must match the two readInt calls in onTransact, or
                    // the arguments arrive swapped.
                    data.writeInt(p0);
                    data.writeInt(p1);
                    // Flags 0 make this a blocking call: it returns only after the remote
                    // onTransact has filled the reply.
                    remote.transact(com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery.RemoteLongQueryStub.TRANSACTION_query, data, reply, 0);
                    // Rethrows any exception the remote side recorded. It must come before
                    // readLong, because the reply starts with the exception status that
                    // writeNoException or an error writes.
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    // The long is already copied into result, so the reply can be recycled before
                    // returning.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override public android.os.IBinder asBinder() {
                return remote;
            }

            private static short[] encodedStrings = {938, 934, 932, 999, 954, 954, 999, 936, 935, 941, 955, 934, 928, 941, 999, 954,
                    934, 938, 928, 936, 933, 939, 936, 954, 940, 999, 941, 934, 958, 935, 933, 934, 936, 941, 940, 955,
                    999, 941, 940, 953, 940, 935, 941, 999, 896, 923, 940, 957, 955, 944, 909, 940, 933, 936, 944, 925,
                    928, 932, 940, 904, 928, 941, 933, 906, 936, 933, 938, 956, 933, 936, 957, 934, 955};

            // XOR-decodes the slice [start, end) of encodedStrings with the given key.
            private static String decode(int start, int end, int key) {
                 // There are no bounds checks: end below start gives NegativeArraySizeException,
                 // and a slice past the array gives ArrayIndexOutOfBoundsException. Each char is
                 // the array element XOR key, cut to 16 bits; for example, decode(0, 73, 969)
                 // yields a 73-char string.
                 char[] ret = new char[end - start];
                for (int i = 0; i < (end - start); ++i) {
                    ret[i] = (char)(com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery.RemoteLongQueryStub.RemoteLongQueryProxy.encodedStrings[start + i] ^ key);
                }
                return new String(ret);
            }

            /**
             * Set once by the constructor and returned unchanged by asBinder.
             */
            private android.os.IBinder remote;

            RemoteLongQueryProxy(android.os.IBinder remote) {
                this.remote = remote;
            }
        }

        /**
         * Runs in the serving process for each incoming transaction; returning true tells Binder
         * the code was handled.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_query: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from this string, so query is never reached with a mismatched caller.
                    data.enforceInterface(decode(219, 292, -12077));
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _result = this.query(_arg0, _arg1);
                    // The no-exception marker is written before the long so that the proxy's
                    // readException then readLong read in the same order.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                // Answers a descriptor query from the framework by writing a string, without
                // calling query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(decode(146, 219, -10016));
                    return true;
                }
                default: {
                    // Codes other than the two above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * A null binder gives null, so callers must check the result.
         */
        public static com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface only finds an object registered in this process through
            // attachInterface with an equal descriptor. In that case the call is direct, with no
            // Parcel.
            android.os.IInterface iin = obj.queryLocalInterface(decode(73, 146, 4381));
            if (((iin != null) && (iin instanceof com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery))) {
                return (com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery) iin;
            }
            // Otherwise each call builds a new proxy; nothing is cached.
            return new com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery.RemoteLongQueryStub.RemoteLongQueryProxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        public RemoteLongQueryStub() {
            // Registers this object so that asInterface in the same process returns it directly
            // instead of a proxy.
            this.attachInterface(this, decode(0, 73, 10198));
        }

        /**
         * Equals FIRST_CALL_TRANSACTION (1); the proxy sends this code and onTransact switches on
         * it, so both must stay the same.
         */
        static final int TRANSACTION_query = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        private static short[] encodedStrings = {10165, 10169, 10171, 10232, 10149, 10149, 10232, 10167, 10168, 10162, 10148, 10169,
                10175, 10162, 10232, 10149, 10169, 10165, 10175, 10167, 10170, 10164, 10167, 10149, 10163, 10232, 10162,
                10169, 10145, 10168, 10170, 10169, 10167, 10162, 10163, 10148, 10232, 10162, 10163, 10150, 10163, 10168,
                10162, 10232, 10143, 10116, 10163, 10146, 10148, 10159, 10130, 10163, 10170, 10167, 10159, 10114, 10175,
                10171, 10163, 10135, 10175, 10162, 10170, 10133, 10167, 10170, 10165, 10147, 10170, 10167, 10146, 10169,
                10148, 4478, 4466, 4464, 4403, 4462, 4462, 4403, 4476, 4467, 4473, 4463, 4466, 4468, 4473, 4403, 4462,
                4466, 4478, 4468, 4476, 4465, 4479, 4476, 4462, 4472, 4403, 4473, 4466, 4458, 4467, 4465, 4466, 4476,
                4473, 4472, 4463, 4403, 4473, 4472, 4461, 4472, 4467, 4473, 4403, 4436, 4431, 4472, 4457, 4463, 4452,
                4441, 4472, 4465, 4476, 4452, 4425, 4468, 4464, 4472, 4444, 4468, 4473, 4465, 4446, 4476, 4465, 4478,
                4456, 4465, 4476, 4457, 4466, 4463, -10109, -10097, -10099, -10034, -10093, -10093, -10034, -10111,
                -10098, -10108, -10094, -10097, -10103, -10108, -10034, -10093, -10097, -10109, -10103, -10111, -10100,
                -10110, -10111, -10093, -10107, -10034, -10108, -10097, -10089, -10098, -10100, -10097, -10111, -10108,
                -10107, -10094, -10034, -10108, -10107, -10096, -10107, -10098, -10108, -10034, -10071, -10062, -10107,
                -10092, -10094, -10087, -10076, -10107, -10100, -10111, -10087, -10060, -10103, -10099, -10107, -10079,
                -10103, -10108, -10100, -10077, -10111, -10100, -10109, -10091, -10100, -10111, -10092, -10097, -10094,
                -12112, -12100, -12098, -12035, -12128, -12128, -12035, -12110, -12099, -12105, -12127, -12100, -12102,
                -12105, -12035, -12128, -12100, -12112, -12102, -12110, -12097, -12111, -12110, -12128, -12106, -12035,
                -12105, -12100, -12124, -12099, -12097, -12100, -12110, -12105, -12106, -12127, -12035, -12105, -12106,
                -12125, -12106, -12099, -12105, -12035, -12134, -12159, -12106, -12121, -12127, -12118, -12137, -12106,
                -12097, -12110, -12118, -12153, -12102, -12098, -12106, -12142, -12102, -12105, -12097, -12144, -12110,
                -12097, -12112, -12122, -12097, -12110, -12121, -12100, -12127};

        // XOR-decodes the slice [start, end) of encodedStrings with the given key.
        private static String decode(int start, int end, int key) {
             // Different call sites pass different slices and keys, for example (219, 292) for 73
             // chars. Start and end must lie within encodedStrings, with start no greater than
             // end.
             char[] ret = new char[end - start];
            for (int i = 0; i < (end - start); ++i) {
                ret[i] = (char)(encodedStrings[start + i] ^ key);
            }
            return new String(ret);
        }

    }
}
