/*
 * Wraps a running remote SSH process (JschProcess) together with its SDK data and path mappings.
 * startRemoteProcess creates it through createProcessHandler. Consumers can then read the mappings
 * to translate paths, ask the process for a remote socket, and forward a remote port back to a
 * local one over the same connection.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.KillableProcess;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Pair;
import com.jetbrains.python.debugger.remote.PyPathMappingSettings;
import com.jetbrains.python.remote.transport.JschProcess;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteProcessHandler extends PyBaseRemoteProcessHandler implements PyRemoteProcessHandlerBase, KillableProcess {
  private PythonRemoteSdkAdditionalData myData;
  private PyPathMappingSettings myMappingSettings;

  private PyRemoteProcessHandler(@NotNull JschProcess process,
                                 PythonRemoteSdkAdditionalData data,
                                 @Nullable String commandLine,
                                 @Nullable Charset charset,
                                 PyPathMappingSettings mappingSettings) {
    super(process, commandLine, charset);
    myData = data;
    myMappingSettings = mappingSettings;
    // A null mapping is replaced by empty settings, so getMappingSettings never returns null.
    if (myMappingSettings == null) {
      myMappingSettings = new PyPathMappingSettings();
    }
  }

  public PyPathMappingSettings getMappingSettings() {
    return myMappingSettings;
  }

  public Pair<String, Integer> obtainRemoteSocket() throws PyRemoteInterpreterException {
    return myProcess.obtainRemoteSocket(myData.getInterpreterPath());
  }

  /**
   * The checked exception is rethrown unchecked, so a failed tunnel surfaces as a RuntimeException
   * to callers that declare no remote exceptions.
   */
  public void addRemoteForwarding(int remotePort, int localPort) {
    try {
      myProcess.addRemoteTunnel(remotePort, "localhost", localPort);
    }
    catch (PyRemoteInterpreterException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean canKillProcess() {
    return true;
  }

  /**
   * The whole process tree is killed first; the base destroy runs only when killProcessTree
   * reports failure.
   */
  public void killProcess() {
    if (!killProcessTree()) {
      baseDestroyProcessImpl();
    }
  }

  public static PyRemoteProcessHandler createProcessHandler(JschProcess remoteProcess,
                                                            PythonRemoteSdkAdditionalData data,
                                                            GeneralCommandLine commandLine,
                                                            PyPathMappingSettings mappingSettings)
    throws PyRemoteInterpreterException {
    // The display command line uses the full interpreter path, and output is decoded with the
    // local JVM's default charset.
    return new PyRemoteProcessHandler(remoteProcess, data,
                                      commandLine.getCommandLineString(data.getFullInterpreterPath()),
                                      Charset.defaultCharset(), mappingSettings);
  }
}
