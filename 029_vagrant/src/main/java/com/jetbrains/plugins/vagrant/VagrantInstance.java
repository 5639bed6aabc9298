/*
 * Represents one Vagrant project folder and answers whether given remote credentials point at its
 * virtual machine, and which host paths map to guest paths. The executable comes from the owning
 * VagrantManager. The mapping always starts with the folder to /vagrant pair, and any share_folder
 * mappings from the folder's Vagrantfile are appended after it.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remotesdk.RemoteCredentials;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;

public class VagrantInstance {
  public static final String DEFAULT_SHARED_FOLDER = "/vagrant";

  private final VagrantManager myVagrantManager;

  private final String myFolder;

  public VagrantInstance(@NotNull VagrantManager vagrantManager, String folder) {
    myVagrantManager = vagrantManager;
    myFolder = folder;
  }

  public boolean isExecutedAs(@NotNull final RemoteCredentials data) {
    Ref<Boolean> result = Ref.create(false);
    try {
      // Runs vagrant's ssh-config in the instance folder without prompting for an executable; a
      // null result or any exception means no match.
      VagrantSshConfig config = VagrantUtil.execSshConfigCommand(null, getVagrantExecutable(false), myFolder, null);
      if (config != null) {
        result.set(theSameHost(config, data));
      }
    }
    catch (Exception e) {
      return false;
    }
    return result.get();
  }

  private static Boolean theSameHost(VagrantSshConfig config, RemoteCredentials data) {
    // An unparsable port becomes -1. Host and port must both agree for a match, and the host is
    // compared as an exact string.
    final int port = StringUtil.parseInt(config.getPort(), -1);
    return config.getHost().equals(data.getHost()) && port == data.getPort();
  }

  @NotNull
  public PathMappingSettings getPathMapping() {
    PathMappingSettings result = new PathMappingSettings();
    // Added first, so the default shared folder precedes any Vagrantfile mappings.
    result.addMapping(myFolder, DEFAULT_SHARED_FOLDER);
    addMappingsFromVagrantfile(result);
    return result;
  }

  private void addMappingsFromVagrantfile(@NotNull PathMappingSettings settings) {
    VagrantFileConfig config = VagrantFileConfig.findInFolder(myFolder);
    if (config != null) {
      PathMappingSettings mappings = config.getCustomMappings();
      if (mappings != null) {
        settings.addAll(mappings);
      }
    }
  }

  public String getFolder() {
    return myFolder;
  }

  public String getVagrantExecutable(boolean askIfNotSet) {
    return myVagrantManager.getVagrantExecutable(askIfNotSet);
  }
}
