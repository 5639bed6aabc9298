// Stand-in for the IDE host's UAST: an element that can carry annotations.
package org.jetbrains.uast;

import java.util.List;

public interface UAnnotated extends UElement {
  List<UAnnotation> getUAnnotations();
}
