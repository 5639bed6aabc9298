// Stand-in for the IDE host: the text the formatter works on.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;

public interface FormattingDocumentModel {
  Document getDocument();
}
