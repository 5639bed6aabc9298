// Stand-in for the IDE host's UAST: an annotation.
package org.jetbrains.uast;

public interface UAnnotation extends UElement {
  String getQualifiedName();

  UExpression findAttributeValue(String name);
}
