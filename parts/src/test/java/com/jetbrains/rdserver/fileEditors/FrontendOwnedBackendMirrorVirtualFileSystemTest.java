/*
 * Checks the mirror file system that Main.start registers under the frontend-owned-backend-mirror
 * protocol. A file made from a descriptor takes its trimmed display name and is found again by
 * URL; a file found by path alone is named from its id. Malformed paths find nothing.
 */
package com.jetbrains.rdserver.fileEditors;

import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

/** The mirror file system as the start registers it: files found by their path, named from the descriptor or from the id. */
class FrontendOwnedBackendMirrorVirtualFileSystemTest {
  /**
   * URL-safe Base64 of the UTF-8 bytes; the second and third path segments are built this way.
   */
  private static String segment(String value) {
    return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void findsAndNamesMirrorFiles(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    VirtualFileSystem fileSystem = VirtualFileManager.getInstance().getFileSystem("frontend-owned-backend-mirror");
    assertInstanceOf(FrontendOwnedBackendMirrorVirtualFileSystem.class, fileSystem);

    VirtualFile named = ((FrontendOwnedBackendMirrorVirtualFileSystem)fileSystem)
      .getOrCreateFile(new FrontendOwnedBackendMirrorFileDescriptor("log", "client/idea.log", " client: idea.log ", null));
    assertEquals("client: idea.log", named.getName());
    // A URL made of the protocol and the file's path resolves to the same instance.
    assertSame(named, VirtualFileManager.getInstance().findFileByUrl("frontend-owned-backend-mirror://" + named.getPath()));

    // found by its path alone, a file is named after its id, separators replaced, until a descriptor names it
    VirtualFile byPath = fileSystem.findFileByPath("1/" + segment("log") + "/" + segment("a/b\\c"));
    // Both the slash and the backslash in a/b\c become underscores, giving a_b_c.
    assertEquals("a_b_c", byPath.getName());
    ((FrontendOwnedBackendMirrorVirtualFileSystem)fileSystem)
      .getOrCreateFile(new FrontendOwnedBackendMirrorFileDescriptor("log", "a/b\\c", "", null));
    assertEquals("a_b_c", byPath.getName());

    // Paths that find nothing: a first segment other than 1, a trailing slash, a blank kind, and a
    // kind that is not Base64, since % lies outside its alphabet.
    assertNull(fileSystem.findFileByPath("2/" + segment("log") + "/" + segment("x")));
    assertNull(fileSystem.findFileByPath("1/" + segment("log") + "/" + segment("x") + "/"));
    assertNull(fileSystem.findFileByPath("1/" + segment(" ") + "/" + segment("x")));
    assertNull(fileSystem.findFileByPath("1/%%/" + segment("x")));
  }
}
