/*
 * Runs VagrantUtil against the installed vagrant. It checks the version lookup for a real and a
 * missing executable. For a machine defined in a Vagrantfile but never brought up, it checks the
 * two running checks, the ssh-config call and runVagrant, each of which must report failure.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.execution.ExecutionException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VagrantUtilTest {
  @BeforeAll
  static void oneBox(@TempDir Path scratch) throws Exception {
    VagrantTesting.addTheBox(scratch);
  }

  @Test
  void theVersionOfTheExecutableOrNull(@TempDir Path folder) {
    assertTrue(VagrantUtil.getVagrantVersion("/usr/bin/vagrant").startsWith("Vagrant 2."));
    // A path to nothing inside the temporary folder gives null rather than an exception.
    assertNull(VagrantUtil.getVagrantVersion(folder.resolve("vagrant").toString()));
  }

  @Test
  void aMachineNeverCreatedIsNotRunningHasNoSshConfigAndFailsToComeUp(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder,
      "Vagrant.configure(\"2\") do |config|",
      "  config.vm.box = \"testbox\"",
      "  config.vm.define \"web\" do |web|",
      "  end",
      "end");
    // The instance is not kept; constructing it starts a project in the folder.
    new VagrantTesting(folder);
    VagrantSettings.getInstance().setVagrantExecutable("/usr/bin/vagrant");
    assertFalse(VagrantUtil.isVagrantRunning(folder.toString(), null));
    assertFalse(VagrantUtil.checkVagrantRunning(folder.toString(), "web", false));
    IOException noConfig = assertThrows(IOException.class,
                                        () -> VagrantUtil.execSshConfigCommand(null, "/usr/bin/vagrant", folder.toString(), "web"));
    assertTrue(noConfig.getMessage().contains("not yet ready for SSH"), noConfig.getMessage());
    // The box from addTheBox holds nothing but metadata.json, and the up attempt must fail with a
    // non-empty message.
    ExecutionException notUp = assertThrows(ExecutionException.class, () -> VagrantUtil.runVagrant(folder.toString(), "web"));
    assertFalse(notUp.getMessage().isEmpty());
  }
}
