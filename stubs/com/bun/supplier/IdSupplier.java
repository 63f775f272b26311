// Stand-in for the device-id SDK's (com.bun) id supplier.
package com.bun.supplier;

public interface IdSupplier {
  String getOAID();

  void shutDown();
}
