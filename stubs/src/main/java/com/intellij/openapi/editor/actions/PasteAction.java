// Stand-in for the IDE host: the editor's paste action (the data key under which a paste hands the transferable).
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.util.Producer;

import java.awt.datatransfer.Transferable;

public final class PasteAction {
  public static final DataKey<Producer<Transferable>> TRANSFERABLE_PROVIDER = DataKey.create("PasteTransferableProvider");
}
