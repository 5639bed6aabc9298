// Stand-in for the IDE host: an extension of the frontend that says whether an editor is bound to a backend text control.
package com.jetbrains.rdclient.editors;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.ThreeState;

public interface FrontendTextControlBindingPolicy {
  ThreeState shouldBind(Editor editor);
}
