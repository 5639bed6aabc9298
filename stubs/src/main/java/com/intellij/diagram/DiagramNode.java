// Stand-in for the IDE host (the diagrams plug-in): a node of a diagram.
package com.intellij.diagram;

import javax.swing.*;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  DiagramProvider<T> getProvider();

  String getTooltip();

  Icon getIcon();
}
