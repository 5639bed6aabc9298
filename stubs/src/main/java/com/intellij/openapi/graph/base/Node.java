// Stand-in for the IDE host (the graph library): a node of a graph.
package com.intellij.openapi.graph.base;

public final class Node {
}
