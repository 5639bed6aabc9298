// Stand-in for the IDE host: what opens a file in an editor.
package com.intellij.ide;

public interface FileEditorProvider {
}
