/*
 * Test helper shared by the Vagrant tests. One buffer takes what Main.start prints and, while run
 * executes a command, everything written to System.out. addTheBox and the private run helper
 * instead call external programs inside a scratch folder.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Opens a project through the start and runs its commands, keeping what the start and the IDE's consoles and dialogs print. */
public final class VagrantTesting {
  public static final String BOX = "testbox";
  /**
   * The buffer is never cleared, so run and printed return everything since the project started,
   * not just the last command.
   */
  private final ByteArrayOutputStream myPrinted = new ByteArrayOutputStream();
  public final Project project;

  public VagrantTesting(Path folder) throws Exception {
    project = Main.start(folder, new PrintStream(myPrinted, true));
  }

  public String run(String... command) throws Exception {
    PrintStream stdout = System.out;
    // System.out is swapped for the duration of the call and restored in finally, even if the
    // command throws.
    System.setOut(new PrintStream(myPrinted, true));
    try {
      Main.run(project, command);
    }
    finally {
      System.setOut(stdout);
    }
    return printed();
  }

  public String printed() {
    return myPrinted.toString();
  }

  /** Adds one box made from a local file (no download) to the tests' Vagrant home, once. */
  public static synchronized void addTheBox(Path scratch) throws Exception {
    // The trailing space makes the match an exact box name. Because the method is synchronized,
    // test classes calling it at the same time cannot both add the box.
    if (run(scratch, "vagrant", "box", "list").contains(BOX + " ")) return;
    Files.writeString(scratch.resolve("metadata.json"), "{\"provider\":\"virtualbox\"}");
    run(scratch, "tar", "-czf", "test.box", "metadata.json");
    run(scratch, "vagrant", "box", "add", "--name", BOX, scratch.resolve("test.box").toString());
  }

  private static String run(Path folder, String... command) throws Exception {
    // stderr is merged into stdout and read to the end before waitFor, so one stream holds all the
    // output; a nonzero exit throws with the command line and that output.
    Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + output);
    return output;
  }

  public static void writeVagrantfile(Path folder, String... lines) throws Exception {
    Files.writeString(folder.resolve("Vagrantfile"), String.join("\n", lines) + "\n");
  }
}
