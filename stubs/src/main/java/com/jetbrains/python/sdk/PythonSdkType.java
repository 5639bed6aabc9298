// Stand-in for the IDE host (the Python plug-in): finds a module's Python interpreter (here: -Dpython.interpreter, else python3 on the PATH).
package com.jetbrains.python.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;

public final class PythonSdkType extends com.intellij.openapi.projectRoots.SdkType {
  private static final PythonSdkType INSTANCE = new PythonSdkType();

  private PythonSdkType() {
    super("Python SDK");
  }

  public static PythonSdkType getInstance() {
    return INSTANCE;
  }

  /** Sets up the SDK's class roots from the interpreter's paths (none are kept here). */
  public static void setupSdkPaths(Sdk sdk, com.intellij.openapi.project.Project project) {
  }

  public static Sdk findPythonSdk(Module module) {
    // -Dpython.interpreter=<path> chooses the interpreter
    String interpreter = System.getProperty("python.interpreter");
    if (interpreter != null) return new PyDetectedSdk(interpreter);
    return findLocalCPython(module);
  }

  /** The interpreter of the element's module (of the project's first module when the element is in none). */
  public static Sdk getSdk(com.intellij.psi.PsiElement element) {
    Module module = com.intellij.openapi.module.ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      Module[] modules = com.intellij.openapi.module.ModuleManager.getInstance(element.getProject()).getModules();
      module = modules.length == 0 ? null : modules[0];
    }
    return module == null ? null : findPythonSdk(module);
  }

  public static Sdk findLocalCPython(Module module) {
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      for (String name : new String[]{"python3", "python"}) {
        File file = new File(dir, name);
        if (file.canExecute()) return new PyDetectedSdk(file.getPath());
      }
    }
    return null;
  }

  /** The interpreter at that path (any interpreter on this machine), null for none. */
  public static Sdk findSdkByPath(String path) {
    return path != null && new File(path).canExecute() ? new PyDetectedSdk(path) : null;
  }

  /** The SDK table's Python SDKs (the host keeps no SDK table here). */
  public static java.util.List<Sdk> getAllSdks() {
    return java.util.Collections.emptyList();
  }

  public static boolean isRemote(Sdk sdk) {
    return false;
  }

  /** The older form: whether the interpreter at that path is a remote one. */
  public static boolean isRemote(String sdkHome) {
    return isRemote(findSdkByPath(sdkHome));
  }

  public static String getSkeletonsPath(String basePath, String sdkHome) {
    return basePath + "/skeletons/" + sdkHome.hashCode();
  }

  public static java.util.Map<String, String> getVirtualEnvExtraEnv(String binaryPath) {
    return null;
  }
}
