package com.ixtavio.mobad.service.frequency;

/**
 * A slot id with its hit and total counts, held until reported.
 */
final class PendingTriple {
    final String key;
    final int first;
    final int second;

    PendingTriple(String key, int first, int second) {
        this.key = key;
        this.first = first;
        this.second = second;
    }
}
