// Stand-in for the IDE host (the diagrams plug-in): the base of diagram providers.
package com.intellij.diagram;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
}
