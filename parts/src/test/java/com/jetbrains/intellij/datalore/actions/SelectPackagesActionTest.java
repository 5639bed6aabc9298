package com.jetbrains.intellij.datalore.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SelectPackagesActionTest {
  @Test
  void buildsThePackageListFromTheBundleLabels(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // the package list's form reads its labels straight from the bundle: a missing key threw before the dialog
    Main.run(project, new String[]{"action", "Datalore.SelectPackages"});
    assertTrue(output.toString().contains("performed action Datalore.SelectPackages"), output.toString());
  }
}
