// Stand-in for the IDE host: the recent entries of text fields, kept per key while the program runs.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentsManager {
  private static final RecentsManager INSTANCE = new RecentsManager();
  private final Map<String, List<String>> myEntries = new HashMap<>();

  public static RecentsManager getInstance(Project project) {
    return INSTANCE;
  }

  public synchronized void registerRecentEntry(String key, String recentEntry) {
    List<String> entries = myEntries.computeIfAbsent(key, k -> new ArrayList<>());
    entries.remove(recentEntry);
    entries.add(0, recentEntry);
  }

  public synchronized List<String> getRecentEntries(String key) {
    return myEntries.containsKey(key) ? new ArrayList<>(myEntries.get(key)) : null;
  }
}
