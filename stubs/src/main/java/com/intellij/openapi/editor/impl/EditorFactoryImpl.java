// Stand-in for the IDE host: the editor factory's implementation class.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.EditorFactory;

public class EditorFactoryImpl extends EditorFactory {
  public static EditorFactory getInstance() {
    return EditorFactory.getInstance();
  }
}
