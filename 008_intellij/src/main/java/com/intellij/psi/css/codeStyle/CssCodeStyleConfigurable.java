/*
 * Registers the CSS code style page in the settings dialog. It takes the tab name from CssBundle,
 * supplies the CSS file-type icon and a help topic, and builds a CssCodeStylePanel over the
 * settings being edited.
 */
package com.intellij.psi.css.codeStyle;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssSupportLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CssCodeStyleConfigurable extends CodeStyleAbstractConfigurable {

    public CssCodeStyleConfigurable(final CodeStyleSettings settings, final CodeStyleSettings cloneSettings) {
        super(settings, cloneSettings, CssBundle.message("css.code.style.tab.name"));
    }

    @Nullable
    public Icon getIcon() {
        return CssSupportLoader.CSS_FILE_TYPE.getIcon();
    }

    @Nullable
    @NonNls
    public String getHelpTopic() {
        return "reference.settingsdialog.IDE.csscodestyle";
    }

    /**
     * Called by the base class to create the editing panel for the given settings.
     */
    protected CodeStyleAbstractPanel createPanel(final CodeStyleSettings settings) {
        return new CssCodeStylePanel(settings);
    }

}
