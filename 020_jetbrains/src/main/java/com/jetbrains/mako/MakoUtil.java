/*
 * Collects the functions a Mako template element can call and resolves a called name to its
 * targets. Local defs come from the top level of the containing file and from the nearest
 * enclosing def. Imported functions come from namespace elements at the top level of the file.
 * These are either defs declared inside the namespace, or top-level Python functions of the file
 * or module the namespace names. Results are MultiMaps keyed by call name, so one key can hold
 * several elements. Depending on the flags, keys look like "ns.name", "ns:name" or a bare name.
 * resolveFunctionCall matches the anchor's text against these keys and, outside a namespace, also
 * against loop targets of the enclosing control blocks.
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
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class MakoUtil {

  /**
   * The private constructor keeps this a holder of static helpers that is never instantiated.
   */
  private MakoUtil() {
  }

  /**
   * Get available macro functions (<def>). Only ones from current file
   *
   * @param anchor element inside template
   * @return map of available local functions
   */
  public static MultiMap<String, PsiElement> getAvailableLocalFunctions(PsiElement anchor) {
    MultiMap<String, PsiElement> availableFunctions = new MultiMap<String, PsiElement>();
    PsiFile psiFile = anchor.getContainingFile();
    // local namespace
    MakoFunction[] localFunctions = PsiTreeUtil.getChildrenOfType(psiFile, MakoFunction.class);
    if (localFunctions != null) {
      for (MakoFunction f : localFunctions) {
        // Keys are unqualified names, so two defs with the same name are both kept under one key.
        availableFunctions.putValue(f.getName(), f);
      }
    }
    // in defs we may also use other functions from parent def as well
    MakoFunction parentFunction = PsiTreeUtil.getParentOfType(anchor, MakoFunction.class);
    if (parentFunction != null) {
      MakoFunction[] parentSiblings = PsiTreeUtil.getChildrenOfType(parentFunction, MakoFunction.class);
      if (parentSiblings != null) {
        for (MakoFunction f : parentSiblings) {
          availableFunctions.putValue(f.getName(), f);
        }
      }
    }
    return availableFunctions;
  }

  /**
   * Get available imported functions: those declared in the file's namespaces
   * and those from the files or modules the namespaces refer to
   */
  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement anchor) {
    return getAvailableImportedFunctions(anchor, false);
  }

  /**
   * Returns the functions of every top-level namespace whose name equals namespaceName, keyed by
   * bare function name. namespaceName must not be null, because equals is called on it.
   */
  public static MultiMap<String, PsiElement> getFunctionsFromNamespace(PsiElement anchor, String namespaceName) {
    MultiMap<String, PsiElement> availableFunctions = new MultiMap<String, PsiElement>();
    PsiFile file = anchor.getContainingFile();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        if (namespaceName.equals(namespace.getName())) {
          MakoFunction[] localFunctions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
          if (localFunctions != null) {
            for (MakoFunction f : localFunctions) {
              availableFunctions.putValue(f.getName(), f);
            }
          }
          if (namespace.getFile() != null || namespace.getModule() != null) {
            // The namespace's import string is passed as the name filter, and prefixing is turned
            // off. Keys from the referenced file or module therefore come out bare whether or not
            // an import is set.
            availableFunctions.putAllValues(functionsFromNamespace(namespace, namespace.getImport(), false, anchor.getProject(), false));
          }
        }
      }
    }
    return availableFunctions;
  }

  /**
   * invokableOnly only switches the separator. For namespace "lib" with def "show", the key is
   * "lib:show" when true and "lib.show" when false.
   */
  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement anchor, boolean invokableOnly) {
    MultiMap<String, PsiElement> availableFunctions = new MultiMap<String, PsiElement>();
    PsiFile psiFile = anchor.getContainingFile();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(psiFile, MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        MakoFunction[] localFunctions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
        if (localFunctions != null) {
          for (MakoFunction f : localFunctions) {
            if (invokableOnly) {
              availableFunctions.putValue(namespace.getName() + ":" + f.getName(), f);
            } else {
              availableFunctions.putValue(namespace.getName() + "." + f.getName(), f);
            }
          }
        }
        if (namespace.getFile() != null || namespace.getModule() != null) {
          // This overload filters by the namespace's import string. When an import is set,
          // functionsFromFile returns bare keys here, unlike the prefixed keys of the defs above.
          availableFunctions.putAllValues(functionsFromNamespace(namespace, invokableOnly, anchor.getProject()));
        }
      }
    }
    return availableFunctions;
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace, boolean requireColon, Project project) {
    // The namespace's import string becomes the name filter, and the namespace name is prepended
    // to the keys.
    return functionsFromNamespace(namespace, namespace.getImport(), requireColon, project);
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace,
                                                                   @Nullable String restrictToNames,
                                                                   boolean requireColon, Project project) {
    return functionsFromNamespace(namespace, restrictToNames, requireColon, project, true);
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace,
                                                                   @Nullable String restrictToNames,
                                                                   boolean requireColon,
                                                                   Project project,
                                                                   boolean prependNamespaceName) {
    MultiMap<String, PsiElement> functionMap = new MultiMap<String, PsiElement>();
    // invalid namespace
    if (namespace.getName() == null && restrictToNames == null) {
      return functionMap;
    }
    // The file attribute takes precedence over the module attribute: when both are set, only the
    // file lookup runs. The file is found by exact name in project scope, so every project file
    // with that name contributes functions.
    if (namespace.getFile() != null) {
      PsiFile[] files = FilenameIndex.getFilesByName(project, namespace.getFile(),
                                                                GlobalSearchScope.projectScope(project));
      for (PsiFile file : files) {
        functionMap.putAllValues(functionsFromFile(namespace, file, restrictToNames, prependNamespaceName, requireColon));
      }
    } else if (namespace.getModule() != null) {
      // The module is resolved as a dotted name relative to the namespace's file. Only results
      // that are files are used, so a module that resolves to a directory contributes nothing.
      List<PsiElement> modules = ResolveImportUtil.resolveModule(PyQualifiedName.fromDottedString(namespace.getModule()), namespace.getContainingFile(), false, 0);
      for (PsiElement e : modules) {
        if (e instanceof PsiFile) {
          functionMap.putAllValues(functionsFromFile(namespace, (PsiFile)e, restrictToNames, prependNamespaceName, requireColon));
        }
      }
    }
    return functionMap;
  }

  private static MultiMap<String, PsiElement> functionsFromFile(MakoNamespace namespace, PsiFile file,
                                                                String restrictToNames,
                                                                boolean prependNamespaceName, boolean requireColon) {
    MultiMap<String, PsiElement> functionMap = new MultiMap<String, PsiElement>();
    // Only direct children of the file are taken, so class methods and nested functions are left
    // out.
    PyFunction[] functions = PsiTreeUtil.getChildrenOfType(file, PyFunction.class);
    if (functions != null) {
      String namespaceName = namespace.getName();
      if (restrictToNames == null) {
        for (PyFunction f : functions) {
          String fullName;
          if (prependNamespaceName) {
            if (requireColon) {
              // For namespace "lib" and function "show", this gives "lib:show", while the else
              // branch gives "lib.show" and no prefix gives "show". A null namespace name
              // concatenates as "null:show".
              fullName = namespaceName + ":" + f.getName();
            } else {
              fullName = namespaceName + "." + f.getName();
            }
          } else {
            fullName = f.getName();
          }
          functionMap.putValue(fullName, f);
        }
      } else {
        // restrict to names in import
        for (PyFunction f : functions) {
          // The filter is matched by substring containment, not split into names, and "*" keeps
          // every function. For example, with "render, header", the functions "render", "header"
          // and "head" all pass. Keys here are always bare, whatever the prefix flags say.
          if ("*".equals(restrictToNames) || restrictToNames.contains(f.getName())) {
            functionMap.putValue(f.getName(), f);
          }
        }
      }
    }
    return functionMap;
  }


  /**
   * @param anchor element inside template
   * @return Map of available functions. Key is function name, qualified by namespace for imported ones.
   */
  public static MultiMap<String, PsiElement> getAvailableFunctions(PsiElement anchor) {
    // Imported entries are merged into the local map. A bare imported key equal to a local def
    // name ends up with both elements under one key.
    MultiMap<String, PsiElement> availableFunctions = getAvailableLocalFunctions(anchor);
    availableFunctions.putAllValues(getAvailableImportedFunctions(anchor));
    return availableFunctions;
  }

  public static List<ResolveResult> resolveFunctionCall(PsiElement anchor) {
    List<ResolveResult> resolveResults = new ArrayList<ResolveResult>();
    // Inside a namespace, only functions from that namespace's file or module are matched. Keys
    // there are "ns.f", or bare when the namespace has an import.
    MakoNamespace namespace = PsiTreeUtil.getParentOfType(anchor, MakoNamespace.class);
    if (namespace != null) {
      MultiMap<String,PsiElement> functionMap = functionsFromNamespace(namespace, false, anchor.getProject());
      for (Map.Entry<String, Collection<PsiElement>> entry : functionMap.entrySet()) {
        // The anchor's text is compared with the whole key. For example, the text "lib.show"
        // matches only the key "lib.show" and never the key "show".
        String calledFunction = anchor.getText();
        if (entry.getKey().equals(calledFunction)) {
          for (PsiElement f : entry.getValue()) {
            resolveResults.add(new PsiElementResolveResult(f));
          }
        }
      }
    } else {
      MultiMap<String, PsiElement> availableFunctions = getAvailableFunctions(anchor);
      for (Map.Entry<String, Collection<PsiElement>> entry : availableFunctions.entrySet()) {
        String calledFunction = anchor.getText();
        if (entry.getKey().equals(calledFunction)) {
          for (PsiElement f : entry.getValue()) {
            resolveResults.add(new PsiElementResolveResult(f));
          }
        }
      }
      // Loop targets of enclosing control blocks are added after the function matches. A name that
      // is both a function and a loop variable yields several results.
      List<PyTargetExpression> controlNames = elementsFromControl(anchor);
      for (PyTargetExpression controlName : controlNames) {
        if (controlName.getText().equals(anchor.getText())) {
          resolveResults.add(new PsiElementResolveResult(controlName));
        }
      }
    }
    return resolveResults;
  }


  /**
   * @param anchor element inside mako control or template
   * @return list of names available inside control ( for i in ... )
   */
  public static List<PyTargetExpression> elementsFromControl(PsiElement anchor) {
    List<PyTargetExpression> result = new ArrayList<PyTargetExpression>();
    // Starts at the nearest control block above the anchor and collects the direct
    // PyTargetExpression children of each block, innermost block first.
    MakoControlBlock controlBlock = PsiTreeUtil.getParentOfType(anchor, MakoControlBlock.class);
    while (controlBlock != null) {
      result.addAll(PsiTreeUtil.getChildrenOfTypeAsList(controlBlock, PyTargetExpression.class));
      // getParentOfType skips the element it is given, so each step moves strictly upward and the
      // loop ends at the root.
      controlBlock = (MakoControlBlock) PsiTreeUtil.getParentOfType(controlBlock, MakoControlBlock.class);
    }
    return result;
  }

  /**
   * @return a set of default mako namespaces: self, parent, local etc.
   */
  public static Set<String> getDefaultNamespaces() {
    // A new mutable set is built on each call, so changes a caller makes do not reach other
    // callers.
    return Sets.newHashSet("self", "parent", "local", "next");
  }
}
