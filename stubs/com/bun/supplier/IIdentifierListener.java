// Stand-in for the device-id SDK's (com.bun) identifier callback.
package com.bun.supplier;

public interface IIdentifierListener {
  void OnSupport(boolean isSupport, IdSupplier supplier);
}
