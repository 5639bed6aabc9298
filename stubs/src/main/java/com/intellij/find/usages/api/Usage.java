// Stand-in for the IDE host: a found usage of a search target.
package com.intellij.find.usages.api;

public interface Usage {
  default boolean getDeclaration() {
    return false;
  }
}
