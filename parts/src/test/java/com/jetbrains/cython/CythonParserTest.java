/*
 * Parses one shared Cython module in three ways. The module covers cimports, a DEF macro, a
 * struct, a cdef class with a cpdef method and an except? clause, an old for-from loop, a cast and
 * sizeof, and an extern block. The first test runs open and checks the printed tokens, tree nodes,
 * problems and colouring. The second reads the PSI through its accessors. The third checks the
 * errors reported for broken declarations. The start helper starts a project whose printed output
 * goes into the given buffer.
 */
package com.jetbrains.cython;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.cython.psi.CythonNamedElement;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonVariable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CythonParserTest {
  /**
   * Positions in this text matter: the PSI test takes the class body's third statement as norm.
   * The first "double" sits in the field line of Point, which is the spot the colour check
   * measures.
   */
  private static final String MODULE =
    "cimport cython\n" +
    "from libc.stdlib cimport malloc\n" +
    "DEF SIZE = 10\n" +
    "cdef struct Point:\n" +
    "    double x, y\n" +
    "cdef class Vector:\n" +
    "    cdef public int n\n" +
    "    cdef double *data\n" +
    "    cpdef double norm(self) except? -1:\n" +
    "        cdef int i\n" +
    "        for i from 0 <= i < self.n by 1:\n" +
    "            s = <double>self.data[i] + sizeof(int)\n" +
    "        return s\n" +
    "cdef extern from \"math.h\":\n" +
    "    double sqrt(double x) nogil\n";

  private static Project start(Path folder, ByteArrayOutputStream output) throws Exception {
    return Main.start(folder, new PrintStream(output, true));
  }

  @Test
  void opensPyxWithItsTokensTreeAndNoProblems(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("m.pyx"), MODULE);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.run(start(folder, output), new String[]{"open", "m.pyx"});
    String printed = output.toString();
    assertTrue(printed.contains("file m.pyx: file type Cython, language Cython"), printed);
    // cpdef comes out as a keyword token of its own.
    assertTrue(printed.contains("CPDEF_KEYWORD 'cpdef'"), printed);
    // The QUESTION token comes from the except? -1 clause of norm.
    assertTrue(printed.contains("QUESTION '?'"), printed);
    for (String node : List.of("CYTHON_CIMPORT_STATEMENT CythonCImportStatement", "CYTHON_FROM_CIMPORT_STATEMENT CythonFromCImportStatement",
                               "CYTHON_MACRO_DEF_STATEMENT CythonMacroDefStatement", "CYTHON_STRUCT_OR_UNION_DECLARATION CythonStructOrUnion",
                               "CYTHON_CLASS_DECLARATION CythonClass", "CYTHON_FUNCTION_DECLARATION CythonFunction",
                               "CYTHON_EXCEPTION_DECL CythonExceptionDecl", "CYTHON_FOR_PART CythonForPart",
                               "CYTHON_TYPECAST_EXPRESSION CythonTypeCastExpression", "CYTHON_SIZEOF_EXPRESSION CythonSizeOfExpression",
                               "CYTHON_CDEF_BLOCK CythonCdefBlock")) {
      assertTrue(printed.contains(node), node);
    }
    // Takes everything from "problems:" onward. If that word is missing, indexOf gives -1 and
    // substring throws, which fails the test.
    String problems = printed.substring(printed.indexOf("problems:"));
    assertFalse(problems.contains("ERROR"), problems);
    // C type names are coloured as builtin names, each once
    int doubleAt = MODULE.indexOf("double");
    String colour = doubleAt + "-" + (doubleAt + "double".length()) + " INFORMATION: (colour PY.BUILTIN_NAME)";
    // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
    // number of occurrences even when one ends the text.
    assertEquals(1, problems.split(java.util.regex.Pattern.quote(colour), -1).length - 1, problems);
  }

  @Test
  void declarationsGiveTheirNamesFieldsAndAttributes(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("m.pyx"), MODULE);
    Project project = start(folder, new ByteArrayOutputStream());
    PsiFile psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("m.pyx").toString()));
    CythonFile file = assertInstanceOf(CythonFile.class, psi);

    // getElementNamed finds top-level names. The single line "double x, y" yields two fields, in
    // source order.
    CythonStructOrUnion point = assertInstanceOf(CythonStructOrUnion.class, file.getElementNamed("Point"));
    assertEquals(List.of("x", "y"), point.getFields().stream().map(CythonVariable::getName).collect(Collectors.toList()));

    CythonClass vector = assertInstanceOf(CythonClass.class, file.getElementNamed("Vector"));
    // The two cdef lines of the class give n and data; the method norm is not among the
    // attributes.
    assertEquals(List.of("n", "data"), vector.getCythonAttributes().stream().map(CythonNamedElement::getName).collect(Collectors.toList()));
    // Vector has a body. sqrt in the extern block has none, and it is the one reported as a
    // forward declaration.
    assertFalse(vector.isForwardDeclaration());

    // The body's statements are the two cdef fields and then norm, so index 2 shifts if a
    // statement is added before it.
    PsiElement norm = vector.getStatementList().getStatements()[2];
    CythonFunction function = assertInstanceOf(CythonFunction.class, norm);
    assertEquals("norm", function.getName());
    // cpdef makes norm a Cython-level function, and its containing class is the very Vector
    // element.
    assertTrue(function.isCythonLevel());
    assertSame(vector, function.getContainingClass());
    assertEquals("self", function.getParameterList().getParameters()[0].getName());
    // the loop variable declared in the body is the function's own C name, before its parameters
    assertEquals("i", function.getCythonNamedElements().get(0).getName());

    CythonFunction sqrt = assertInstanceOf(CythonFunction.class, file.getElementNamed("sqrt"));
    assertTrue(sqrt.isForwardDeclaration());
  }

  @Test
  void reportsBrokenDeclarations(@TempDir Path folder) throws Exception {
    // packed followed by union draws "'struct' expected". The parameter list left open at the end
    // of the text draws "')' expected".
    Files.writeString(folder.resolve("b.pyx"), "ctypedef packed union U:\n    int a\ncdef int f(int x\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.run(start(folder, output), new String[]{"open", "b.pyx"});
    String problems = output.toString().substring(output.toString().indexOf("problems:"));
    assertTrue(problems.contains("')' expected"), problems);
    assertTrue(problems.contains("'struct' expected"), problems);
  }
}
