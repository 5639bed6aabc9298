// Stand-in for the IDE host: a place in an editor.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
