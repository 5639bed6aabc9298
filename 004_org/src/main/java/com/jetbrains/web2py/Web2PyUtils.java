/*
 * Detects whether a project or directory looks like web2py, maps a controller function to its view
 * file, and locates the gluon directory. Project and app detection cache their boolean answer as
 * user data on the Project or VirtualFile, so the first computed result is reused later even if
 * files change. View resolution takes either the string assigned to response.view (from
 * getViewNameDefinedInFunction) or a name built by getViewName from the controller file and
 * function names. getViewFileByFunctionName then resolves that name under the views directory of
 * the application that holds the controller.
 */
package com.jetbrains.web2py;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.python.PyPsiPackageUtil;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Web2PyUtils {
  private Web2PyUtils() {}
  /**
   * User-data keys for the cached detection results; a stored Boolean, whether true or false,
   * short-circuits the checks below.
   */
  private static final Key<Boolean> WEB2PY_PROJECT = Key.create("WEB2PY_PROJECT");
  private static final Key<Boolean> WEB2PY_APP = Key.create("WEB2PY_APP");

  public static boolean isWeb2PyProject(Project project) {
    final Boolean isWeb2PyProject = project.getUserData(WEB2PY_PROJECT);
    if (isWeb2PyProject != null) {
      return isWeb2PyProject;
    }

    // Gathers module source roots and project content roots; any root whose name is exactly web2py
    // marks the project as web2py.
    Set<VirtualFile> sdkRoots = new HashSet<>();
    for(Module module: ModuleManager.getInstance(project).getModules()) {
      sdkRoots.addAll(PyUtil.getSourceRoots(module));
    }
    Collections.addAll(sdkRoots, ProjectRootManager.getInstance(project).getContentRoots());
    for (VirtualFile virtualFile : sdkRoots) {
      if (virtualFile.getName().equals(Web2PyNames.WEB2PY)) {
        project.putUserData(WEB2PY_PROJECT, true);
        return true;
      }
    }
    // Otherwise it falls back to a gluon child of the base directory; a null base directory gives
    // false, and that false is cached too.
    VirtualFile baseDir = project.getBaseDir();
    VirtualFile gluon = baseDir == null ? null : baseDir.findChild(Web2PyNames.GLUON);

    boolean result = (gluon != null);
    project.putUserData(WEB2PY_PROJECT, result);
    return result;
  }

  public static boolean isWeb2PyApp(final Project project) {
    VirtualFile baseDir = project.getBaseDir();
    if (baseDir == null) return false;
    return isWeb2PyApp(baseDir);
  }

  /**
   * Requires controllers, views and models children to all exist in baseDir; the answer is cached
   * on that directory, so creating one of them later is not seen by this method.
   */
  public static boolean isWeb2PyApp(@NotNull final VirtualFile baseDir) {
    Boolean isWeb2PyApp = baseDir.getUserData(WEB2PY_APP);
    if (isWeb2PyApp != null) {
      return isWeb2PyApp;
    }

    VirtualFile controllers = baseDir.findChild(Web2PyNames.CONTROLLERS);
    VirtualFile views = baseDir.findChild(Web2PyNames.VIEWS);
    VirtualFile models = baseDir.findChild(Web2PyNames.MODELS);

    isWeb2PyApp = controllers != null && views != null && models != null;
    baseDir.putUserData(WEB2PY_APP, isWeb2PyApp);

    return isWeb2PyApp;
  }

  /**
   * For mobile lookups an explicit response.view is ignored and the name is always derived, e.g.
   * function index in default.py gives default/index.mobile.html; otherwise an explicit name wins
   * and default/index.html is the fallback.
   */
  @Nullable
  public static VirtualFile getViewFile(@NotNull PyFunction function, boolean mobile) {
    String viewName = mobile ? null : getViewNameDefinedInFunction(function);

    if (viewName == null) {
      viewName = getViewName(function, mobile);
    }

    if (viewName == null) {
      return null;
    }

    return getViewFileByFunctionName(function, viewName);
  }

  public static String getViewName(@NotNull PyFunction function, boolean mobile) {
    String name = function.getName();
    if (name == null) {
      return null;
    }

    PsiFile file = function.getContainingFile();
    if (file == null) {
      return null;
    }

    // Builds controllerFileName/functionName, e.g. default.py and index give default/index, before
    // the .mobile and .html suffixes are added.
    String viewName = getFileNameWithoutExtension(file) + "/" + name;
    if (mobile) {
      viewName += ".mobile";
    }

    viewName += ".html";
    return viewName;
  }

  /**
   * Walks the whole function body; if several string literals are assigned to response.view, the
   * last one visited is returned, and null means no such assignment exists.
   */
  @Nullable
  public static String getViewNameDefinedInFunction(@NotNull final PyFunction function) {
    final ViewNameVisitor visitor = new ViewNameVisitor();
    function.accept(visitor);

    return visitor.myViewName;
  }

  static class ViewNameVisitor extends PyRecursiveElementVisitor {
    private String myViewName;

    @Override
    public void visitPyStringLiteralExpression(@NotNull final PyStringLiteralExpression node) {
      super.visitPyStringLiteralExpression(node);

      final PsiElement parent = node.getParent();
      if (parent instanceof PyAssignmentStatement) {
        final PyExpression leftExpr = ((PyAssignmentStatement)parent).getLeftHandSideExpression();
        // Matches only when the target text is literally response.view and the string literal sits
        // directly in the assignment, so variables or expressions on the right-hand side are not
        // picked up.
        if (leftExpr instanceof PyTargetExpression && leftExpr.getText().equals("response.view")) {
          myViewName = node.getStringValue();
        }
      }
    }
  }

  /**
   * Uses the function only to reach its file: from the controller file's directory it goes up one
   * level to the app directory and looks up views/viewName there, returning null when any step is
   * missing.
   */
  @Nullable
  public static VirtualFile getViewFileByFunctionName(@NotNull PyFunction function, @Nullable String viewName) {
    String name = function.getName();
    if (name == null) {
      return null;
    }

    PsiFile file = function.getContainingFile();
    if (file == null) {
      return null;
    }

    PsiDirectory controllers = file.getContainingDirectory();
    if (controllers == null) {
      return null;
    }

    PsiDirectory applicationBase = controllers.getParentDirectory();
    if (applicationBase == null) {
      return null;
    }

    return applicationBase.getVirtualFile().findFileByRelativePath(Web2PyNames.VIEWS + "/"+viewName);
  }

  /**
   * Climbs from the file's directory until it finds one whose parent is named applications, e.g.
   * applications/welcome/controllers/default.py yields welcome; the climb also stops at the
   * project base directory, and gives null if it runs out of parents.
   */
  @Nullable
  public static PsiDirectory getApplicationBase(@NotNull PsiFile file) {
    PsiDirectory appBase = file.getContainingDirectory();

    while( appBase != null && !appBase.getVirtualFile().equals(file.getProject().getBaseDir()) ) {
      PsiDirectory applicationsDir = appBase.getParentDirectory();
      if (applicationsDir != null && Web2PyNames.APPLICATIONS.equals(applicationsDir.getName())) {
        break;
      } else {
        appBase = appBase.getParentDirectory();
      }
    }

    return appBase;
  }

  /**
   * Strips the last extension plus a .mobile part directly before it: index.mobile.html gives
   * index, index.html gives index, and a name without any dot is returned whole.
   */
  public static String getFileNameWithoutExtension(@NotNull final PsiFileSystemItem file) {
    final String name = file.getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0) {
      return name;
    }

    if (name.substring(0, dot).endsWith(".mobile")) {
      dot = name.lastIndexOf(".mobile");
    }

    return name.substring(0, dot);
  }

  /**
   * Searches base/web2py/gluon, then base/gluon, then gluon under the base directory's grandparent
   * when that grandparent is named web2py, then the SDK class roots; a web2py child of the base
   * directory ends the search even when it has no gluon.
   */
  @Nullable
  public static VirtualFile findGluon(@NotNull Project project) {
    LocalFileSystem fs = LocalFileSystem.getInstance();
    VirtualFile base = fs.findFileByPath(project.getBasePath());

    if (base == null) return null;

    VirtualFile gluon = null;

    VirtualFile web2py = base.findChild(Web2PyNames.WEB2PY);

    if (web2py != null) {
      return web2py.findChild(Web2PyNames.GLUON);
    } else {
      gluon = base.findChild(Web2PyNames.GLUON);

      if (gluon != null) {
        return gluon;
      } else {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        if (modules.length > 0) {
          // Covers a project opened on an application inside web2py, e.g. base
          // web2py/applications/app leads to web2py/gluon.
          VirtualFile dir = base.getParent().getParent();
          if (dir.getName().equals(Web2PyNames.WEB2PY)) {
            return dir.findChild(Web2PyNames.GLUON);
          }


          // Only the first module's SDK is used, only when it is a ProjectJdkImpl and its package
          // list includes web2py; the first class root containing gluon wins.
          Sdk sdk = PythonSdkUtil.findPythonSdk(modules[0]);
          if (sdk instanceof ProjectJdkImpl) {
            final List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
            PyPackage web2pyEgg = packages != null ? PyPsiPackageUtil.findPackage(packages, Web2PyNames.WEB2PY) : null;

            if (web2pyEgg == null) {
              return null;
            }

            VirtualFile[] children = ((ProjectJdkImpl) sdk).getRoots(OrderRootType.CLASSES);
            for (VirtualFile child : children) {
              gluon = child.findChild(Web2PyNames.GLUON);
              if (gluon != null) {
                return gluon;
              }
            }
          }
        }
      }
    }

    return null;
  }
}
