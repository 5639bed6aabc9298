// Stand-in for the IDE host (the Python plug-in): generates the skeletons of an SDK's binary modules.
package com.jetbrains.python.sdk.skeletons;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PySkeletonGenerator {
  protected static final Logger LOG = Logger.getInstance(PySkeletonGenerator.class);
  protected final Map<String, String> myEnv = new HashMap<>();
  private final String mySkeletonsPath;
  private final Sdk myGeneratorSdk;

  public PySkeletonGenerator() {
    this(null, null, null);
  }

  public PySkeletonGenerator(String skeletonPath, Sdk pySdk, String currentFolder) {
    mySkeletonsPath = skeletonPath;
    myGeneratorSdk = pySdk;
  }

  public String getSkeletonsPath() {
    return mySkeletonsPath;
  }

  public void prepare() {
  }

  public void refreshGeneratedSkeletons() {
  }

  public void finishSkeletonsGeneration() {
  }

  /**
   * This is always false in this stub. The plug-in's generator tells whether that entry exists in
   * the skeletons folder.
   */
  public boolean exists(String name) {
    return false;
  }

  public boolean deleteOrLog(File item) {
    boolean deleted = item.delete();
    if (!deleted) LOG.warn("Can't delete " + item);
    return deleted;
  }

  /** A run of the skeleton generator helper (generator3) with the SDK's interpreter. */
  public Builder commandBuilder() {
    return new Builder();
  }

  /**
   * This runs nothing and gives an empty list in this stub. The plug-in runs the generator helper
   * and gives a result for each generated module.
   */
  protected List<GenerationResult> runGeneration(Builder builder, ProgressIndicator indicator) throws InvalidSdkException, ExecutionException {
    return new ArrayList<>();
  }

  /** The older generation's run of one module. */
  public ProcessOutput runSkeletonGeneration(String modname, String modfilename, List<String> assemblyRefs, String binaryPath,
                                             String extraSyspath) throws InvalidSdkException {
    return null;
  }

  protected ProcessOutput getProcessOutput(String homePath, String[] commandLine, String stdin, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    // The stdin text is dropped here, so the process gets no input. The plug-in writes it to the
    // process.
    return getProcessOutput(homePath, commandLine, extraEnv, timeout);
  }

  protected ProcessOutput getProcessOutput(String homePath, String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    return com.jetbrains.python.sdk.PySdkUtil.getProcessOutput(new File(homePath).getParent(), commandLine, extraEnv, timeout);
  }

  protected ProcessOutput runProcessWithLineOutputListener(String homePath, List<String> cmd, Map<String, String> env, String stdin,
                                                           int timeout, LineWiseProcessOutputListener listener)
    throws ExecutionException, InvalidSdkException {
    // The listener is never called in this stub, and the output comes back only once the process
    // ends. The plug-in hands it the lines as they arrive.
    return getProcessOutput(homePath, cmd.toArray(new String[0]), stdin, env, timeout);
  }

  protected static void sendLineToProcessInput(BaseProcessHandler handler, String line) {
    OutputStream input = handler.getProcessInput();
    try {
      input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      input.flush();
    }
    catch (IOException e) {
      LOG.warn(e);
    }
  }

  public class Builder {
    private final List<String> myExtraSysPath = new ArrayList<>();
    private final List<String> myExtraArgs = new ArrayList<>();
    private int myTimeout;
    private String myStdin;

    public Builder extraSysPath(List<String> paths) {
      myExtraSysPath.addAll(paths);
      return this;
    }

    public Builder extraArgs(String... args) {
      myExtraArgs.addAll(Arrays.asList(args));
      return this;
    }

    public Builder timeout(int timeout) {
      myTimeout = timeout;
      return this;
    }

    public Builder stdin(String stdin) {
      myStdin = stdin;
      return this;
    }

    /** Runs the interpreter with the generator helper: its arguments, then the extra sys.path as "-s". */
    public ProcessOutput runProcess(boolean ignored) throws InvalidSdkException, ExecutionException {
      String homePath = myGeneratorSdk.getHomePath();
      List<String> cmd = new ArrayList<>(List.of(homePath, PythonHelpersLocator.getHelperPath("generator3/__main__.py")));
      cmd.addAll(myExtraArgs);
      if (!myExtraSysPath.isEmpty()) {
        cmd.add("-s");
        cmd.add(String.join(File.pathSeparator, myExtraSysPath));
      }
      return getProcessOutput(homePath, cmd.toArray(new String[0]), myStdin, myEnv, myTimeout);
    }
  }

  public static class GenerationResult {
    private final String myModuleOrigin;

    public GenerationResult(String moduleOrigin) {
      myModuleOrigin = moduleOrigin;
    }

    public String getModuleOrigin() {
      return myModuleOrigin;
    }
  }
}
