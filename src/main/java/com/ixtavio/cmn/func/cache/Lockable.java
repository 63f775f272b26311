package com.ixtavio.cmn.func.cache;

/**
 * An exclusive lock on a file: tryLock takes it, unlock frees it and its handles.
 */
public interface Lockable {

    boolean tryLock();

    void unlock();
}
