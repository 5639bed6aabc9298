package com.jetbrains.plugins.vagrant;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the output of "vagrant status": after "Current machine states:" one line per machine, "name state (provider)",
 * up to the next empty line.
 */
public class VagrantOutputParser {
  private static final String MACHINE_STATES = "Current machine states:";
  private static final String RUNNING = "running";

  /**
   * True when the named machine is running; with no name, when every listed machine is. False when no machine is listed.
   */
  public static boolean isVagrantRunning(@NotNull List<String> lines, @Nullable String machineName) {
    int i = lines.indexOf(MACHINE_STATES);
    if (i < 0) {
      return false;
    }
    i++;
    while (i < lines.size() && lines.get(i).trim().isEmpty()) {
      i++;
    }
    boolean found = false;
    for (; i < lines.size() && !lines.get(i).trim().isEmpty(); i++) {
      String[] nameAndState = lines.get(i).trim().split("\\s+", 2);
      if (machineName != null && !machineName.equals(nameAndState[0])) {
        continue;
      }
      found = true;
      String state = nameAndState.length > 1 ? nameAndState[1].replaceFirst("\\s*\\([^)]*\\)$", "") : "";
      if (!RUNNING.equals(state)) {
        return false;
      }
    }
    return found;
  }
}
