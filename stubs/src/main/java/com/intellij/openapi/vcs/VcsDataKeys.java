// Stand-in for the IDE host: the version-control keys of the data context.
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;

public interface VcsDataKeys {
  DataKey<Change[]> CHANGES = DataKey.create("vcs.Change");
  DataKey<ChangeList[]> CHANGE_LISTS = DataKey.create("vcs.ChangeList");
}
