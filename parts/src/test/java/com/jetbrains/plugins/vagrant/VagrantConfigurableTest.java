/*
 * Reads the Vagrant settings page as the settings command prints it. With a Vagrantfile present,
 * the page shows the executable and the project folder as text fields and lists the box that
 * addTheBox installed. With an executable that does not exist, it shows an error label and no box
 * rows.
 */
package com.jetbrains.plugins.vagrant;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VagrantConfigurableTest {
  @BeforeAll
  static void oneBox(@TempDir Path scratch) throws Exception {
    VagrantTesting.addTheBox(scratch);
  }

  @Test
  void thePageShowsTheDetectedValuesAndTheInstalledBoxes(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder, "Vagrant.configure(\"2\") do |config|", "end");
    String printed = new VagrantTesting(folder).run("settings", "Vagrant");
    assertTrue(printed.contains("JTextField \"/usr/bin/vagrant\""), printed);
    assertTrue(printed.contains("JTextField \"" + folder + "\""), printed);
    assertTrue(printed.contains("row 0: " + VagrantTesting.BOX + " "), printed);
  }

  @Test
  void anExecutableThatDoesNotRunShowsTheErrorAndNoBoxes(@TempDir Path folder) throws Exception {
    VagrantTesting start = new VagrantTesting(folder);
    // Points the executable at a file in the empty temporary folder, which is never created.
    VagrantSettings.getInstance(start.project).setVagrantExecutable(folder.resolve("vagrant").toString());
    String printed = start.run("settings", "Vagrant");
    assertTrue(printed.contains("JBLabel \"Error: Can't run Vagrant executable\""), printed);
    assertFalse(printed.contains("row 0:"), printed);
  }
}
