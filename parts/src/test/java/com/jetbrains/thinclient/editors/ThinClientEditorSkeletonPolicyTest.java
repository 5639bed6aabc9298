/*
 * Starts the application and picks the registered thin-client editor skeleton policy out of the
 * registry entries. It then checks that the policy's answer for an empty editor composite follows
 * the system property "frontend.editor.skeleton.enabled": YES while the property is unset, NO once
 * it is "false". System properties are shared by the whole process, so the finally block clears
 * the property again even when the assertion fails.
 */
package com.jetbrains.thinclient.editors;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.fileEditor.FileEditorComposite;
import com.intellij.openapi.fileEditor.impl.EditorSkeletonPolicy;
import com.intellij.util.ThreeState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The thin client's editor skeleton policy as the start registers it: shown unless the registry key turns it off. */
class ThinClientEditorSkeletonPolicyTest {
  @Test
  void theSkeletonFollowsTheRegistryKey(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Fails with NoSuchElementException if the start registered no instance of the thin-client
    // policy.
    EditorSkeletonPolicy policy = Registry.entries("com.intellij.editorSkeletonPolicy").stream()
      .map(entry -> entry.instance).filter(ThinClientEditorSkeletonPolicy.class::isInstance)
      .map(EditorSkeletonPolicy.class::cast).findFirst().orElseThrow();
    FileEditorComposite composite = new FileEditorComposite() {};

    assertEquals(ThreeState.YES, policy.shouldShowSkeleton(composite));
    System.setProperty("frontend.editor.skeleton.enabled", "false");
    try {
      assertEquals(ThreeState.NO, policy.shouldShowSkeleton(composite));
    }
    finally {
      System.clearProperty("frontend.editor.skeleton.enabled");
    }
  }
}
