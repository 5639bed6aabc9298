/*
 * Marks Python calls and imports that the App Engine sandbox restricts, in modules that have the
 * App Engine facet. The visitor tests each call expression for opening a file for writing, opening
 * a socket or starting a process, under every runtime. Creating or starting a thread counts only
 * when the runtime is "python". Imports are checked against FORBIDDEN_MODULES_27, and only when
 * the runtime is "python27". Calls are matched cheaply by callee text first, then resolved to
 * confirm which module defines the callee. The runtime comes from getAppEngineRuntime, which
 * caches it for each module.
 */
package com.jetbrains.appengine.inspection;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;

/**
 * AppEngine sandbox restriction inspection.
 */
public class SandboxInspection extends AppEngineInspection {

  /**
   * The module names below are compared with the shortest importable name of the file that defines
   * a resolved callee, not with the text the user typed.
   */
  private static final String MODULE_BUILTIN = "__builtin__";
  private static final String MODULE_SOCKET = "socket";
  private static final String MODULE_SUBPROCESS = "subprocess";
  private static final String MODULE_THREADING = "threading";
  private static final String MODULE_THREAD = "thread";

  /**
   * Function names are matched against the callee text through isCalleeText, which happens before
   * any resolution.
   */
  private static final String FUNC_OPEN = "open";
  private static final String FUNC_SOCKET = "socket";
  private static final String FUNC_SOCKETPAIR = "socketpair";
  private static final String FUNC_CREATE_CONNECTION = "create_connection";
  private static final String FUNC_CALL = "call";
  private static final String FUNC_CHECK_CALL = "check_call";
  private static final String FUNC_POPEN = "Popen";
  private static final String FUNC_START_NEW_THREAD = "start_new_thread";
  private static final String FUNC_START_NEW = "start_new";

  /**
   * CLASS_THREAD and THREAD_METHOD_START are used together: a call to start() counts only if it
   * resolves to a method of a class named Thread in the threading module.
   */
  private static final String CLASS_THREAD = "Thread";

  private static final String THREAD_METHOD_START = "start";

  /**
   * These are compared with the whole dotted import name, so "ctypes" matches but "ctypes.util"
   * does not.
   */
  private static final ImmutableSet<String> FORBIDDEN_MODULES_27 =
      ImmutableSet.of("ctypes", "sqlite", "ssl", "_ssl", "fcntl", "spwd", "pwd", "grp", "syslog", "select", "_socket");
  
  @NotNull
  @Override
  public String getShortName() {
    return "Restricted_Python_calls";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                        boolean isOnTheFly,
                                        @NotNull LocalInspectionToolSession session) {
    // The session is passed on to PyInspectionVisitor, which supplies the getResolveContext used
    // when resolving callees.
    return new SandboxPythonCallChecker(holder, session);
  }

  private static final class SandboxPythonCallChecker extends PyInspectionVisitor {
    private SandboxPythonCallChecker(ProblemsHolder holder, LocalInspectionToolSession session) {
      super(holder, session);
    }

    @Override
    public void visitPyCallExpression(@NotNull PyCallExpression node) {
      Module module = ModuleUtilCore.findModuleForPsiElement(node);
      if (module != null && AppEngineFacet.isPresent(module)) {
        // The runtime is looked up for every call expression, and the cache in getAppEngineRuntime
        // keeps that cheap.
        String version = getAppEngineRuntime(module);
        if (isSystemCall(node, version)) {
          registerProblem(node, AppEngineBundle.message("inspection.sandbox.system.calls.not.supported"));
        }
      }
    }

    @Override
    public void visitPyImportElement(@NotNull PyImportElement node) {
      // For "import a.b", the checked name is "a.b".
      checkForbiddenImport(node, node.getImportedQName());
    }

    @Override
    public void visitPyFromImportStatement(@NotNull PyFromImportStatement node) {
      // For "from ctypes import cdll", the source module "ctypes" is checked, and the whole
      // statement is reported.
      checkForbiddenImport(node, node.getImportSourceQName());
    }

    private void checkForbiddenImport(PsiElement node, QualifiedName qName) {
      Module module = ModuleUtilCore.findModuleForPsiElement(node);
      if (module != null && AppEngineFacet.isPresent(module) && qName != null) {
        // Exact comparison: only the value "python27" enables these import checks.
        if (FORBIDDEN_MODULES_27.contains(qName.toString()) && getAppEngineRuntime(module).equals("python27")) {
          registerProblem(node, AppEngineBundle.message("inspection.sandbox.c.module.not.available.in.py27"));
        }
      }
    }

    private boolean isSystemCall(PyCallExpression call, String version) {
      // The file, socket and process checks apply under any runtime. The thread checks below apply
      // only under the default "python" runtime.
      if (isWriteFile(call) || isOpenSocket(call) || isCreateProcess(call)) {
        return true;
      }
      else if (version.equals("python") && (isCreateThread(call) || isStartThread(call))) {
        return true;
      }
      return false;
    }

    private boolean isWriteFile(@NotNull PyCallExpression call) {
      if (call.isCalleeText(FUNC_OPEN) && isCalleeLocatedIn(call, MODULE_BUILTIN)) {
        PyExpression[] args = call.getArguments();
        // Only the second argument is inspected, and only when it is a string literal. A mode held
        // in a variable gives no report, and neither does a call with a single argument.
        if (args.length >= 2) {
          PyExpression arg1 = args[1];
          if (arg1 instanceof PyStringLiteralExpression) {
            // getStringValue gives the literal's contents without quotes; the null case is handled
            // in isWriteMode.
            String mode = ((PyStringLiteralExpression)arg1).getStringValue();
            return isWriteMode(mode);
          }
        }
      }
      return false;
    }

    private boolean isOpenSocket(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_SOCKET, FUNC_SOCKETPAIR, FUNC_CREATE_CONNECTION) && isCalleeLocatedIn(call, MODULE_SOCKET);
    }

    private boolean isCalleeLocatedIn(@NotNull PyCallExpression call, @NotNull String moduleName) {
      // Every possible callee is mapped to its module's importable name. If any of the candidates
      // lives in the module, the call counts.
      Set<String> modulesOfImportedFuncAndConstr = call.multiResolveCalleeFunction(getResolveContext())
        .stream()
        .map(callee -> QualifiedNameFinder.findShortestImportableName(call, callee.getContainingFile().getVirtualFile()))
        .collect(Collectors.toSet());
      return modulesOfImportedFuncAndConstr.contains(moduleName);
    }

    private boolean isCreateProcess(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_CALL, FUNC_CHECK_CALL, FUNC_POPEN) && isCalleeLocatedIn(call, MODULE_SUBPROCESS);
    }

    private boolean isCreateThread(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_START_NEW_THREAD, FUNC_START_NEW) && isCalleeLocatedIn(call, MODULE_THREAD);
    }

    private boolean isStartThread(@NotNull PyCallExpression call) {
      if (call.isCalleeText(THREAD_METHOD_START)) {
        // The class must be named Thread and its file must import as threading, so a Thread class
        // defined somewhere else does not match.
        Predicate<PyClass> threadInThreading = cls -> cls != null &&
                                                      CLASS_THREAD.equals(cls.getName()) &&
                                                      MODULE_THREADING.equals(
                                                        QualifiedNameFinder.findShortestImportableName(call, cls.getContainingFile()
                                                          .getVirtualFile()));
        // Callees that are plain functions become null through asMethod and are filtered out
        // before their containing class is looked up.
        return call.multiResolveCalleeFunction(getResolveContext())
                 .stream()
                 .map(PyCallable::asMethod)
                 .filter(Objects::nonNull)
                 .map(PyPossibleClassMember::getContainingClass)
                 .anyMatch(threadInThreading);
      }
      return false;
    }

    /**
     * Substring tests: "w" and "wb" contain "w" and "r+" contains "r+", so all three count as
     * writes, while "r" returns false.
     */
    private static boolean isWriteMode(String mode) {
      if (mode == null) return false;
      if (mode.contains("w") || mode.contains("r+")) {
        return true;
      }
      return false;
    }
  }

  // Runtime declared in app.yaml, "python" when it can't be determined.
  private static String getAppEngineRuntime(Module module) {
    // The value is cached for each module, so every inspection call for that module shares one
    // lookup until a dependency changes.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      AppEngineFacet appEngineFacet = AppEngineFacet.getInstance(module);
      if (appEngineFacet != null) {
        AppEngineFacetConfiguration configuration = (AppEngineFacetConfiguration)appEngineFacet.getConfiguration();
        YAMLFile yaml = AppEngineUtil.getAppYaml(module.getProject(), configuration.getProjectRoot());
        if (yaml != null) {
          Pair<PsiElement, String> val = YAMLUtil.getValue(yaml, "runtime");
          if (val != null) {
            // The second element of the pair is the runtime's value text, and the result depends
            // on the YAML file, so editing app.yaml recomputes it.
            return CachedValueProvider.Result.create(val.getSecond(), yaml);
          }
          else {
            // An app.yaml with no runtime key falls back to "python", so the thread checks apply.
            return CachedValueProvider.Result.create("python", yaml);
          }
        }
      }
      // With no facet or no app.yaml found, the result falls back to "python". It is recomputed
      // after virtual file system structure changes or project root changes, so an app.yaml added
      // later is picked up.
      return CachedValueProvider.Result
        .create("python", VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, ProjectRootManager.getInstance(module.getProject()));
    });
  }
}
