// Stand-in for the IDE host: a list cell shown as a text.
package com.intellij.ui;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends DefaultListCellRenderer {
  /** Fills a label for each value. */
  public interface Customizer<T> {
    void customize(com.intellij.ui.components.JBLabel label, T value, int index);
  }

  public static <T> ListCellRenderer<T> create(Customizer<? super T> customizer) {
    com.intellij.ui.components.JBLabel label = new com.intellij.ui.components.JBLabel();
    return (list, value, index, selected, focus) -> {
      label.setIcon(null);
      label.setText("");
      customizer.customize(label, value, index);
      return label;
    };
  }

  /** Shows each value as the text the function gives, a missing value as nullValue. */
  public static <T> ListCellRenderer<T> create(String nullValue, Function<? super T, String> getText) {
    DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
      @Override
      @SuppressWarnings("unchecked")
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        super.getListCellRendererComponent(list, value, index, selected, focus);
        setText(value == null ? nullValue : getText.apply((T)value));
        return this;
      }
    };
    @SuppressWarnings("unchecked") ListCellRenderer<T> result = (ListCellRenderer<T>)(ListCellRenderer<?>)renderer;
    return result;
  }
}
