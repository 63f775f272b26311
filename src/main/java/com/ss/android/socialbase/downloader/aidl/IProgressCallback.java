/*
 * Sends a download progress report from one process to another and returns the receiver's boolean
 * answer. The report is two long counts and an optional ICompletionCallback.
 * Proxy.onDownloadUpdate packs a token, the longs and the callback binder into a parcel and makes
 * a blocking transaction. Stub.onTransact verifies the token, unpacks the values in the same
 * order, turns the binder back into an ICompletionCallback and passes everything to the subclass's
 * onDownloadUpdate. asInterface decides which side a caller gets: the object itself in the same
 * process, otherwise a Proxy.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, onDownloadUpdate. Stub receives it and Proxy sends it. Both
 * sides must agree on transaction code 1 and on the argument order: two longs, then a binder.
 */
public interface IProgressCallback extends IInterface {

    /**
     * The two counts cross unchanged as 64-bit values. Nothing here checks their range or how they
     * relate to each other, so that is left to the implementation.
     */
    boolean onDownloadUpdate(long srcBytesWritten, long bytesWritten, ICompletionCallback completionCallback) throws RemoteException;

    /**
     * Abstract receiving side: a subclass implements onDownloadUpdate, which onTransact calls once
     * per incoming code-1 transaction.
     */
    abstract class Stub extends Binder implements IProgressCallback {

        /**
         * Descriptor strings are stored back to back. The constructor, asInterface and onTransact
         * each decode their own slice with their own key, so those offsets and keys depend on this
         * exact array.
         */
        private static short[] encodedStrings = new short[]{6754, 6766, 6764, 6703, 6770, 6770, 6703, 6752, 6767, 6757, 6771, 6766, 6760, 6757,
                6703, 6770, 6766, 6754, 6760, 6752, 6765, 6755, 6752, 6770, 6756, 6703, 6757, 6766, 6774, 6767, 6765,
                6766, 6752, 6757, 6756, 6771, 6703, 6757, 6756, 6769, 6756, 6767, 6757, 6703, 6728, 6725, 6766, 6774,
                6767, 6765, 6766, 6752, 6757, 6725, 6760, 6770, 6762, 6738, 6769, 6752, 6754, 6756, 6720, 6760, 6757,
                6765, 6729, 6752, 6767, 6757, 6765, 6756, 6771, 3514, 3510, 3508, 3575, 3498, 3498, 3575, 3512, 3511,
                3517, 3499, 3510, 3504, 3517, 3575, 3498, 3510, 3514, 3504, 3512, 3509, 3515, 3512, 3498, 3516, 3575,
                3517, 3510, 3502, 3511, 3509, 3510, 3512, 3517, 3516, 3499, 3575, 3517, 3516, 3497, 3516, 3511, 3517,
                3575, 3472, 3485, 3510, 3502, 3511, 3509, 3510, 3512, 3517, 3485, 3504, 3498, 3506, 3466, 3497, 3512,
                3514, 3516, 3480, 3504, 3517, 3509, 3473, 3512, 3511, 3517, 3509, 3516, 3499, -11717, -11721, -11723,
                -11658, -11733, -11733, -11658, -11719, -11722, -11716, -11734, -11721, -11727, -11716, -11658, -11733,
                -11721, -11717, -11727, -11719, -11724, -11718, -11719, -11733, -11715, -11658, -11716, -11721, -11729,
                -11722, -11724, -11721, -11719, -11716, -11715, -11734, -11658, -11716, -11715, -11736, -11715, -11722,
                -11716, -11658, -11759, -11748, -11721, -11729, -11722, -11724, -11721, -11719, -11716, -11748, -11727,
                -11733, -11725, -11765, -11736, -11719, -11717, -11715, -11751, -11727, -11716, -11724, -11760, -11719,
                -11722, -11716, -11724, -11715, -11734, -7002, -6998, -7000, -6933, -6986, -6986, -6933, -7004, -6997,
                -7007, -6985, -6998, -6996, -7007, -6933, -6986, -6998, -7002, -6996, -7004, -6999, -7001, -7004, -6986,
                -7008, -6933, -7007, -6998, -6990, -6997, -6999, -6998, -7004, -7007, -7008, -6985, -6933, -7007, -7008,
                -6987, -7008, -6997, -7007, -6933, -7028, -7039, -6998, -6990, -6997, -6999, -6998, -7004, -7007, -7039,
                -6996, -6986, -6994, -7018, -6987, -7004, -7002, -7008, -7036, -6996, -7007, -6999, -7027, -7004, -6997,
                -7007, -6999, -7008, -6985, -7784, -7788, -7786, -7723, -7800, -7800, -7723, -7782, -7787, -7777, -7799,
                -7788, -7790, -7777, -7723, -7800, -7788, -7784, -7790, -7782, -7785, -7783, -7782, -7800, -7778, -7723,
                -7777, -7788, -7796, -7787, -7785, -7788, -7782, -7777, -7778, -7799, -7723, -7777, -7778, -7797, -7778,
                -7787, -7777, -7723, -7758, -7745, -7788, -7796, -7787, -7785, -7788, -7782, -7777, -7745, -7790, -7800,
                -7792, -7768, -7797, -7782, -7784, -7778, -7750, -7790, -7777, -7785, -7752, -7782, -7785, -7785, -7783,
                -7782, -7784, -7792};

        // XOR-decodes the characters in [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            // Length is end - start, so decode(73, 146, 3545) in asInterface gives 73 characters
            // taken from elements 73 to 145. An end below start makes the array size negative and
            // throws.
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                // Each short is widened to int, XORed with the key, then narrowed to char, keeping
                // only the low 16 bits.
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        public Stub() {
            // Binds this object to the decoded descriptor, so that queryLocalInterface with the
            // same string, in the same process, returns it.
            attachInterface(this, decode(0, 73, 6657));
        }

        /**
         * A null binder gives null. A same-process object that implements IProgressCallback is
         * returned as is. Anything else is wrapped in Proxy, whose calls can throw
         * RemoteException.
         */
        public static IProgressCallback asInterface(IBinder IBinder) {
            if (IBinder == null) {
                return null;
            }
            // Must decode to the same descriptor the constructor attached. Otherwise a local Stub
            // would be missed and wrapped in a Proxy.
            IInterface localInterface = IBinder.queryLocalInterface(decode(73, 146, 3545));
            if (localInterface == null || !(localInterface instanceof IProgressCallback)) {
                return new Proxy(IBinder);
            }
            return (IProgressCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ICompletionCallback completionCallback;
            switch (code) {
                case 1:
                    // Throws SecurityException unless the caller's interface token equals this
                    // decoded string. It must therefore match what Proxy writes.
                    data.enforceInterface(decode(219, 292, -6971));
                    // Reads must follow Proxy's write order: srcBytesWritten, then bytesWritten,
                    // then the binder.
                    long srcBytesWritten = data.readLong();
                    long bytesWritten = data.readLong();
                    IBinder callbackBinder = data.readStrongBinder();
                    // A null completionCallback on the sending side arrives as a null binder.
                    // onDownloadUpdate must therefore accept null.
                    if (callbackBinder != null) {
                        IInterface localInterface = callbackBinder.queryLocalInterface(decode(292, 366, -7685));
                        if (localInterface == null || !(localInterface instanceof ICompletionCallback)) {
                            // The binder lives in another process or is not recognised locally.
                            // Calls on completionCallback then go through a proxy and can throw
                            // RemoteException.
                            completionCallback = new ICompletionCallback.Stub.Proxy(callbackBinder);
                        } else {
                            completionCallback = (ICompletionCallback) localInterface;
                        }
                    } else {
                        completionCallback = null;
                    }
                    // Calls the subclass implementation with the values just read. Its boolean
                    // becomes the reply.
                    boolean result = onDownloadUpdate(srcBytesWritten, bytesWritten, completionCallback);
                    // The exception marker must come before the boolean, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // Equals IBinder.INTERFACE_TRANSACTION, the standard descriptor request. Only the
                // descriptor string is written back.
                case 1598968902:
                    reply.writeString(decode(146, 219, -11688));
                    return true;
                default:
                    // Unrecognised codes go to Binder's default onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side that wraps a remote binder. Each call builds fresh parcels and blocks until
         * the reply is back.
         */
        private static final class Proxy implements IProgressCallback {
            /**
             * Only one slice is used here, decoded with its own key. It must yield the token the
             * Stub enforces for code 1.
             */
            private static short[] encodedStrings = new short[]{601, 597, 599, 532, 585, 585, 532, 603, 596, 606, 584, 597, 595, 606, 532, 585, 597, 601, 595, 603, 598, 600, 603, 585, 607, 532, 606, 597, 589, 596, 598, 597, 603, 606, 607, 584, 532, 606, 607, 586, 607, 596, 606, 532, 627, 638, 597, 589, 596, 598, 597, 603, 606, 638, 595, 585, 593, 617, 586, 603, 601, 607, 635, 595, 606, 598, 626, 603, 596, 606, 598, 607, 584};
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
            public final boolean onDownloadUpdate(long srcBytesWritten, long bytesWritten, ICompletionCallback completionCallback) throws RemoteException {
                // Parcels are taken from the pool and always recycled in finally, even if transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 73, 570));
                    // srcBytesWritten goes first and bytesWritten second. Swapping these lines
                    // would silently exchange the two values on the receiving side.
                    data.writeLong(srcBytesWritten);
                    data.writeLong(bytesWritten);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(completionCallback != null ? completionCallback.asBinder() : null);
                    // Flags 0 request a synchronous call, so this thread waits for the Stub's
                    // reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side recorded. Otherwise the int after the
                    // marker is read as the result, with any nonzero value meaning true.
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
