// Stand-in for the IDE host: a choose-by-name popup's model over a fixed list of items.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;

import java.util.List;

public class ListChooseByNameModel<T extends ChooseByNameItem> {
  private final String myPrompt;
  private final List<T> myItems;

  public ListChooseByNameModel(Project project, String prompt, String notInMessage, List<T> items) {
    myPrompt = prompt;
    myItems = items;
  }

  public String getPromptText() {
    return myPrompt;
  }

  public List<T> getItems() {
    return myItems;
  }
}
