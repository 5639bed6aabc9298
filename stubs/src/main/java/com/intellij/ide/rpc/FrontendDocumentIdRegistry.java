// Stand-in for the IDE host: the frontend's registry of its documents by id (an application service).
package com.intellij.ide.rpc;

import com.intellij.openapi.editor.Document;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface FrontendDocumentIdRegistry {
  void registerFrontendDocumentId(FrontendDocumentId frontendDocumentId, Document frontendDocument, Function0<Unit> onBindingDispose, boolean bindEditors);

  void unregisterFrontendDocumentId(FrontendDocumentId frontendDocumentId);
}
