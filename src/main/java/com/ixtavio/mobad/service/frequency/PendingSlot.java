package com.ixtavio.mobad.service.frequency;

/**
 * A slot code id or package name held until reported.
 */
final class PendingSlot {
    final String key;

    PendingSlot(String key) {
        this.key = key;
    }
}
