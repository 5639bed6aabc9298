// Stand-in for the IDE host: makes the plain text editor of a file (an editor over the file's document, with a caret).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.*;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a text editor whose component is an empty panel and whose editor keeps only a caret
 * offset, so nothing is drawn.
 */
public class TextEditorProvider {
  private static final TextEditorProvider INSTANCE = new TextEditorProvider();

  public static TextEditorProvider getInstance() {
    return INSTANCE;
  }

  public FileEditor createEditor(Project project, VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    return new FileTextEditor(project, file, document);
  }

  private static final class FileTextEditor implements TextEditor {
    private final VirtualFile myFile;
    private final Editor myEditor;
    private final Map<Key<?>, Object> myUserData = new HashMap<>();
    private boolean myDisposed;

    FileTextEditor(Project project, VirtualFile file, Document document) {
      myFile = file;
      JPanel component = new JPanel();
      EditorSettings settings = new EditorSettings();
      int[] caret = {0};
      myEditor = new EditorEx() {
        @Override
        public Document getDocument() {
          return document;
        }

        @Override
        public CaretModel getCaretModel() {
          return new CaretModel() {
            @Override
            public int getOffset() {
              return caret[0];
            }

            @Override
            public void moveToOffset(int offset) {
              caret[0] = offset;
            }
          };
        }

        @Override
        public EditorSettings getSettings() {
          return settings;
        }

        @Override
        public JComponent getComponent() {
          return component;
        }

        @Override
        public Project getProject() {
          return project;
        }

        @Override
        public VirtualFile getVirtualFile() {
          return file;
        }

        @Override
        public boolean isDisposed() {
          return myDisposed;
        }

        @Override
        public void setHighlighter(EditorHighlighter highlighter) {
        }
      };
    }

    @Override
    public Editor getEditor() {
      return myEditor;
    }

    @Override
    public VirtualFile getFile() {
      return myFile;
    }

    @Override
    public JComponent getComponent() {
      return myEditor.getComponent();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myEditor.getComponent();
    }

    @Override
    public String getName() {
      return "Text";
    }

    @Override
    public boolean isValid() {
      return !myDisposed;
    }

    @Override
    public void dispose() {
      myDisposed = true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUserData(Key<T> key) {
      return (T)myUserData.get(key);
    }

    @Override
    public <T> void putUserData(Key<T> key, T value) {
      myUserData.put(key, value);
    }
  }
}
