// Stand-in for the IDE host: a name not yet taken.
package com.intellij.util.text;

import java.util.Collection;

public class UniqueNameGenerator {
  /** The name itself when it is free, else the name with the first free number after it ("name2", "name3", ...). */
  public static String generateUniqueName(String name, Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    int i = 2;
    while (existingNames.contains(name + i)) i++;
    return name + i;
  }
}
