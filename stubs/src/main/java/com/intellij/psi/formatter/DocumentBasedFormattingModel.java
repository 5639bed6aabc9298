// Stand-in for the IDE host: a formatting model over a copy of the file's text.
package com.intellij.psi.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class DocumentBasedFormattingModel implements FormattingModel {
  private final Block myRootBlock;
  private final Document myDocument;

  public DocumentBasedFormattingModel(Block rootBlock, Project project, CodeStyleSettings settings, FileType fileType, PsiFile file) {
    myRootBlock = rootBlock;
    // Edits change this copy, not the file's document, which the IDE's model edits.
    myDocument = new Document(file.getText());
  }

  public Document getDocument() {
    return myDocument;
  }

  @Override public Block getRootBlock() { return myRootBlock; }
  @Override public FormattingDocumentModel getDocumentModel() { return () -> myDocument; }

  @Override
  public TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace) {
    String text = myDocument.getText();
    myDocument.setText(text.substring(0, textRange.getStartOffset()) + whiteSpace + text.substring(textRange.getEndOffset()));
    return new TextRange(textRange.getStartOffset(), textRange.getStartOffset() + whiteSpace.length());
  }

  @Override
  public TextRange shiftIndentInsideRange(TextRange range, int indent) {
    return range;
  }

  @Override
  public void commitChanges() {
  }
}
