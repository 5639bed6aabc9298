// Stand-in for the IDE host: the documents of files.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.List;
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

  /** Each document's tree whose listeners hear of its changes: the first parsed from it, or the last changed through PSI. */
  private final Map<Document, PsiFile> myCommitted = new WeakHashMap<>();

  /** A tree parsed from the document: the one the document's commits bring in line, unless it has one. */
  public void parsed(Document document, PsiFile file) {
    boolean first;
    synchronized (this) {
      first = myCommitted.putIfAbsent(document, file) == null;
    }
    // its tree is made now, from the document's text as it is (the document's later edits reach it at the commit)
    if (first) file.getNode();
  }

  /** The tree, changed through PSI, whose change the document took: the document is committed. */
  public synchronized void committed(Document document, PsiFile file) {
    myCommitted.put(document, file);
  }

  public void commitAllDocuments() {
    List<Document> documents;
    synchronized (this) {
      documents = new java.util.ArrayList<>(myCommitted.keySet());
    }
    for (Document document : documents) commitDocument(document);
  }

  /** Brings the document's tree in line with its text; the tree's listeners hear of each change. */
  public void commitDocument(Document document) {
    PsiFile file;
    synchronized (this) {
      file = myCommitted.get(document);
    }
    if (file != null) com.intellij.psi.impl.source.tree.TreeChanges.commit(file, document.getText());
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

  private Project myProject;

  public PsiDocumentManager() {
  }

  /** The project's manager: a document of a file gives the tree of that file. */
  public PsiDocumentManager(Project project) {
    myProject = project;
  }

  public PsiFile getPsiFile(Document document) {
    PsiFile file;
    synchronized (this) {
      file = myFiles.get(document);
    }
    if (file != null || myProject == null) return file;
    com.intellij.openapi.vfs.VirtualFile virtualFile = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    return virtualFile == null ? null : PsiManager.getInstance(myProject).findFile(virtualFile);
  }
}
