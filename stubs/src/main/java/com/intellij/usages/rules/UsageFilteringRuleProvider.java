// Stand-in for the IDE host: the provider of usage filtering rules and the topic that tells the usage views to apply them again.
package com.intellij.usages.rules;

import com.intellij.util.messages.Topic;

public interface UsageFilteringRuleProvider {
  Topic<Runnable> RULES_CHANGED = new Topic<>("usage filtering rules changed", Runnable.class);
}
