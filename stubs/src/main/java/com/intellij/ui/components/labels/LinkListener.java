// Stand-in for the IDE host: hears clicks on a link label.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
  void linkSelected(LinkLabel<T> source, T linkData);
}
