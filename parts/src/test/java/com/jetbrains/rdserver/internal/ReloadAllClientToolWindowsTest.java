/*
 * Checks that running the ReloadAllClientToolWindows action through Main.run publishes exactly one
 * message on the project's ToolWindowViewModelListener topic.
 */
package com.jetbrains.rdserver.internal;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/** The internal action, run from the start: the project's tool-window listeners are told to reload. */
class ReloadAllClientToolWindowsTest {
  @Test
  void tellsTheToolWindowListenersOfTheProject(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    AtomicInteger reloads = new AtomicInteger();
    // The method reference counts each message published on the topic.
    project.getMessageBus().connect().subscribe(ToolWindowViewModelListener.TOPIC, reloads::incrementAndGet);

    // The arguments name the action to run against the project.
    Main.run(project, new String[]{"action", "ReloadAllClientToolWindows"});
    assertEquals(1, reloads.get());
  }
}
