// Stand-in for the IDE host: the platform's list.
package com.intellij.ui.components;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import java.awt.Component;
import java.util.Collection;
import java.util.Vector;
import java.util.function.Function;

public class JBList<E> extends JList<E> {
  public JBList() {
  }

  public JBList(javax.swing.ListModel<E> model) {
    super(model);
  }

  public JBList(Collection<? extends E> items) {
    super(new Vector<>(items));
  }

  /** Shows each item as the component the function makes for it. */
  @SuppressWarnings("unchecked")
  public void installCellRenderer(Function<? super E, ? extends JComponent> render) {
    setCellRenderer((list, value, index, selected, focus) -> render.apply(value));
  }
}
