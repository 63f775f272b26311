/*
 * Replaces the whole domain white list in one transaction: execute passes an empty condition to
 * delete for DomainWhiteEntity and then inserts the given list with REPLACE.
 */
package com.heytap.httpdns;

import com.heytap.httpdns.whilteList.DomainWhiteEntity;
import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;

import java.util.List;

public final class DomainWhiteReplacer implements Transaction {
    final List list;

    DomainWhiteReplacer(List list) {
        this.list = list;
    }

    @Override
    public final boolean execute(DatabaseSession session) {
        session.delete("", DomainWhiteEntity.class);
        session.insert(this.list, DatabaseSession.InsertType.REPLACE);
        return true;
    }
}
