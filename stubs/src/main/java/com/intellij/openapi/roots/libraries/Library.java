// Stand-in for the IDE host: a library and the URLs of its roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps root URLs per kind; a modifiable model holds additions apart until commit merges them, and
 * Library is a class here, not IntelliJ's interface.
 */
public class Library {
  private final String myName;
  private final Map<OrderRootType, List<String>> myUrls = new LinkedHashMap<>();

  public Library(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public String[] getUrls(OrderRootType type) {
    return myUrls.getOrDefault(type, new ArrayList<>()).toArray(new String[0]);
  }

  public ModifiableModel getModifiableModel() {
    return new ModifiableModel();
  }

  public class ModifiableModel {
    private final Map<OrderRootType, List<String>> myAdded = new LinkedHashMap<>();

    public String[] getUrls(OrderRootType type) {
      List<String> urls = new ArrayList<>(myUrls.getOrDefault(type, new ArrayList<>()));
      urls.addAll(myAdded.getOrDefault(type, new ArrayList<>()));
      return urls.toArray(new String[0]);
    }

    public void addRoot(String url, OrderRootType type) {
      myAdded.computeIfAbsent(type, t -> new ArrayList<>()).add(url);
    }

    public void commit() {
      myAdded.forEach((type, urls) -> myUrls.computeIfAbsent(type, t -> new ArrayList<>()).addAll(urls));
      myAdded.clear();
    }
  }
}
