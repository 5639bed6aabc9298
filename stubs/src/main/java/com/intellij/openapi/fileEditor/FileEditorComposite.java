// Stand-in for the IDE host: the editors opened together for one file (its tabs' content).
package com.intellij.openapi.fileEditor;

public interface FileEditorComposite {
}
