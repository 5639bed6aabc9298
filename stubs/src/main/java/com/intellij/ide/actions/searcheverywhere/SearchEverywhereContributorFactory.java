// Stand-in for the IDE host: makes a Search Everywhere contributor for a popup (extension searchEverywhereContributor).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface SearchEverywhereContributorFactory<I> {
  SearchEverywhereContributor<I> createContributor(AnActionEvent initEvent);
}
