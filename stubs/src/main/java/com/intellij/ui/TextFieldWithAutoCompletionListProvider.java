// Stand-in for the IDE host: completes a text field from a list of items.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.textCompletion.TextCompletionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> implements TextCompletionProvider {
  private final List<T> myItems = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(Collection<T> items) {
    setItems(items);
  }

  public void setItems(Collection<T> items) {
    myItems.clear();
    if (items != null) myItems.addAll(items);
  }

  public abstract String getLookupString(T item);

  /**
   * Adds no variants here; the platform's adds lookup elements for the items.
   */
  public void fillCompletionVariants(CompletionParameters parameters, String prefix, CompletionResultSet result) {
  }
}
