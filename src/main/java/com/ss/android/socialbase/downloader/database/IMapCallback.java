/*
 * Defines a binder interface for one cross-process callback that carries two maps. MapCallbackStub
 * is the receiving side: a subclass implements onMapsReceived, and onTransact unmarshals
 * transaction 1 and calls it. MapCallbackProxy is the sending side: it writes the interface token
 * and both maps, makes a synchronous transact with code 1 and rethrows any remote exception from
 * the reply. The descriptor strings are stored XOR-encoded and decoded each time they are used.
 */
package com.ss.android.socialbase.downloader.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IMapCallback extends IInterface {
    /**
     * The maps are raw, so their keys and values must be types that Parcel.writeMap and
     * readHashMap can carry.
     */
    void onMapsReceived(Map infoMap, Map chunkMap) throws RemoteException;

    /**
     * attachInterface in the constructor registers the descriptor, so a same-process
     * queryLocalInterface lookup returns this object itself.
     */
    public static abstract class MapCallbackStub extends Binder implements IMapCallback {
        private static short[] encodedStrings = new short[]{1453, 1441, 1443, 1504, 1469, 1469, 1504, 1455, 1440, 1450, 1468, 1441, 1447, 1450, 1504, 1469, 1441, 1453, 1447, 1455, 1442, 1452, 1455, 1469, 1451, 1504, 1450, 1441, 1465, 1440, 1442, 1441, 1455, 1450, 1451, 1468, 1504, 1450, 1452, 1504, 1415, 1437, 1471, 1442, 1421, 1455, 1453, 1446, 1451, 1410, 1441, 1455, 1450, 1421, 1441, 1443, 1470, 1442, 1451, 1466, 1451, 1421, 1455, 1442, 1442, 1452, 1455, 1453, 1445, 1423, 1447, 1450, 1442, -11545, -11541, -11543, -11606, -11529, -11529, -11606, -11547, -11542, -11552, -11530, -11541, -11539, -11552, -11606, -11529, -11541, -11545, -11539, -11547, -11544, -11546, -11547, -11529, -11551, -11606, -11552, -11541, -11533, -11542, -11544, -11541, -11547, -11552, -11551, -11530, -11606, -11552, -11546, -11606, -11571, -11561, -11531, -11544, -11577, -11547, -11545, -11540, -11551, -11576, -11541, -11547, -11552, -11577, -11541, -11543, -11532, -11544, -11551, -11536, -11551, -11577, -11547, -11544, -11544, -11546, -11547, -11545, -11537, -11579, -11539, -11552, -11544, -12019, -12031, -12029, -11968, -12003, -12003, -11968, -12017, -12032, -12022, -12004, -12031, -12025, -12022, -11968, -12003, -12031, -12019, -12025, -12017, -12030, -12020, -12017, -12003, -12021, -11968, -12022, -12031, -12007, -12032, -12030, -12031, -12017, -12022, -12021, -12004, -11968, -12022, -12020, -11968, -11993, -11971, -12001, -12030, -11987, -12017, -12019, -12026, -12021, -11998, -12031, -12017, -12022, -11987, -12031, -12029, -12002, -12030, -12021, -12006, -12021, -11987, -12017, -12030, -12030, -12020, -12017, -12019, -12027, -11985, -12025, -12022, -12030};

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 is the only method; 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with
         * the descriptor string, and any other code goes to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                // enforceInterface checks the token the proxy wrote and throws SecurityException
                // on a mismatch.
                data.enforceInterface(decode(146, 219, -11922));
                // The stub's own class loader lets classes stored in the maps be unmarshalled.
                ClassLoader classLoader = this.getClass().getClassLoader();
                // Maps are read in the proxy's write order: infoMap first, then chunkMap.
                this.onMapsReceived(data.readHashMap(classLoader), data.readHashMap(classLoader));
                // Lets the proxy's readException return normally.
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(decode(73, 146, -11644));
                return true;
            }
        }

        public MapCallbackStub() {
            super();
            this.attachInterface(((IInterface) this), decode(0, 73, 1486));
        }

        /**
         * Builds end - start chars by XOR-ing each short in the range with the key.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            int i;
            for (i = 0; i < end - start; ++i) {
                chars[i] = ((char)(MapCallbackStub.encodedStrings[start + i] ^ key));
            }
            return new String(chars);
        }

        private static final class MapCallbackProxy implements IMapCallback {
            private static short[] encodedStrings = null;
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Flags 0 make the call block until the stub returns; the parcels are recycled in
             * finally even if transact throws.
             */
            public void onMapsReceived(Map infoMap, Map chunkMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 73, 6783));
                    data.writeMap(infoMap);
                    data.writeMap(chunkMap);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            static {
                // Fills encodedStrings when the class initializes, before any decode call reads
                // it.
                MapCallbackProxy.initEncodedStrings();
            }

            MapCallbackProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            private static void initEncodedStrings() {
                MapCallbackProxy.encodedStrings = new short[]{6684, 6672, 6674, 6737, 6668, 6668, 6737, 6686, 6673, 6683, 6669, 6672, 6678, 6683, 6737, 6668, 6672, 6684, 6678, 6686, 6675, 6685, 6686, 6668, 6682, 6737, 6683, 6672, 6664, 6673, 6675, 6672, 6686, 6683, 6682, 6669, 6737, 6683, 6685, 6737, 6710, 6700, 6670, 6675, 6716, 6686, 6684, 6679, 6682, 6707, 6672, 6686, 6683, 6716, 6672, 6674, 6671, 6675, 6682, 6667, 6682, 6716, 6686, 6675, 6675, 6685, 6686, 6684, 6676, 6718, 6678, 6683, 6675};
            }

            /**
             * Same XOR decode as the stub's, over the proxy's own table.
             */
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                int i;
                for (i = 0; i < end - start; ++i) {
                    chars[i] = ((char)(MapCallbackProxy.encodedStrings[start + i] ^ key));
                }
                return new String(chars);
            }
        }
    }

}
