/*
 * Runnable that drops null or empty names, pairs each remaining name with its local version from
 * the manager, and hands the items to updateConfigs on whatever thread runs it.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.collections.CollectionsKt;

import android.content.Context;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class UpdateConfigTask implements Runnable {
  final /* synthetic */
  UpdateConfigManager manager;
  final /* synthetic */
  Context context;
  final /* synthetic */
  java.util.List names;

  @Override
  public final void run() {
    Iterable source = names;
    Collection nonEmptyNames = new ArrayList();
    Iterator sourceIterator = source.iterator();
    while (sourceIterator.hasNext()) {
      Object element = sourceIterator.next();
      CharSequence name = (String) element;
      if (name != null && name.length() != 0) {
        nonEmptyNames.add(element);
      }
    }

    Iterable filteredNames = nonEmptyNames;
    Collection configItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filteredNames, 10));
    Iterator nameIterator = filteredNames.iterator();
    while (nameIterator.hasNext()) {
      Object element = nameIterator.next();
      String it = (String) element;
      // Each item carries the code and its local version; the remaining constructor arguments are
      // fixed.
      configItems.add(
          new CheckUpdateConfigItem(it, Integer.valueOf(UpdateConfigManager.queryConfigVersion(manager, it)), null, 4,
              null));
    }
    // updateConfigs catches its own exceptions, so failures surface through the listener or
    // handleError rather than from run.
    manager.updateConfigs(context, (List) configItems);
  }

  UpdateConfigTask(UpdateConfigManager manager, java.util.List names,
                   Context context) {
    this.manager = manager;
    this.names = names;
    this.context = context;
  }
}
