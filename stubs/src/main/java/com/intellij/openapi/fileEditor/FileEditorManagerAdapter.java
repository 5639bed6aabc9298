// Stand-in for the IDE host: an editor listener that overrides only what it needs.
package com.intellij.openapi.fileEditor;

public abstract class FileEditorManagerAdapter implements FileEditorManagerListener {
}
