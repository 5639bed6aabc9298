// Stand-in for the IDE host (the Python plug-in): the packages installed in an interpreter (read from the interpreter itself).
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PyPackageManager {
  private static final String LIST = "import importlib.metadata as m\nfor d in m.distributions(): print(d.metadata['Name'], d.version)";
  private final Sdk mySdk;

  private PyPackageManager(Sdk sdk) {
    mySdk = sdk;
  }

  public static PyPackageManager getInstance(Sdk sdk) {
    return new PyPackageManager(sdk);
  }

  /** The newer host's form: the interpreter's packages, or null while they cannot be read. */
  public List<PyPackage> getPackages() {
    try {
      return refreshAndGetPackages(false);
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  /** The packages read from the interpreter now (the form that reports a failure). */
  public List<PyPackage> refreshAndGetPackages(boolean alwaysRefresh) throws ExecutionException {
    try {
      Process process = new ProcessBuilder(mySdk.getHomePath(), "-c", LIST).redirectErrorStream(false).start();
      process.getOutputStream().close();
      String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0) throw new ExecutionException("Cannot list the packages of " + mySdk.getHomePath());
      List<PyPackage> packages = new ArrayList<>();
      for (String line : out.split("\n")) {
        String[] parts = line.trim().split(" ");
        if (parts.length == 2) packages.add(new PyPackage(parts[0], parts[1]));
      }
      return packages;
    }
    catch (IOException | InterruptedException e) {
      throw new ExecutionException(e);
    }
  }

  /** Installs a package into the interpreter (the stand-in installs nothing). */
  public void install(String requirementString) throws ExecutionException {
  }

  public PyPackage findPackage(String name, boolean cachedOnly) throws ExecutionException {
    for (PyPackage pkg : refreshAndGetPackages(false)) if (pkg.getName().equalsIgnoreCase(name)) return pkg;
    return null;
  }
}
