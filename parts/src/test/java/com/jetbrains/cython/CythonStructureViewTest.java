/*
 * Builds Cython's structure view for a .pyx file through the factory registered for the Cython
 * language and checks its whole tree as one string. The test starts a project and finds the file's
 * PSI. It then builds the model with a null editor. The model must offer the alphabetical sorter
 * alone. The shown helper renders each element's presentable text followed by its children, and
 * the expected string has norm's local i left out.
 */
package com.jetbrains.cython;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.Sorter;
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

/** Cython's structure view, as the registered factory builds it for a .pyx file. */
class CythonStructureViewTest {
  @Test
  void showsDeclarationsNestedAndAFunctionsLocalsNot(@TempDir Path folder) throws Exception {
    // The text has one example of each kind: a variable, a typedef, a struct with two fields, and
    // a class with an attribute and a method whose local i must not show.
    Files.writeString(folder.resolve("m.pyx"), "cdef int LIMIT = 10\n" +
                                               "ctypedef unsigned long ulong\n" +
                                               "cdef struct Point:\n" +
                                               "    double x, y\n" +
                                               "cdef class Vector:\n" +
                                               "    cdef public int n\n" +
                                               "    cpdef double norm(self):\n" +
                                               "        cdef int i\n" +
                                               "        return 0\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // orElseThrow fails the test when no factory is registered with a Cython language attribute.
    PsiStructureViewFactory factory = (PsiStructureViewFactory)Registry.entries("com.intellij.lang.psiStructureViewFactory").stream()
      .filter(entry -> "Cython".equals(entry.attributes.get("language"))).findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("m.pyx").toString()));
    // The builder is cast to the tree-based kind. The model is created with a null editor, since
    // no editor is open.
    StructureViewModel model = ((TreeBasedStructureViewBuilder)factory.getStructureViewBuilder(file)).createStructureViewModel(null);
    // The array must hold exactly one sorter, the alphabetical one.
    assertArrayEquals(new Sorter[]{Sorter.ALPHA_SORTER}, model.getSorters());
    // The children follow source order rather than name order: the sorter is offered by the model,
    // not applied to getChildren. norm has no children and prints bare.
    assertEquals("m.pyx[LIMIT, ulong, Point[x, y], Vector[n, norm]]", shown(model.getRoot()));
  }

  /**
   * Recursively renders the tree: a leaf prints its text alone, and any other element appends
   * List.toString of its rendered children. A struct with leaves x and y thus becomes "Point[x,
   * y]".
   */
  private static String shown(TreeElement element) {
    List<String> children = new ArrayList<>();
    for (TreeElement child : element.getChildren()) children.add(shown(child));
    String text = element.getPresentation().getPresentableText();
    return children.isEmpty() ? text : text + children;
  }
}
