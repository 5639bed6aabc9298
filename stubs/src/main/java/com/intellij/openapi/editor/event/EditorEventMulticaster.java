// Stand-in for the IDE host: hands the changes of every document to listeners registered once for all documents.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorEventMulticaster {
  private final List<DocumentListener> myDocumentListeners = new CopyOnWriteArrayList<>();

  /** The listener hears every document's changes until the parent is disposed. */
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    myDocumentListeners.add(listener);
    Disposer.register(parentDisposable, () -> myDocumentListeners.remove(listener));
  }

  public void addDocumentListener(DocumentListener listener) {
    myDocumentListeners.add(listener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    myDocumentListeners.remove(listener);
  }

  /** Called by a document after each change. */
  public void documentChanged(DocumentEvent event) {
    for (DocumentListener listener : myDocumentListeners) listener.documentChanged(event);
  }
}
