/*
 * Collects the functions a Mako call can reach and resolves call names against them. Local
 * functions come from defs at the top of the file and in the enclosing def. Imported ones come
 * from functions inside namespace tags and from top-level Python functions of the file or module
 * that each namespace names. Results are multimaps keyed by call name, either bare or joined to
 * the namespace name with "." for resolution or ":" for completion. resolveFunctionCall matches
 * the element's text against these keys and against control-block targets, and no state is kept
 * between calls.
 */
package com.jetbrains.mako;

import com.google.common.collect.Sets;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public final class MakoUtil {
  /**
   * Builtin namespace names, kept private and handed out only as copies by getDefaultNamespaces.
   */
  @NonNls private static final HashSet<String> DEFAULT_NAMESPACES = Sets.newHashSet(MakoNames.SELF, "parent", MakoNames.LOCAL, "next");

  private MakoUtil() {}

  /**
   * Keys are function names, so two defs with the same name both stay listed; only direct children
   * are scanned, not defs nested deeper.
   */
  public static MultiMap<String, PsiElement> getAvailableLocalFunctions(PsiElement call) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoFunction.class);
    if (functions != null) {
      for (MakoFunction func : functions) {
        result.putValue(func.getName(), func);
      }

    }
    // Only the nearest enclosing def is checked; defs belonging to outer defs beyond it are not
    // added.
    MakoFunction def = PsiTreeUtil.getParentOfType(call, MakoFunction.class);
    if (def != null) {
      functions = PsiTreeUtil.getChildrenOfType(def, MakoFunction.class);
      if (functions != null) {
        for (MakoFunction func : functions) {
          result.putValue(func.getName(), func);
        }

      }
    }

    return result;
  }

  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement call) {
    return getAvailableImportedFunctions(call, false);
  }

  /**
   * Unlike getAvailableImportedFunctions, this keys by bare function names, since the qualifier is
   * already given; only namespaces whose name equals the qualifier contribute.
   */
  public static MultiMap<String, PsiElement> getFunctionsFromNamespace(PsiElement call, @NonNls String qualifier) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        if (qualifier.equals(namespace.getName())) {
          MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
          if (functions != null) {
            for (MakoFunction func : functions) {
                result.putValue(func.getName(), func);
            }
          }
          // A namespace with neither a file nor a module is skipped once its inline defs are
          // added, since there is nothing outside it to load.
          String fileName = namespace.getFile();
          if (fileName == null) {
            String module = namespace.getModule();
            if (module == null) continue;
          }

          // addNamespace is false, so Python functions also keep bare names, and the namespace's
          // import string filters which of them are included.
          result.putAllValues(functionsFromNamespace(namespace, namespace.getImport(), false, call.getProject(), false));
        }
      }
    }

    return result;
  }

  /**
   * Example: a def foo inside namespace ns is keyed "ns.foo", or "ns:foo" when forCompletion is
   * true.
   */
  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement call, boolean forCompletion) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
        if (functions != null) {
          for (MakoFunction func : functions) {
            if (forCompletion) {
              result.putValue(namespace.getName() + ":" + func.getName(), func);
            }
            else {
              result.putValue(namespace.getName() + "." + func.getName(), func);
            }
          }
        }
        String fileName = namespace.getFile();
        if (fileName != null || namespace.getModule() != null) {
          // This overload uses the namespace's own import string; with no import, Python functions
          // get the same prefix as inline defs.
          result.putAllValues(functionsFromNamespace(namespace, forCompletion, call.getProject()));
        }
      }
    }

    return result;
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace, boolean forCompletion, Project project) {
    return functionsFromNamespace(namespace, namespace.getImport(), forCompletion, project);
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace,
                                                                    @Nullable @NonNls String importString,
                                                                    boolean forCompletion,
                                                                    Project project) {
    return functionsFromNamespace(namespace, importString, forCompletion, project, true);
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace,
                                                                    @Nullable @NonNls String importString,
                                                                    boolean forCompletion,
                                                                    Project project,
                                                                    boolean addNamespace) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    String nameString = namespace.getName();
    // There is nothing to key by when the namespace has neither a name nor an import string.
    if (nameString == null && importString == null) return result;

    // A file attribute takes precedence over a module attribute; the file is looked up by name
    // alone, so every project file with that name contributes.
    if (namespace.getFile() != null) {
      final PsiFile[] files = FilenameIndex.getFilesByName(project, namespace.getFile(), GlobalSearchScope.projectScope(project));
      for (PsiFile psiFile : files) {
        result.putAllValues(getFunctionsFromFile(namespace, psiFile, importString, addNamespace, forCompletion));
      }
    }
    else if (namespace.getModule() != null) {
      // The dotted module name is resolved relative to this template file, and only results that
      // are files are scanned.
      List<PsiElement> modules = ResolveImportUtil.resolveModule(QualifiedName.fromDottedString(namespace.getModule()), namespace.getContainingFile(), false, 0);
      for (PsiElement m : modules) {
        if (m instanceof PsiFile) {
          result.putAllValues(getFunctionsFromFile(namespace, (PsiFile)m, importString, addNamespace, forCompletion));
        }
      }
    }

    return result;
  }

  /**
   * Scans only the top-level Python functions of the file.
   */
  private static MultiMap<String, PsiElement> getFunctionsFromFile(MakoNamespace namespace, PsiFile psiFile, @NonNls String importString, boolean addNamespace, boolean forCompletion) {
    MultiMap<String, PsiElement> result = new MultiMap<>();

    PyFunction[] functions = PsiTreeUtil.getChildrenOfType(psiFile, PyFunction.class);
    if (functions != null) {
      String nameString = namespace.getName();
      // Without an import string, each function is keyed by its bare name, or by a prefixed name
      // when addNamespace is set; with an import string, keys are always bare.
      if (importString == null) {
        for (PyFunction func : functions) {
          String qualifiedName;
          if (addNamespace) {
            if (forCompletion) {
              qualifiedName = nameString + ":" + func.getName();
            }
            else {
              qualifiedName = nameString + "." + func.getName();
            }
          }
          else {
            qualifiedName = func.getName();
          }
          result.putValue(qualifiedName, func);
        }
      }
      else {
        for (PyFunction func : functions) {
          String funcName = func.getName();
          // The wildcard takes every function; otherwise a function is taken when its name appears
          // in the import string, for example foo in "foo, bar".
          if ("*".equals(importString) || (funcName != null && importString.contains(funcName))) {
            result.putValue(funcName, func);
          }
        }
      }
    }
    return result;
  }

  /**
   * Local functions come first, then imported ones are added to the same multimap, so one key may
   * map to elements of both kinds.
   */
  public static MultiMap<String, PsiElement> getAvailableFunctions(PsiElement call) {
    MultiMap<String, PsiElement> result = getAvailableLocalFunctions(call);
    result.putAllValues(getAvailableImportedFunctions(call));
    return result;
  }

  public static List<ResolveResult> resolveFunctionCall(PsiElement psiElement) {
    List<ResolveResult> result = new ArrayList<>();
    // Inside a namespace tag, only that namespace's functions are tried and the method returns
    // early, skipping local, imported and control-block candidates.
    MakoNamespace namespace = PsiTreeUtil.getParentOfType(psiElement, MakoNamespace.class);
    if (namespace != null) {
      for (Map.Entry<String, Collection<PsiElement>> entry : functionsFromNamespace(namespace, false, psiElement.getProject()).entrySet()) {
        // This is an exact text match: a call written "ns.foo" matches only the "ns.foo" key,
        // never the "ns:foo" completion key.
        String qualifiedCallName = psiElement.getText();
        if (entry.getKey().equals(qualifiedCallName)) {
          for (PsiElement element : entry.getValue()) {
            result.add(new PsiElementResolveResult(element));
          }
        }
      }
      return result;
    }
    for (Map.Entry<String, Collection<PsiElement>> entry : getAvailableFunctions(psiElement).entrySet()) {
      String qualifiedCallName = psiElement.getText();
      if (entry.getKey().equals(qualifiedCallName)) {
        for (PsiElement element : entry.getValue()) {
          result.add(new PsiElementResolveResult(element));
        }
      }
    }
    // Target expressions of enclosing control blocks are also candidates, and they are compared by
    // text.
    for (PsiElement target : elementsFromControl(psiElement)) {
      if (target.getText().equals(psiElement.getText())) {
        result.add(new PsiElementResolveResult(target));
      }
    }
    return result;
  }

  /**
   * Walks outward through every enclosing control block, nearest first, collecting their direct
   * target expressions.
   */
  public static List<PyTargetExpression> elementsFromControl(PsiElement element) {
    List<PyTargetExpression> result = new ArrayList<>();
    for (MakoControlBlock controlBlock = PsiTreeUtil.getParentOfType(element, MakoControlBlock.class); controlBlock != null; controlBlock = PsiTreeUtil.getParentOfType(controlBlock, MakoControlBlock.class)) {
      List<PyTargetExpression> targets = PsiTreeUtil.getChildrenOfTypeAsList(controlBlock, PyTargetExpression.class);
      result.addAll(targets);
    }
    return result;
  }

  public static Set<String> getDefaultNamespaces() {
    // Returns a fresh mutable copy, so callers may change it without affecting the shared set.
    return Sets.newHashSet(DEFAULT_NAMESPACES);
  }
}
