// Stand-in for the IDE host: a "/command" that narrows Search Everywhere to one contributor.
package com.intellij.ide.actions.searcheverywhere;

public class SearchEverywhereCommandInfo {
  private final String myCommand;
  private final String myDefinition;
  private final SearchEverywhereContributor<?> myContributor;

  public SearchEverywhereCommandInfo(String command, String definition, SearchEverywhereContributor<?> contributor) {
    myCommand = command;
    myDefinition = definition;
    myContributor = contributor;
  }

  public String getCommand() { return myCommand; }

  public String getDefinition() { return myDefinition; }

  public SearchEverywhereContributor<?> getContributor() { return myContributor; }
}
