// Stand-in for the IDE host (the Python plug-in): a type whose values hold items of another type.
package com.jetbrains.python.psi.types;

public interface PyCollectionType extends PyType {
  /** The type of the items an iteration gives, or null when not known. */
  PyType getIteratedItemType();
}
