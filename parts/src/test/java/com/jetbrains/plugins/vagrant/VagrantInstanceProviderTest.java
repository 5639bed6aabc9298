/*
 * Checks what the application's VagrantInstanceProvider service returns for a project: either a
 * pair of executable path and instance folder, or null. With a Vagrantfile in the project folder,
 * it returns the detected executable with that folder and also stores the executable in the
 * project's settings. With no Vagrantfile, the result is null until a folder and an executable are
 * stored, and then those stored values are returned.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.remotesdk.VagrantInstanceProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VagrantInstanceProviderTest {
  @Test
  void theDetectedExecutableAndTheRootHoldingAVagrantfile(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder, "Vagrant.configure(\"2\") do |config|", "end");
    VagrantTesting start = new VagrantTesting(folder);
    VagrantInstanceProvider provider = ApplicationManager.getApplication().getService(VagrantInstanceProvider.class);
    assertEquals(Pair.create("/usr/bin/vagrant", folder.toString()), provider.getVagrantInstanceParameters(start.project));
    assertEquals("/usr/bin/vagrant", VagrantSettings.getInstance(start.project).getVagrantExecutable());
  }

  @Test
  void aStoredFolderWinsAndNoFolderMeansNoInstance(@TempDir Path folder) throws Exception {
    VagrantTesting start = new VagrantTesting(folder);
    VagrantInstanceProvider provider = ApplicationManager.getApplication().getService(VagrantInstanceProvider.class);
    assertNull(provider.getVagrantInstanceParameters(start.project));
    // /srv/vm is only stored as a string; the test does not create it.
    VagrantSettings.getInstance(start.project).setInstanceFolder("/srv/vm");
    VagrantSettings.getInstance(start.project).setVagrantExecutable("/opt/vagrant/bin/vagrant");
    assertEquals(Pair.create("/opt/vagrant/bin/vagrant", "/srv/vm"), provider.getVagrantInstanceParameters(start.project));
  }
}
