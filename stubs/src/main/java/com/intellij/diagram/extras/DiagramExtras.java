// Stand-in for the IDE host (the diagrams plug-in): a diagram's extra actions and behaviour.
package com.intellij.diagram.extras;

public class DiagramExtras<T> {
}
