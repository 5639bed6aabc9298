// Stand-in for the IDE host's UAST: a source file.
package org.jetbrains.uast;

import java.util.List;

public interface UFile extends UElement {
  List<UClass> getClasses();
}
