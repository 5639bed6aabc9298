// Stand-in for the IDE host: finds the usages of search targets (extension com.intellij.searcher.usageSearcher).
package com.intellij.find.usages.api;

import com.intellij.util.Query;

import java.util.Collection;

public interface UsageSearcher {
  Collection<? extends Query<? extends Usage>> collectSearchRequests(UsageSearchParameters parameters);
}
