// Stand-in for the IDE host: keeps the document of each file and saves them.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new LinkedHashMap<>();
  /** Each document's text as last read from or written to its file. */
  private final Map<Document, String> myFileTexts = new java.util.IdentityHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized Document getDocument(VirtualFile file) {
    if (file.isDirectory()) return null;
    return myDocuments.computeIfAbsent(file, f -> {
      try {
        String text = new String(f.contentsToByteArray(), StandardCharsets.UTF_8);
        Document document = new Document(text);
        myFileTexts.put(document, text);
        return document;
      }
      catch (IOException e) {
        return null;
      }
    });
  }

  /** The file's document if it was read already, else null. */
  public synchronized Document getCachedDocument(VirtualFile file) {
    return myDocuments.get(file);
  }

  public synchronized VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) if (entry.getValue() == document) return entry.getKey();
    return null;
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !file.isValid()) return;
    try {
      // a document not changed since it was read, whose file was written since, follows its file (it is not written back)
      String onDisk = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      if (document.getText().equals(myFileTexts.get(document)) && !onDisk.equals(myFileTexts.get(document))) {
        myFileTexts.put(document, onDisk);
        document.setText(onDisk);
        return;
      }
      // through the file's own output stream, as a file system of its own writes there
      try (java.io.OutputStream out = file.getOutputStream(this)) {
        out.write(document.getText().getBytes(StandardCharsets.UTF_8));
      }
      myFileTexts.put(document, document.getText());
      com.intellij.openapi.vfs.LocalFileSystem.getInstance().fireContentsChanged(file, true);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public synchronized void saveAllDocuments() {
    for (Document document : myDocuments.values()) saveDocument(document);
  }

  public Document[] getUnsavedDocuments() {
    return new Document[0];
  }

  /** Gives the document its file's text again (unsaved changes are lost). */
  public synchronized void reloadFromDisk(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !file.isValid()) return;
    try {
      String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      myFileTexts.put(document, text);
      document.setText(text);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
