/*
 * Checks where VmStatusUtil places a machine's synced_folders file, which is under
 * .vagrant/machines/<machine>/<provider> in the project's base path. It also checks how
 * SyncedFolders.Companion.parse reads that file: an entry is found by implementation and then by
 * folder id, and truncated JSON raises IOException.
 */
package com.jetbrains.plugins.vagrant.state.vm;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SyncedFoldersTest {
  @Test
  void readsTheFoldersVagrantRecordedForAMachine(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path file = VmStatusUtil.INSTANCE.getSyncedFoldersPath(project.getBasePath(), "default", "virtualbox");
    // Both sides are made absolute, so the check holds even if either path is relative.
    assertEquals(folder.resolve(".vagrant/machines/default/virtualbox/synced_folders").toAbsolutePath(), file.toAbsolutePath());
    Files.createDirectories(file.getParent());
    // as vagrant 2.3 writes it: implementation -> folder id -> folder
    Files.writeString(file, "{\"virtualbox\":{\"/vagrant\":{\"guestpath\":\"/vagrant\",\"hostpath\":\"" + folder +
                            "\",\"disabled\":false,\"__vagrantfile\":true}}}");

    SyncedFolder.Folder shared = SyncedFolders.Companion.parse(file.toFile()).getImplementations().get("virtualbox").getFolders().get("/vagrant");
    assertEquals("/vagrant", shared.getGuestPath());
    assertEquals(folder.toString(), shared.getHostPath());
    assertFalse(shared.getDisabled());

    // The object is cut off after its first key, so the text is no longer valid JSON.
    Files.writeString(file, "{\"virtualbox\":");
    assertThrows(IOException.class, () -> SyncedFolders.Companion.parse(file.toFile()));
  }
}
