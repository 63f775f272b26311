/*
 * Callback that receives one value of type T.
 */
package com.ixtavio.cmn.an.tp.callback;

/**
 * 数据回调.
 */
public interface DataListener<T> {
    void onData(T t);
}
