// Stand-in for the IDE host (the Python plug-in): generates skeletons with a remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.InvalidSdkException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PyRemoteSkeletonGeneratorBase extends com.jetbrains.python.sdk.skeletons.PySkeletonGenerator {
  protected static final Logger LOG = Logger.getInstance(PyRemoteSkeletonGeneratorBase.class);
  protected final Map<String, String> myEnv = new HashMap<>();
  private final String mySkeletonsPath;

  protected PyRemoteSkeletonGeneratorBase(String skeletonsPath, Sdk sdk, String currentFolder) {
    mySkeletonsPath = skeletonsPath;
  }

  protected abstract PyRemoteSdkAdditionalData getRemoteSdkAdditionalData();

  protected abstract ProcessOutput getProcessOutput(String homePath, String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException;

  public abstract ProcessOutput runSkeletonGeneration(String modname, String modfilename, List<String> assemblyRefs, String binaryPath,
                                                      String extraSyspath) throws InvalidSdkException;

  public String getSkeletonsPath() {
    return mySkeletonsPath;
  }

  protected String[] addUnbuffered(String homePath, String[] commandLine) {
    return commandLine;
  }

  protected PyRemotePathMapper createPathMappings(Project project, PythonRemoteInterpreterManager manager,
                                                  PyRemoteSdkAdditionalData data) {
    return new PyRemotePathMapper();
  }

  protected PyRemotePathMapper createPathMappings(Project project, PyRemoteSdkAdditionalData data) {
    return new PyRemotePathMapper();
  }

  protected Collection<PyRemoteSourceItem> listSources(Sdk sdk, String prefix) throws InvalidSdkException {
    return List.of();
  }

  protected static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  public void prepare() {
  }

  public void refreshGeneratedSkeletons() {
  }

  public void finishSkeletonsGeneration() {
  }
}
