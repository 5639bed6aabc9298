package com.jetbrains.python.remote;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.ultimate.PluginVerifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 043's remote interpreter dialog: its form offers the deployment servers reached over SFTP to fill the connection from,
 * and the deployment settings that list them are refused by the licence check, so the dialog is not made.
 */
class PySelectRemoteInterpreterDialogTest {
  @Test
  void theServerListStopsAtTheLicenceCheck(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    assertThrows(PluginVerifier.LicenceRefusedException.class, () -> new PySelectRemoteInterpreterDialog(project, new Sdk[0]));
  }
}
