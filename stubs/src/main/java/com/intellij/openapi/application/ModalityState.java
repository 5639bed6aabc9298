// Stand-in for the IDE host: the modality in which UI work may run.
package com.intellij.openapi.application;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();
  private static final ModalityState ANY = new ModalityState();

  public static ModalityState any() { return ANY; }

  public static ModalityState nonModal() { return NON_MODAL; }

  public static ModalityState current() {
    return defaultModalityState();
  }

  public static ModalityState defaultModalityState() {
    return ANY;
  }

  /** The modality of the dialog that holds the component (modality is not tracked here). */
  public static ModalityState stateForComponent(java.awt.Component component) {
    return NON_MODAL;
  }
}
