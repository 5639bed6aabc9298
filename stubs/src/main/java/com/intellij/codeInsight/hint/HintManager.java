// Stand-in for the IDE host: the editor's hint popups (headless here: no hint is shown)
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import javax.swing.event.HyperlinkListener;

public class HintManager {
  private static final HintManager INSTANCE = new HintManager();

  public static HintManager getInstance() {
    return INSTANCE;
  }

  public void showInformationHint(Editor editor, String text, HyperlinkListener listener) {
  }
}
