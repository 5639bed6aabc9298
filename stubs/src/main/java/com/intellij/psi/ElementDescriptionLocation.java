// Stand-in for the IDE host: where an element's description is shown.
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
