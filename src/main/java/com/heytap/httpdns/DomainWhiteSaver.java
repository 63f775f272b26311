/*
 * Adds or overwrites domain white-list entries with a REPLACE insert and deletes nothing first,
 * unlike DomainWhiteReplacer.
 */
package com.heytap.httpdns;

import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;

import java.util.List;

public final class DomainWhiteSaver implements Transaction {
    final List list;

    @Override
    public final boolean execute(DatabaseSession session) {
        session.insert(this.list, DatabaseSession.InsertType.REPLACE);
        return true;
    }

    DomainWhiteSaver(List list) {
        this.list = list;
    }
}
