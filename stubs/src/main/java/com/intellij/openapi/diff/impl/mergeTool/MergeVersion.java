// Stand-in for the IDE host: the middle version of a merge, kept in a document.
package com.intellij.openapi.diff.impl.mergeTool;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public interface MergeVersion {
  void applyText(String text, Project project);

  void restoreOriginalContent(Project project);

  class MergeDocumentVersion implements MergeVersion {
    protected final Document myDocument;
    private final String myOriginalText;
    private final String myTextBeforeMerge;

    public MergeDocumentVersion(Document document, String originalText) {
      myDocument = document;
      myOriginalText = originalText;
      myTextBeforeMerge = document.getText();
    }

    public void applyText(String text, Project project) {
      doApplyText(text, project);
    }

    protected void doApplyText(String text, Project project) {
      myDocument.setText(text);
    }

    public void restoreOriginalContent(Project project) {
      doRestoreOriginalContent(project);
    }

    protected void doRestoreOriginalContent(Project project) {
      myDocument.setText(myTextBeforeMerge);
    }
  }
}
