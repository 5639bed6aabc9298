/*
 * Runs the Vagrant actions through VagrantTesting and checks what they print. With one installed
 * box, Init writes a Vagrantfile for it and stores the folder and the executable in the project's
 * settings. Up prints the command and then its failure, and Destroy asks before running with
 * --force. Without a Vagrantfile, the machine actions are disabled but Init is not.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.jetbrains.plugins.vagrant.VagrantSettings;
import com.jetbrains.plugins.vagrant.VagrantTesting;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VagrantActionsTest {
  @BeforeAll
  static void oneBox(@TempDir Path scratch) throws Exception {
    VagrantTesting.addTheBox(scratch);
  }

  @Test
  void initWritesTheVagrantfileForTheOnlyBoxAndKeepsTheFolder(@TempDir Path folder) throws Exception {
    VagrantTesting start = new VagrantTesting(folder);
    String printed = start.run("action", "Vagrant.Init");
    assertTrue(printed.contains("[vagrant init " + VagrantTesting.BOX), printed);
    assertTrue(Files.readString(folder.resolve("Vagrantfile")).contains("config.vm.box = \"" + VagrantTesting.BOX), printed);
    assertEquals(folder.toString(), VagrantSettings.getInstance(start.project).getInstanceFolder());
    assertEquals("/usr/bin/vagrant", VagrantSettings.getInstance(start.project).getVagrantExecutable());
  }

  @Test
  void upRunsInTheInstanceFolderAndItsFailureIsShown(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder, "Vagrant.configure(\"2\") do |config|", "  config.vm.box = \"testbox\"", "end");
    String printed = new VagrantTesting(folder).run("action", "Vagrant.Up");
    assertTrue(printed.contains("[vagrant up]\nBringing machine 'default' up"), printed);
    assertTrue(printed.contains("Process finished with exit code 1"), printed);
  }

  @Test
  void destroyAsksFirstAndPassesForce(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder, "Vagrant.configure(\"2\") do |config|", "  config.vm.box = \"testbox\"", "end");
    String printed = new VagrantTesting(folder).run("action", "Vagrant.Destroy");
    // indexOf gives -1 when the question is missing. The next check then requires the command to
    // appear after the question, so their order is asserted.
    int question = printed.indexOf("[Destroy Vagrant Environment] Do you really want to destroy the environment at " + folder + "?");
    assertTrue(question >= 0, printed);
    assertTrue(printed.indexOf("[vagrant destroy --force]") > question, printed);
  }

  @Test
  void theVmActionsNeedAVagrantfileInitDoesNot(@TempDir Path folder) throws Exception {
    VagrantTesting start = new VagrantTesting(folder);
    for (String id : new String[]{"Vagrant.Up", "Vagrant.Halt", "Vagrant.Suspend", "Vagrant.Reload", "Vagrant.Destroy"}) {
      // run returns the whole buffer, so earlier output stays in it; each check still looks for
      // its own action id.
      assertTrue(start.run("action", id).contains("action " + id + " is disabled here"), id);
    }
    // The disabled messages of the other five actions are already in the buffer, but none of them
    // names Vagrant.Init.
    assertFalse(start.run("action", "Vagrant.Init").contains("action Vagrant.Init is disabled"));
  }
}
