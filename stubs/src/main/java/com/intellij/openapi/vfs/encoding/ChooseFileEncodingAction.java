// Stand-in for the IDE host: the encoding chooser combo (a button whose popup lists the charsets).
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Builds the charset choices as actions, and each one passes its charset and the file to chosen().
 */
public abstract class ChooseFileEncodingAction extends AnAction {
  /** The "no encoding" choice (clears the setting). */
  public static final Charset NO_ENCODING = new Charset("NO_ENCODING", null) {
    @Override public boolean contains(Charset cs) { return false; }
    @Override public java.nio.charset.CharsetDecoder newDecoder() { return StandardCharsets.UTF_8.newDecoder(); }
    @Override public java.nio.charset.CharsetEncoder newEncoder() { return StandardCharsets.UTF_8.newEncoder(); }
  };

  private final VirtualFile myVirtualFile;

  protected ChooseFileEncodingAction(VirtualFile virtualFile) {
    myVirtualFile = virtualFile;
  }

  protected abstract void chosen(VirtualFile virtualFile, Charset charset);

  protected abstract DefaultActionGroup createPopupActionGroup(JComponent button);

  /** The charsets as actions that choose them; clearItemText (when given) chooses NO_ENCODING. */
  protected DefaultActionGroup createCharsetsActionGroup(String clearItemText, Charset alreadySelected, Function<Charset, String> charsetFilter) {
    DefaultActionGroup group = new DefaultActionGroup();
    if (clearItemText != null) group.add(choice(clearItemText, NO_ENCODING));
    for (Charset charset : Charset.availableCharsets().values()) {
      if (charsetFilter.fun(charset) != null) group.add(choice(charset.displayName(), charset));
    }
    return group;
  }

  private AnAction choice(String text, Charset charset) {
    return new AnAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        chosen(myVirtualFile, charset);
      }
    };
  }

  public JComponent createCustomComponent(Presentation presentation) {
    // A plain button with the action's text: clicking it opens no popup of charsets, unlike the
    // IDE's combo.
    return new JButton(presentation.getText());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
