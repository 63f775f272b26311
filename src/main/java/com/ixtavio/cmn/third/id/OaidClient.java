/*
 * Fetches one string from a bound remote service through a blocking, single-use handshake.
 * queryOaidFromService refuses to run on the main looper, checks that a package is installed,
 * binds with an explicit package and waits on OaidServiceConnection. That connection's one-slot
 * queue hands the binder from onServiceConnected to the waiting thread. RemoteOaidProxy then makes
 * one synchronous transaction and reads a string from the reply. After a successful bind, every
 * path unbinds exactly once, including early returns and exceptions.
 */
package com.ixtavio.cmn.third.id;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binds to a remote service, blocks the calling thread until the binder arrives or 10 s pass,
 * reads one string over it, then unbinds.
 */
public final class OaidClient {

    public static String queryOaidFromService(Context context)
            throws PackageManager.NameNotFoundException, RemoteException, InterruptedException {
        // Returns "" on the main thread: takeBinder may wait 10 seconds, and connection callbacks
        // are delivered on the main thread by default, so waiting there would always time out.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LoganLogger.warn(decrypt(0, 15, 5253),
                    decrypt(15, 80, 5206));
            return "";
        } else {
            PackageManager packageManager = context.getPackageManager();
            // The result is unused; the call is made for its NameNotFoundException, which ends the
            // method before any bind when the package is absent.
            packageManager.getPackageInfo(decrypt(80, 99, 1359), 0);
            OaidClient.OaidServiceConnection serviceConnection = new OaidClient.OaidServiceConnection();
            Intent proxyIntent = new Intent(decrypt(99, 150, 8674));
            proxyIntent.setPackage(decrypt(150, 172, 4551));
            // Flag 1 is Context.BIND_AUTO_CREATE; a false return means the bind was refused, and
            // this path makes no unbind call.
            if (context.bindService(proxyIntent, serviceConnection, 1)) {
                // Tracks whether the finally block still owes an unbind; it turns false only after
                // readOaid returns, which passes the unbind to the line after the block.
                boolean pending = false;

                String oaid;
                try {
                    pending = true;
                    // Waits a bounded time until onServiceConnected delivers the binder, returning
                    // "" if none arrives. An interrupt propagates as InterruptedException.
                    IBinder binder = serviceConnection.takeBinder();
                    // Null means the poll expired; pending is still true, so the finally block
                    // unbinds before the "" is returned.
                    if (binder == null) {
                        return "";
                    }
                    OaidClient.RemoteOaidProxy proxy = new OaidClient.RemoteOaidProxy(binder);
                    oaid = proxy.readOaid();
                    pending = false;
                } finally {
                    if (pending) {
                        context.unbindService(serviceConnection);
                    }
                }

                context.unbindService(serviceConnection);
                return oaid;
            } else {
                return "";
            }
        }
    }

    /**
     * Client-side wrapper for a single binder call; asBinder returns the same binder it was built
     * with.
     */
    private static final class RemoteOaidProxy implements IInterface {
        private IBinder remote;

        public RemoteOaidProxy(IBinder binder) {
            this.remote = binder;
        }

        /**
         * Code 1 with flags 0 is a two-way call, so transact blocks until the service replies, and
         * readException rethrows a remote failure locally before the string is read.
         */
        public final String readOaid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String token;
            try {
                data.writeInterfaceToken(decrypt(0, 68, 661));
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                token = reply.readString();
            } finally {
                // Both parcels are recycled in the finally block, so a RemoteException from
                // transact or readException still returns them to the pool.
                reply.recycle();
                data.recycle();
            }

            return token;
        }

        @Override
        public final IBinder asBinder() {
            return this.remote;
        }

        // Decodes an XOR-obfuscated string from stringTable
        private static String decrypt(int start, int end, int xor) {
            char[] out = new char[end - start];
            for (int i = 0; i < out.length; i++) {
                out[i] = (char) (stringTable[start + i] ^ xor);
            }
            return new String(out);
        }

        private static short[] stringTable = {758, 762, 760, 699, 754, 762, 762, 754, 761, 752, 699, 756, 763, 753,
                743, 762, 764, 753, 699, 754, 760, 742, 699, 756, 753, 742, 699, 764, 753, 752, 763, 737, 764, 755, 764,
                752, 743, 699, 764, 763, 737, 752, 743, 763, 756, 761, 699, 732, 724, 753, 739, 752, 743, 737, 764, 742,
                764, 763, 754, 732, 753, 710, 752, 743, 739, 764, 758, 752};
    }

    /**
     * Passes the binder from the binding callback to the single thread waiting in takeBinder.
     */
    private static final class OaidServiceConnection implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binderQueue;
        /**
         * Once set by takeBinder, this instance's queue is never polled again.
         */
        boolean connected;

        private OaidServiceConnection() {
            this.connected = false;
            // Capacity 1 holds the single binder until the one waiter takes it.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        // The binder may be taken only once per connection
        public final IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                // Returns null when 10 seconds pass with nothing queued.
                return this.binderQueue.poll(10, TimeUnit.SECONDS);
            }
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put hands the binder to the waiting poll; if it is interrupted, the binder is
                // dropped and the waiter times out with null.
                this.binderQueue.put(service);
            } catch (InterruptedException ignored) {
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        // The ranges used here run back-to-back from 0 to 172; the nested proxy has its own table
        // and decrypt.
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    private static short[] stringTable = {5314, 5354, 5354, 5346, 5353, 5344, 5316, 5345, 5324, 5345, 5328, 5361, 5356,
            5353, 5366, 5141, 5175, 5176, 5176, 5177, 5154, 5238, 5173, 5175, 5178, 5178, 5238, 5183, 5176, 5238, 5154,
            5182, 5171, 5238, 5179, 5175, 5183, 5176, 5238, 5154, 5182, 5156, 5171, 5175, 5170, 5242, 5238, 5135, 5177,
            5155, 5238, 5179, 5155, 5157, 5154, 5238, 5173, 5175, 5178, 5178, 5238, 5183, 5176, 5238, 5154, 5182, 5171,
            5238, 5177, 5154, 5182, 5171, 5156, 5238, 5154, 5182, 5156, 5171, 5175, 5170, 1324, 1312, 1314, 1377, 1326,
            1313, 1323, 1341, 1312, 1318, 1323, 1377, 1337, 1322, 1313, 1323, 1318, 1313, 1320, 8577, 8589, 8591, 8652,
            8581, 8589, 8589, 8581, 8590, 8583, 8652, 8579, 8588, 8582, 8592, 8589, 8587, 8582, 8652, 8581, 8591, 8593,
            8652, 8579, 8582, 8593, 8652, 8587, 8582, 8583, 8588, 8598, 8587, 8580, 8587, 8583, 8592, 8652, 8593, 8583,
            8592, 8596, 8587, 8577, 8583, 8652, 8625, 8630, 8611, 8624, 8630, 4516, 4520, 4522, 4585, 4512, 4520, 4520,
            4512, 4523, 4514, 4585, 4518, 4521, 4515, 4533, 4520, 4526, 4515, 4585, 4512, 4522, 4532};
}
