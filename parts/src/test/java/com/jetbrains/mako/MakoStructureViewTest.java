/*
 * Builds Mako's structure view for a three-block template. It writes the file and starts the IDE
 * on its folder, then takes the structure-view factory registered for Mako and builds a model from
 * it. It records each top-level child as presentable text and location, joined by `|`.
 */
package com.jetbrains.mako;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Mako's structure view, as the registered factory builds it for a template. */
class MakoStructureViewTest {
  @Test
  void listsTheTemplatesDefsAndCodeBlocksInTextOrder(@TempDir Path folder) throws Exception {
    // The three blocks are a module-level code block, a def and a namespace tag.
    Files.writeString(folder.resolve("page.mako"), "<%! import os %>\n" +
                                                   "<%def name=\"greet(name)\">Hello ${name}</%def>\n" +
                                                   "<%namespace name=\"util\" file=\"util.mako\"/>\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    PsiStructureViewFactory factory = (PsiStructureViewFactory)Registry.entries("com.intellij.lang.psiStructureViewFactory").stream()
      .filter(entry -> "Mako".equals(entry.attributes.get("language"))).findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.mako").toString()));
    // A null result would pass the cast, so it is caught by the assertion that follows.
    TreeBasedStructureViewBuilder builder = (TreeBasedStructureViewBuilder)factory.getStructureViewBuilder(file);
    assertNotNull(builder, "no structure view for a Mako template over HTML");
    // The model is created without an editor.
    StructureViewTreeElement root = builder.createStructureViewModel(null).getRoot();
    List<String> shown = new ArrayList<>();
    for (TreeElement child : root.getChildren()) {
      // A missing location prints as `null` in the joined entry.
      shown.add(child.getPresentation().getPresentableText() + "|" + child.getPresentation().getLocationString());
    }
    // a tag block (the namespace) shows its attributes beside its name
    assertEquals(List.of("python code block |null", "def|null", "namespace|name=\"util\" file=\"util.mako\" "), shown);
  }
}
