// Stand-in for the IDE host: a plug-in's change to the nodes of a structure tree.
package com.intellij.ide.projectView;

public interface TreeStructureProvider {
}
