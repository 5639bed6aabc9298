// Stand-in for the IDE host (the Python plug-in): finds a module's Python interpreter (here: -Dpython.interpreter, an SDK of the SDK table or a path, else python3 on the PATH).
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
    // -Dpython.interpreter=<name of an SDK in the SDK table, or path> chooses the interpreter
    String interpreter = System.getProperty("python.interpreter");
    if (interpreter != null) {
      Sdk sdk = findInSdkTable(interpreter);
      return sdk != null ? sdk : new PyDetectedSdk(interpreter);
    }
    return findLocalCPython(module);
  }

  /**
   * The Python SDK of that name in the SDK table (options/jdk.table.xml of the config folder, -Didea.config.path): its home
   * path and, for a remote one (a home path such as ssh://user@host:port/usr/bin/python3), the data that the remote
   * interpreters' manager loads from its additional element.
   */
  private static Sdk findInSdkTable(String name) {
    File table = new File(System.getProperty("idea.config.path", ""), "options/jdk.table.xml");
    if (System.getProperty("idea.config.path") == null || !table.isFile()) return null;
    try {
      for (Object component : new org.jdom.input.SAXBuilder().build(table).getRootElement().getChildren("component")) {
        for (Object child : ((org.jdom.Element)component).getChildren("jdk")) {
          org.jdom.Element jdk = (org.jdom.Element)child;
          if (!name.equals(value(jdk, "name")) || !"Python SDK".equals(value(jdk, "type"))) continue;
          com.intellij.openapi.projectRoots.impl.ProjectJdkImpl sdk = new com.intellij.openapi.projectRoots.impl.ProjectJdkImpl(name, value(jdk, "homePath"));
          org.jdom.Element additional = jdk.getChild("additional");
          if (additional != null && sdk.getHomePath() != null && sdk.getHomePath().contains("://")) {
            sdk.setSdkAdditionalData(com.jetbrains.python.remote.PythonRemoteInterpreterManager.getInstance().loadRemoteSdkData(sdk, additional));
          }
          return sdk;
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("cannot read the SDK table " + table + ": " + e.getMessage(), e);
    }
    return null;
  }

  private static String value(org.jdom.Element element, String child) {
    return element.getChild(child) == null ? null : element.getChild(child).getAttributeValue("value");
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
    return sdk != null && sdk.getSdkAdditionalData() instanceof com.intellij.remote.RemoteSdkAdditionalData;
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

  /** Whether the folder is (in) a skeletons folder of getSkeletonsPath. */
  public static boolean isSkeletonsPath(String path) {
    return path.replace('\\', '/').contains("/skeletons/");
  }
}
