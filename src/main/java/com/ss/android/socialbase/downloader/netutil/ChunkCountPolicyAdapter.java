/*
 * Lets code that expects a local ChunkCountPolicy use a remote one by forwarding each
 * provide(time) over Binder. RemoteException is printed and swallowed instead of thrown.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.IChunkCountPolicy;
import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;

/**
 * Local ChunkCountPolicy backed by a remote IChunkCountPolicy. A failed call returns 0.
 */
final class ChunkCountPolicyAdapter implements ChunkCountPolicy {

    final IChunkCountPolicy delegate;

    public final int provide(long time) {
        try {
            return delegate.provide(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    ChunkCountPolicyAdapter(IChunkCountPolicy remotePolicy) {
        this.delegate = remotePolicy;
    }
}
