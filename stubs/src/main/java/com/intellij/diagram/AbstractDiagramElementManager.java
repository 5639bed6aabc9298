// Stand-in for the IDE host (the diagrams plug-in): the base of element managers.
package com.intellij.diagram;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
}
