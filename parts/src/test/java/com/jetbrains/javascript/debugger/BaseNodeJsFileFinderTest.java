/*
 * Tests the Node.js debugger's file finder and the similarity picker on real files in a temporary
 * project. The finder is taken from its extension point and maps a script URL to the project file
 * that shares the longest path suffix with it, and maps a local URL back to the same file. The
 * second test builds two near copies of one source and expects the picker to choose the closer
 * one, and to choose nothing for unrelated text.
 */
package com.jetbrains.javascript.debugger;

import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BaseNodeJsFileFinderTest {
  @Test
  void findsAScriptUrlByItsLongestPathSuffixUnderAContentRoot(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("lib/util"));
    Files.writeString(folder.resolve("lib/util/a.js"), "exports.a = 1;\n");
    // A root-level a.js matches only the last path segment, so it competes with the deeper file
    // and must lose.
    Files.writeString(folder.resolve("a.js"), "top\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The first registered finder on the extension point is assumed to be the base Node.js finder.
    BaseNodeJsFileFinder finder = (BaseNodeJsFileFinder)new ExtensionPointName<>("com.intellij.javascript.debugger.fileFinder").getExtensionList().get(0);

    // The path /srv/app/lib/util/a.js shares three trailing segments (lib/util/a.js) with the
    // nested file but only one with the root a.js, so the nested file wins.
    VirtualFile found = finder.findFile(Urls.parseEncoded("http://localhost:3000/srv/app/lib/util/a.js"), project);
    assertEquals(folder.resolve("lib/util/a.js").toString(), found.getPath());
    assertNull(finder.findFile(Urls.parseEncoded("http://localhost:3000/srv/missing.js"), project));
    // The first remote URL of a found file is a local-file URL, and resolving it again must give
    // the same file.
    Url local = finder.getRemoteUrls(found).get(0);
    assertTrue(local.isInLocalFileSystem());
    assertEquals(found, finder.findFile(local, project));
  }

  @Test
  void choosesTheProjectFileMostLikeTheScriptsSource(@TempDir Path folder) throws Exception {
    StringBuilder source = new StringBuilder();
    // Forty lines of the form "var lineN = N;", for N from 0 to 39.
    for (int i = 0; i < 40; i++) source.append("var line").append(i).append(" = ").append(i).append(";\n");
    Files.createDirectories(folder.resolve("client"));
    Files.createDirectories(folder.resolve("server"));
    Files.writeString(folder.resolve("client/main.js"), source.toString().replace("line3 ", "other3 "));
    // Replacing "= 1" changes eleven lines (1 and 10 to 19), so the server copy differs more than
    // the client copy.
    Files.writeString(folder.resolve("server/main.js"), source.toString().replace("= 1", "= 100"));
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    LocalFileSystem fs = LocalFileSystem.getInstance();
    VirtualFile client = fs.findFileByPath(folder.resolve("client/main.js").toString());
    VirtualFile server = fs.findFileByPath(folder.resolve("server/main.js").toString());

    assertEquals(client, JavaScriptDebugProcessKtKt.selectMostSimilarFile(List.of(server, client), source.toString(), project));
    // too unlike (under the rename score) or too different in size: none
    assertNull(JavaScriptDebugProcessKtKt.selectMostSimilarFile(List.of(server, client), "alert(1);\n", project));
  }
}
