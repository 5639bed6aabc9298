// Stand-in for the IDE host: the formatter's model of a file: its root block and the text to change.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

public interface FormattingModel {
  Block getRootBlock();

  FormattingDocumentModel getDocumentModel();

  TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace);

  TextRange shiftIndentInsideRange(TextRange range, int indent);

  void commitChanges();
}
