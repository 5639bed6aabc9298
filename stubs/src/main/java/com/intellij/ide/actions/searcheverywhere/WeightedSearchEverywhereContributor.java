// Stand-in for the IDE host: a Search Everywhere contributor whose items carry weights.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

public interface WeightedSearchEverywhereContributor<I> extends SearchEverywhereContributor<I> {
  void fetchWeightedElements(String pattern, ProgressIndicator progressIndicator, Processor<? super FoundItemDescriptor<I>> consumer);

  @Override
  default void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super I> consumer) {
    fetchWeightedElements(pattern, progressIndicator, descriptor -> consumer.process(descriptor.getItem()));
  }
}
