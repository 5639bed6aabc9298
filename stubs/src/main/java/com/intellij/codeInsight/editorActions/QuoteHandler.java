// Stand-in for the IDE host: pairs quotes as they are typed
package com.intellij.codeInsight.editorActions;

public interface QuoteHandler {
}
