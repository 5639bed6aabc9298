// Stand-in for the IDE host's UAST: a variable, field or parameter.
package org.jetbrains.uast;

public interface UVariable extends UAnnotated {
  String getName();
}
