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

  private final List<java.util.function.Supplier<ValidationInfo>> myValidators = new ArrayList<>();

  /** A check run by validateAll; it gives null when the input is valid. */
  public void addValidator(java.util.function.Supplier<ValidationInfo> validator) {
    myValidators.add(validator);
  }

  /** The checks applying runs, each giving null when the input is valid. */
  public List<kotlin.jvm.functions.Function0<ValidationInfo>> getValidateCallbacks() {
    List<kotlin.jvm.functions.Function0<ValidationInfo>> result = new ArrayList<>();
    for (java.util.function.Supplier<ValidationInfo> validator : myValidators) result.add(validator::get);
    return result;
  }

  public void registerValidators(com.intellij.openapi.Disposable parentDisposable) {
  }

  /** The problems the registered checks find. */
  public List<ValidationInfo> validateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    for (java.util.function.Supplier<ValidationInfo> validator : myValidators) {
      ValidationInfo info = validator.get();
      if (info != null) result.add(info);
    }
    return result;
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
