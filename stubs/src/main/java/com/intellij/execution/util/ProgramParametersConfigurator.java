// Stand-in for the IDE host: a program's parameters string split into its parameters (quotes group, no macros here).
package com.intellij.execution.util;

import java.util.ArrayList;
import java.util.List;

public class ProgramParametersConfigurator {
  public static List<String> expandMacrosAndParseParameters(String parametersString) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean started = false;
    for (char c : parametersString.toCharArray()) {
      if (c == '"') {
        inQuotes = !inQuotes;
        started = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (started) result.add(current.toString());
        current.setLength(0);
        started = false;
      }
      else {
        current.append(c);
        started = true;
      }
    }
    if (started) result.add(current.toString());
    return result;
  }
}
