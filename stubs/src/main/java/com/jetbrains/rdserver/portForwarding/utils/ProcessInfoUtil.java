// Stand-in for the IDE host's remote-development backend: facts about a local process, from the JDK's process handles.
package com.jetbrains.rdserver.portForwarding.utils;

public final class ProcessInfoUtil {
  public static final class ProcessInfo {
    private final long myPid;
    private final String myExecutable;

    public ProcessInfo(long pid, String executable) {
      myPid = pid;
      myExecutable = executable;
    }

    public long getPid() {
      return myPid;
    }

    /** The path of the process's executable, or null where the system does not tell it. */
    public String getExecutable() {
      return myExecutable;
    }
  }

  /** The process of that pid, or null when there is none. */
  public static ProcessInfo getProcessInfo(long pid) {
    return ProcessHandle.of(pid).map(handle -> new ProcessInfo(pid, handle.info().command().orElse(null))).orElse(null);
  }
}
