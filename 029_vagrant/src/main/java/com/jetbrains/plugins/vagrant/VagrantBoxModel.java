/*
 * Contract for listing, adding and removing Vagrant boxes, clearing the cached listing, and
 * registering VagrantBoxListener callbacks that an implementation calls through fireEvent.
 */
package com.jetbrains.plugins.vagrant;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VagrantBoxModel {
  interface VagrantBoxListener {
    void fireEvent();
  }
  @Nullable
  List<VagrantBox> listInstalledBoxes();

  void addBox(@NotNull String name, @NotNull String url);

  void removeBox(VagrantBox box);

  void dropCache();

  void addListener(VagrantBoxListener listener);

  void removeListener(VagrantBoxListener listener);
}
