/*
 * Starts the application in a temporary folder, finds the remote-debug provider among the
 * registered file editor providers, and checks which files it accepts, its editor policy and the
 * editor it builds. The editor is named after the last path segment and shows the full remote path
 * in a label; a file that only carries the remote-debug file type is expected to make createEditor
 * throw.
 */
package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JLabel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The registered remote-debug editor provider: a remote source with no local copy opens in the stub editor, nothing else does. */
class PyRemoteDebugEditorProviderTest {
  @Test
  void opensARemoteSourceInTheStubEditor(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Startup output goes to a buffer so that the null check below can print what the start
    // reported if the provider is missing.
    Project project = Main.start(folder, new PrintStream(output, true));
    // Looked up by type among the registered providers rather than constructed, so the test also
    // proves the registration; orElse(null) turns a missing provider into the assertNotNull
    // failure.
    FileEditorProvider provider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList().stream()
      .filter(p -> p instanceof PyRemoteDebugEditorProvider).findFirst().orElse(null);
    assertNotNull(provider, output.toString());

    PyRemoteDebugVirtualFile remote = new PyRemoteDebugVirtualFile("/srv/site/views.py");
    assertTrue(provider.accept(project, remote));
    // A plain in-memory file with the same name is refused, so acceptance does not rest on the
    // name.
    assertFalse(provider.accept(project, new LightVirtualFile("views.py", "")));
    assertEquals(FileEditorPolicy.HIDE_DEFAULT_EDITOR, provider.getPolicy());

    FileEditor editor = provider.createEditor(project, remote);
    assertEquals("views.py", editor.getName());
    // The first child of the editor's component must be a JLabel, or the cast fails the test.
    assertEquals("/srv/site/views.py", ((JLabel)editor.getComponent().getComponent(0)).getText());
    // a file of the remote-debug type that is no remote-debug file has no editor
    assertThrows(IllegalStateException.class,
                 () -> provider.createEditor(project, new LightVirtualFile("views.py", PyRemoteDebugFileType.INSTANCE, "")));
  }
}
