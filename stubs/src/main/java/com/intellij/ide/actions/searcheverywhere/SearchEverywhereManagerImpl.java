// Stand-in for the IDE host: the Search Everywhere popup's manager (its data keys and tab ids).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.DataKey;

public final class SearchEverywhereManagerImpl {
  public static final String ALL_CONTRIBUTORS_GROUP_ID = "SearchEverywhereContributor.All";
  public static final DataKey<Boolean> IS_SELECT_SEARCH_TEXT = DataKey.create("SEARCH_EVERYWHERE_SELECT_TEXT");
}
