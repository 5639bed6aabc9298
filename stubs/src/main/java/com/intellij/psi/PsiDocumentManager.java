// Stand-in for the IDE host: the documents of files.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private final Map<Document, PsiFile> myFiles = new WeakHashMap<>();

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  /** A document over the file's text. */
  public synchronized Document getDocument(PsiFile file) {
    String text = file.getText();
    if (text == null) return null;
    Document document = new Document(text);
    myFiles.put(document, file);
    return document;
  }

  public void commitAllDocuments() {
  }

  public void commitDocument(Document document) {
  }

  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }

  /** Documents are always committed here. */
  public boolean isCommitted(Document document) {
    return true;
  }

  /** Runs the action at once, the document being committed. */
  public void performForCommittedDocument(Document document, Runnable action) {
    action.run();
  }

  public synchronized PsiFile getPsiFile(Document document) {
    return myFiles.get(document);
  }
}
