// Stand-in for the IDE host: the HTML formatter's settings, read from the code style settings.
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class HtmlPolicy extends XmlFormattingPolicy {
  private final CodeStyleSettings mySettings;

  public HtmlPolicy(CodeStyleSettings settings, FormattingDocumentModel documentModel) {
    mySettings = settings;
  }

  @Override
  public int getKeepBlankLines() {
    return mySettings.HTML_KEEP_BLANK_LINES;
  }
}
