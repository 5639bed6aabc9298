// Stand-in for the IDE host's UAST: a method.
package org.jetbrains.uast;

public interface UMethod extends UAnnotated {
  String getName();

  boolean isConstructor();
}
