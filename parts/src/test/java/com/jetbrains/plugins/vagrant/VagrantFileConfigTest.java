/*
 * Checks three things: how VagrantManager builds an instance's path mappings from the project's
 * Vagrantfile, what the first registered PathMappingProvider returns when no machine answers, and
 * which machine names VagrantUtil.getVagrantMachines reads. Each test writes a Vagrantfile into a
 * temporary folder and starts a project there through VagrantTesting. Mappings are compared as
 * local=remote strings.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.PathMappingProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class VagrantFileConfigTest {
  @Test
  void theFolderMapsToVagrantAndEachLiteralShareFolderWhoseHostExists(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("data"));
    // Of the four shares, the relative "." points at the folder, data exists, gone was never
    // created, and made is given by a File.join call rather than a string literal.
    VagrantTesting.writeVagrantfile(folder,
      "Vagrant::Config.run do |config|",
      "  config.vm.share_folder \"v-root\", \"/srv\", \".\"",
      "  config.vm.share_folder \"v-data\", \"/data\", \"" + folder.resolve("data") + "\"",
      "  config.vm.share_folder \"v-gone\", \"/gone\", \"" + folder.resolve("gone") + "\"",
      "  config.vm.share_folder \"v-made\", \"/made\", File.join(\"" + folder + "\", \"data\")",
      "end");
    VagrantManager manager = VagrantManager.getInstance(new VagrantTesting(folder).project);
    PathMappingSettings mappings = manager.listInstances().get(0).getPathMapping();
    // The folder comes first, mapped to /vagrant. Then "." gives folder=/srv and data gives its
    // /data line, while gone and made add nothing.
    assertEquals(List.of(folder + "=/vagrant", folder + "=/srv", folder.resolve("data") + "=/data"),
                 mappings.getPathMappings().stream().map(Object::toString).toList());
  }

  @Test
  void aVagrantfileThatDoesNotParseGivesOnlyTheFolder(@TempDir Path folder) throws Exception {
    // The block has no end, so the file does not parse and only the folder-to-/vagrant mapping is
    // left.
    VagrantTesting.writeVagrantfile(folder, "Vagrant::Config.run do |config|", "  config.vm.share_folder \"v\", \"/srv\", \".\"");
    VagrantManager manager = VagrantManager.getInstance(new VagrantTesting(folder).project);
    assertEquals(List.of(folder + "=/vagrant"),
                 manager.listInstances().get(0).getPathMapping().getPathMappings().stream().map(Object::toString).toList());
  }

  @Test
  void theMappingProviderGivesNothingWhileNoMachineAnswersSsh(@TempDir Path folder) throws Exception {
    VagrantTesting.writeVagrantfile(folder, "Vagrant.configure(\"2\") do |config|", "  config.vm.box = \"testbox\"", "end");
    VagrantTesting start = new VagrantTesting(folder);
    PathMappingProvider provider = PathMappingProvider.EP_NAME.getExtensionList().get(0);
    // Only the host and port are overridden on this credentials object.
    PathMappingSettings mappings = provider.getPathMapping(start.project, new com.intellij.remotesdk.RemoteCredentials() {
      @Override public String getHost() { return "127.0.0.1"; }
      @Override public int getPort() { return 2222; }
    });
    assertTrue(mappings.getPathMappings().isEmpty());
  }

  @Test
  void theMachinesOfAMultiMachineVagrantfile(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("one"));
    // One machine is named by a string and one by a Ruby symbol; both names come back in file
    // order.
    VagrantTesting.writeVagrantfile(folder,
      "Vagrant.configure(\"2\") do |config|",
      "  config.vm.box = \"testbox\"",
      "  config.vm.define \"web\" do |web|",
      "  end",
      "  config.vm.define :db do |db|",
      "  end",
      "end");
    VagrantTesting.writeVagrantfile(folder.resolve("one"), "Vagrant.configure(\"2\") do |config|", "  config.vm.box = \"testbox\"", "end");
    assertEquals(List.of("web", "db"), VagrantUtil.getVagrantMachines(folder.toString()));
    // A Vagrantfile without define blocks and a folder that does not exist both give an empty
    // list.
    assertEquals(List.of(), VagrantUtil.getVagrantMachines(folder.resolve("one").toString()));
    assertEquals(List.of(), VagrantUtil.getVagrantMachines(folder.resolve("none").toString()));
  }
}
