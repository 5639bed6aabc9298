// Stand-in for the IDE host (the diagrams plug-in): how a diagram is shown.
package com.intellij.diagram;

public interface DiagramPresentationModel {
}
