// Stand-in for the IDE host: an element of the structure view
package com.intellij.ide.structureView;

public interface StructureViewTreeElement {
}
