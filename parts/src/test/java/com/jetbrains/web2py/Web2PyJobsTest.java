/*
 * Checks two web2py extensions after starting the application on a temporary folder laid out
 * first: the import resolver and the project view tree structure provider. extension picks a
 * registered instance out of the registry by extension point name and class. Each test casts that
 * instance to the platform interface and calls it directly. The resolver gets a qualified name and
 * a context that provides only the project. The provider gets a parent node and its children.
 */
package com.jetbrains.web2py;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.web2py.projectView.Web2PyBaseDirNode;
import com.jetbrains.web2py.projectView.Web2PyLibDirNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Web2PyJobsTest {
  /**
   * Returns the first registered instance of the class under that name, or throws
   * NoSuchElementException if there is none.
   */
  private static Object extension(String kind, Class<?> aClass) {
    return Registry.entries(kind).stream().map(e -> e.instance).filter(aClass::isInstance).findFirst().orElseThrow();
  }

  @Test
  void anApplicationsImportsResolveFromItsModulesFolder(@TempDir Path folder) throws Exception {
    // The folders and tools.py are written before the start, so the project opens on a folder that
    // already holds them.
    for (String dir : List.of("controllers", "views", "models", "modules/util")) Files.createDirectories(folder.resolve(dir));
    Files.writeString(folder.resolve("modules/tools.py"), "X = 1\n");
    // Here Main.start returns the opened project, which the context below hands to the resolver.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PyImportResolver resolver = (PyImportResolver)extension("Pythonid.importResolver", com.jetbrains.web2py.psi.Web2PyImportResolver.class);
    PyQualifiedNameResolveContext context = new PyQualifiedNameResolveContext() {
      @Override
      public PsiFile getFootholdFile() {
        return null;
      }

      @Override
      public Project getProject() {
        return project;
      }
    };

    // Traces: "tools" resolves to the file modules/tools.py, "util" to the folder modules/util,
    // and "missing" to null.
    PsiElement file = resolver.resolveImportReference(QualifiedName.fromDottedString("tools"), context, true);
    assertEquals("tools.py", assertInstanceOf(PsiFile.class, file).getName());
    PsiElement directory = resolver.resolveImportReference(QualifiedName.fromDottedString("util"), context, true);
    assertEquals("util", assertInstanceOf(PsiDirectory.class, directory).getName());
    assertNull(resolver.resolveImportReference(QualifiedName.fromDottedString("missing"), context, true));
  }

  @Test
  void theProjectViewShowsAWeb2PyFolderAsItsLibrary(@TempDir Path folder) throws Exception {
    // The base folder holds both gluon and applications.
    Files.createDirectories(folder.resolve("gluon"));
    Files.createDirectories(folder.resolve("applications"));
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    TreeStructureProvider provider = (TreeStructureProvider)extension("com.intellij.treeStructureProvider",
                                                                      com.jetbrains.web2py.projectView.Web2PyTreeStructureProvider.class);
    ViewSettings settings = new ViewSettings() { };
    PsiDirectory base = PsiManager.getInstance(project).findDirectory(project.getBaseDir());
    PsiDirectory applications = base.findSubdirectory("applications");
    // The parent node is the base folder, and its children are a second node for the base folder
    // and one for applications.
    PsiDirectoryNode root = new PsiDirectoryNode(project, base, settings);
    List<AbstractTreeNode<?>> children = new ArrayList<>(List.of(new PsiDirectoryNode(project, base, settings),
                                                                   new PsiDirectoryNode(project, applications, settings)));

    // modify returns a collection, so the result is copied into a list to index it.
    List<AbstractTreeNode<?>> modified = new ArrayList<>(provider.modify(root, children, settings));
    // the base folder becomes web2py's own node; another folder stays as it was
    assertInstanceOf(Web2PyBaseDirNode.class, modified.get(0));
    // The applications node is passed through as the same object.
    assertSame(children.get(1), modified.get(1));
    // under it, the web2py folder itself (the one holding gluon) is shown as the library
    List<AbstractTreeNode<?>> libraries = new ArrayList<>(provider.modify(modified.get(0), List.of(new PsiDirectoryNode(project, base, settings)), settings));
    assertInstanceOf(Web2PyLibDirNode.class, libraries.get(0));
    // The library node's label must not be empty.
    assertNotEquals("", libraries.get(0).getPresentation().getPresentableText());
  }
}
