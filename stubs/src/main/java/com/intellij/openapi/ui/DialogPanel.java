// Stand-in for the IDE host: a panel whose components are bound to values: reset fills them, apply stores them.
package com.intellij.openapi.ui;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DialogPanel extends JPanel {
  private final List<Runnable> myResets = new ArrayList<>();
  private final List<Runnable> myApplies = new ArrayList<>();
  private final List<BooleanSupplier> myModified = new ArrayList<>();

  public void addBinding(Runnable reset, Runnable apply, BooleanSupplier modified) {
    myResets.add(reset);
    myApplies.add(apply);
    myModified.add(modified);
  }

  public void reset() {
    myResets.forEach(Runnable::run);
  }

  public void apply() {
    myApplies.forEach(Runnable::run);
  }

  public boolean isModified() {
    return myModified.stream().anyMatch(BooleanSupplier::getAsBoolean);
  }
}
