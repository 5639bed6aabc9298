// Stand-in for the IDE host: walks the highlighters of a markup model in the order of their start.
package com.intellij.openapi.editor.ex;

import java.util.Iterator;

public interface MarkupIterator<T> extends Iterator<T> {
  T peek();

  void dispose();
}
