// Stand-in for the IDE host: reads and writes the text of a component.
package com.intellij.openapi.ui;

import javax.swing.*;

public interface TextComponentAccessor<T> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override public String getText(JTextField component) { return component.getText(); }
    @Override public void setText(JTextField component, String text) { component.setText(text); }
  };

  String getText(T component);

  void setText(T component, String text);
}
