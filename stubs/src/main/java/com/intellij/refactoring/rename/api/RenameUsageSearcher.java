// Stand-in for the IDE host: finds the places a rename changes (extension com.intellij.renameUsageSearcher).
package com.intellij.refactoring.rename.api;

import com.intellij.util.Query;

import java.util.Collection;

public interface RenameUsageSearcher {
  Collection<? extends Query<? extends RenameUsage>> collectSearchRequests(RenameUsageSearchParameters parameters);
}
