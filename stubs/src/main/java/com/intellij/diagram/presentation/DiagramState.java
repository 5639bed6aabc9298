// Stand-in for the IDE host (the diagrams plug-in): what a diagram shows.
package com.intellij.diagram.presentation;

public interface DiagramState {
}
