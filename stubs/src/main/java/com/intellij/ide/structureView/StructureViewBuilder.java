// Stand-in for the IDE host: builds the structure view of an editor.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
