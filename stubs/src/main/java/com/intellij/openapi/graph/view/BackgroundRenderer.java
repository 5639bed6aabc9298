// Stand-in for the IDE host (the graph library): paints a graph view's background.
package com.intellij.openapi.graph.view;

public interface BackgroundRenderer {
}
