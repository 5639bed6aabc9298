// Stand-in for the IDE host: the Find Usages action and the data key of its targets.
package com.intellij.find.actions;

import com.intellij.find.usages.api.SearchTarget;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

public class FindUsagesAction {
  public static final DataKey<List<? extends SearchTarget>> SEARCH_TARGETS = DataKey.create("search.targets");
}
