// Stand-in for the IDE host: reads and writes the text of a component.
package com.intellij.openapi.ui;

import javax.swing.*;

public interface TextComponentAccessor<T> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() { };
}
