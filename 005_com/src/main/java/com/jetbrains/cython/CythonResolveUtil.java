/*
 * Turns Cython cimport and include names into files or into elements inside them. The search path
 * holds, in order, the anchor's own directory, the project source roots, and the Includes
 * directory of the resolvable Cython package. findCythonFile builds candidate relative paths from
 * a dotted name and returns the first one found under any root. getImportedElement drives this and
 * also steps into package __init__ files. Results are turned into CythonFile PSI, and any file
 * that is not Cython PSI yields null. The class keeps no state, so every call starts from fresh
 * lookups.
 */
package com.jetbrains.cython;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameResolverImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.cython.CythonNames.*;

/**
 * Resolve utils.
 */
public class CythonResolveUtil {
  /**
   * Only static helpers are held, so instances are not needed.
   */
  private CythonResolveUtil() {

  }

  /**
   * Chooses which extension candidates findCythonFile adds. Package __init__ candidates are added
   * whatever the set contains.
   */
  public enum CythonFileType {REGULAR, DEFINITION, INCLUDE}

  /**
   * Returns a file when source is null, and otherwise the element named target inside the source
   * module. For "from pkg cimport mod", source pkg finds pkg/__init__.pxd, so mod is first sought
   * as pkg/mod.pxd. Only if that fails is mod looked up by name inside the __init__ file.
   */
  @Nullable
  public static PsiElement getImportedElement(@Nullable PyQualifiedName source,
                                              @NotNull PyQualifiedName target,
                                              @NotNull PsiElement anchor,
                                              EnumSet<CythonFileType> types) {
    final boolean resolveSourceTarget = source == null;
    if (resolveSourceTarget) {
      // With no source, the first component of target names the module to find. A target with no
      // components is used as is.
      if (target.getComponentCount() > 0) {
        source = PyQualifiedName.fromComponents(target.getComponents().get(0));
      }
      else {
        source = target;
      }
    }
    final VirtualFile sourceFile = CythonResolveUtil.findCythonFile(getIncludePath(anchor), source, types);
    if (sourceFile == null) {
      return null;
    }
    // A package __init__ file means the target may be a submodule, so the search is limited to
    // that package's directory.
    if (CythonResolveUtil.isPackageInit(sourceFile)) {
      final VirtualFile targetPackageInitFile = CythonResolveUtil.findCythonFile(Collections.singletonList(sourceFile.getParent()), target, types);
      if (targetPackageInitFile != null) {
        return CythonResolveUtil.toCythonFile(anchor.getProject(), targetPackageInitFile);
      }
    }
    final CythonFile targetFile = CythonResolveUtil.toCythonFile(anchor.getProject(), sourceFile);
    // A null source asks for the module itself, so no element lookup follows.
    if (resolveSourceTarget) {
      return targetFile;
    }
    // The dotted target string is passed to getElementNamed as a whole name.
    return targetFile != null ? targetFile.getElementNamed(target.toString()) : null;
  }

  /**
   * Roots are tried in list order and the first hit wins, so earlier roots shadow later ones. An
   * empty list returns null.
   */
  @Nullable
  public static VirtualFile findFile(List<VirtualFile> roots, String internalPath) {
    for (VirtualFile vfile : roots) {
      final VirtualFile localResult = vfile.findFileByRelativePath(internalPath);
      if (localResult != null) {
        return localResult;
      }
    }
    return null;
  }

  /**
   * The local directory comes first, so a sibling .pxd shadows a same-named file in the source
   * roots or the Cython Includes directory. A file with no parent directory is left out of the
   * path rather than failing.
   */
  public static List<VirtualFile> getIncludePath(@NotNull PsiElement anchor) {
    final List<VirtualFile> includePath = new ArrayList<VirtualFile>();

    final PsiDirectory containerDir = anchor.getContainingFile().getParent();
    if (containerDir != null) {
      includePath.add(containerDir.getVirtualFile());
    }

    includePath.addAll(PyUtil.getSourceRoots(anchor));

    final VirtualFile standardIncludePath = getStandardIncludePath(anchor);
    if (standardIncludePath != null) {
      includePath.add(standardIncludePath);
    }

    return includePath;
  }

  /**
   * Candidate order beats root order: each candidate is tried under every root before the next
   * candidate. For source a.b with only DEFINITION, the candidates are a/b/__init__.pxd,
   * a/b/__init__.py and a/b.pxd, so a package directory wins over a same-named .pxd file.
   */
  @Nullable
  public static VirtualFile findCythonFile(List<VirtualFile> includePath,
                                           PyQualifiedName source,
                                           EnumSet<CythonFileType> types) {
    final String sourceBasePath = StringUtil.join(source.getComponents(), "/");
    final List<String> candidatePaths = new ArrayList<String>();
    candidatePaths.add(String.format("%s/%s", sourceBasePath, DEFINITION_PACKAGE_INIT));
    candidatePaths.add(String.format("%s/%s", sourceBasePath, PyNames.INIT_DOT_PY));
    if (types.contains(CythonFileType.REGULAR)) {
      candidatePaths.add(String.format("%s.%s", sourceBasePath, REGULAR_EXT));
    }
    if (types.contains(CythonFileType.DEFINITION)) {
      candidatePaths.add(String.format("%s.%s", sourceBasePath, DEFINITION_EXT));
    }
    if (types.contains(CythonFileType.INCLUDE)) {
      candidatePaths.add(String.format("%s.%s", sourceBasePath, INCLUDE_EXT));
    }
    for (String candidatePath : candidatePaths) {
      final VirtualFile sourceFile = findFile(includePath, candidatePath);
      if (sourceFile != null) {
        return sourceFile;
      }
    }
    return null;
  }

  /**
   * Returns the .pxd that pairs with a .pyx file in the same directory, for example spam.pyx gives
   * spam.pxd. A file that is not .pyx, or that exists only in memory, yields null.
   */
  @Nullable
  public static CythonFile findImplicitDefinitionFile(PsiElement element) {
    final VirtualFile elementVirtualFile = element.getContainingFile().getVirtualFile();
    if (elementVirtualFile != null && REGULAR_EXT.equals(elementVirtualFile.getExtension())) {
      // Only the bare file name is used, so the search stays inside the file's own directory
      // rather than a dotted package path.
      final PyQualifiedName elementFileQualifiedName = PyQualifiedName.fromComponents(elementVirtualFile.getNameWithoutExtension());
      final VirtualFile elementParent = elementVirtualFile.getParent();
      if (elementParent != null) {
        final VirtualFile definitionFile = findCythonFile(Collections.singletonList(elementParent),
                                                          elementFileQualifiedName, EnumSet.of(CythonFileType.DEFINITION));
        if (definitionFile != null) {
          return toCythonFile(element.getProject(), definitionFile);
        }
      }
    }
    return null;
  }

  /**
   * Compares the name only, so any directory's __init__.pxd or __init__.py counts.
   */
  public static boolean isPackageInit(VirtualFile file) {
    final String fname = file.getName();
    return fname.equals(DEFINITION_PACKAGE_INIT) || fname.equals(PyNames.INIT_DOT_PY);
  }

  /**
   * A file whose PSI is not a CythonFile yields null, and getImportedElement then returns null as
   * well.
   */
  @Nullable
  public static CythonFile toCythonFile(Project project, VirtualFile vfile) {
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(vfile);
    return psiFile instanceof CythonFile ? (CythonFile)psiFile : null;
  }

  /**
   * Null when the Cython package cannot be resolved or has no Includes child, and the include path
   * then simply lacks this entry.
   */
  @Nullable
  private static VirtualFile getStandardIncludePath(@NotNull PsiElement anchor) {
    final VirtualFile standardPackage = getCythonPackageDirectory(anchor);
    if (standardPackage != null) {
      final VirtualFile standardIncludePath = standardPackage.findChild("Includes");
      if (standardIncludePath != null) {
        return standardIncludePath;
      }
    }
    return null;
  }

  /**
   * Resolves the qualified name "Cython" from the anchor's context and takes the first result. A
   * result that is not a directory is treated as not found.
   */
  @Nullable
  private static VirtualFile getCythonPackageDirectory(@NotNull PsiElement anchor) {
    // Locate the directory of the "Cython" package
    final PsiElement cythonPackage = new QualifiedNameResolverImpl("Cython")
      .fromElement(anchor)
      .withoutForeign()
      .firstResult();
    if (cythonPackage instanceof PsiDirectory) {
      return ((PsiDirectory)cythonPackage).getVirtualFile();
    }
    return null;
  }
}
