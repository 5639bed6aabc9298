// Stand-in for the IDE host: file access on the machine a path belongs to (here always the local one, over java.nio).
package com.intellij.platform.eel.fs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class EelFiles {
  private EelFiles() { }

  public static String readString(Path path, Charset charset) throws IOException {
    return Files.readString(path, charset);
  }

  public static Path write(Path path, byte[] bytes, OpenOption... options) throws IOException {
    List<OpenOption> nio = new ArrayList<>();
    for (OpenOption option : options) {
      if (option == EelOpenOption.CREATE_PARENTS) {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
      }
      else nio.add(option);
    }
    return Files.write(path, bytes, nio.toArray(new OpenOption[0]));
  }
}
