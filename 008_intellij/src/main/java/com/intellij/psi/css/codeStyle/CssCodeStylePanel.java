/*
 * Builds the CSS code style editor: two combo boxes, for brace placement and value alignment,
 * beside a live preview of a CSS template. Combo positions map one-to-one onto the integer
 * constants of CssCodeStyleSettings, so reading or writing a setting is just taking or selecting
 * an index. The constructor lays out the form, fills the combos, loads the current values and
 * registers the panel for watching. After that, apply, isModified and resetImpl move values
 * between the combos and a settings object.
 */
package com.intellij.psi.css.codeStyle;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssCodeStylePanel extends CodeStyleAbstractPanel {

    /**
     * Root of the form, returned by getPanel.
     */
    private JPanel myPanel;
    /**
     * Host for the base class's formatted preview, installed in createUIComponents.
     */
    private JPanel myPreviewPanel;
    private JComboBox myBracePlacementCombo;
    private JComboBox myAlignValueCombo;


    public CssCodeStylePanel(final CodeStyleSettings settings) {
        super(settings);
        final Class<CssCodeStyleSettings> cls = CssCodeStyleSettings.class;
        // Must run before the models are set, because it creates both combo boxes; it calls
        // createUIComponents first, so the preview panel exists when it is laid out.
        $$$setupUI$$$();
        final CssCodeStyleSettings cssSettings = settings.getCustomSettings(cls);
        // Entry order is value order: index 0 is BRACE_ON_LINE_END and index 1 is
        // BRACE_ON_NEXT_LINE.
        myBracePlacementCombo.setModel(new DefaultComboBoxModel(new String[]{
                CssBundle.message("css.code.style.braces.end.of.line"),
                CssBundle.message("css.code.style.braces.next.line")
        }));
        // Indices 0, 1 and 2 match VALUE_ALIGN_DO_NOT_ALIGN, VALUE_ALIGN_ON_COLON and
        // VALUE_ALIGN_ON_VALUE.
        myAlignValueCombo.setModel(new DefaultComboBoxModel(new String[]{
                CssBundle.message("css.code.style.value.align.do.not.align"),
                CssBundle.message("css.code.style.value.align.on.colon"),
                CssBundle.message("css.code.style.value.align.on.value")
        }));
        setSettings(cssSettings);
        addPanelToWatch(myPanel);
    }


    private void setSettings(final CssCodeStyleSettings cssSettings) {
        setValue(myBracePlacementCombo, cssSettings.BRACE_PLACEMENT);
        setValue(myAlignValueCombo, cssSettings.VALUE_ALIGNMENT);
    }

    /**
     * Selects by index, so a stored value must fit the combo's entries; Swing's setSelectedIndex
     * throws IllegalArgumentException for any value below -1 or at least the entry count.
     */
    private static void setValue(@NotNull final JComboBox combo, final int value) {
        combo.setSelectedIndex(value);
    }


    protected EditorHighlighter createHighlighter(final EditorColorsScheme scheme) {
        return new LexerEditorHighlighter(new CssHighlighter(), scheme);
    }

    protected int getRightMargin() {
        // Line width used when formatting the preview text.
        return 60;
    }


    @NotNull
    protected FileType getFileType() {
        return CssSupportLoader.CSS_FILE_TYPE;
    }

    @NonNls
    protected String getPreviewText() {
        // Loads the preview CSS from a resource named preview.css.template, resolved relative to
        // this class.
        return readFromFile(getClass(), "preview.css.template");
    }


    /**
     * Writes the selected combo indices straight into the stored fields; they need no range check,
     * because they come from the fixed entry lists.
     */
    public void apply(final CodeStyleSettings settings) {
        final CssCodeStyleSettings cssSettings = (CssCodeStyleSettings) settings.getCustomSettings(CssCodeStyleSettings.class);
        cssSettings.BRACE_PLACEMENT = getComboValue(myBracePlacementCombo);
        cssSettings.VALUE_ALIGNMENT = getComboValue(myAlignValueCombo);
    }


    /**
     * Returns true as soon as either combo's index differs from the stored value.
     */
    public boolean isModified(final CodeStyleSettings settings) {
        final CssCodeStyleSettings cssSettings = settings.getCustomSettings(CssCodeStyleSettings.class);

        if (cssSettings.BRACE_PLACEMENT != getComboValue(myBracePlacementCombo)) {
            return true;
        }
        if (cssSettings.VALUE_ALIGNMENT != getComboValue(myAlignValueCombo)) {
            return true;
        }
        return false;
    }


    /**
     * Finds the selected item's position by comparing strings. For example, selecting the second
     * alignment entry gives 1, which equals VALUE_ALIGN_ON_COLON. Returns 0 if the text is not
     * found in the model.
     */
    private static int getComboValue(final JComboBox combo) {
        final ComboBoxModel model = combo.getModel();
        final String cur = (String) model.getSelectedItem();
        final int size = model.getSize();
        for (int i = 0; i < size; i++) {
            if (cur.equals(model.getElementAt(i))) {
                return i;
            }
        }
        return 0;
    }


    public JComponent getPanel() {
        return myPanel;
    }

    /**
     * Discards edits that were not applied by reselecting the stored values.
     */
    protected void resetImpl(final CodeStyleSettings settings) {
        final CssCodeStyleSettings cssSettings = (CssCodeStyleSettings) settings.getCustomSettings(CssCodeStyleSettings.class);
        setSettings(cssSettings);
    }

    /**
     * Creates the preview host before the layout code places it; the base class fills it through
     * installPreviewPanel.
     */
    private void createUIComponents() {
        myPreviewPanel = new JPanel();
        installPreviewPanel(myPreviewPanel);
    }

    /**
     * The preview file gets no preparation before it is reformatted.
     */
    protected void prepareForReformat(final PsiFile psiFile) {
    }

    /**
     * Builds the form's component tree.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        myPanel = new JPanel();
        // Two rows and one column; a single nested panel spans both rows and holds the whole form.
        myPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        // Three-by-three grid: labels sit in column 0, combos in column 1 and a spacer in column 2
        // on the first two rows, and the preview spans all columns on the last row.
        panel1.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myPanel.add(panel1, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("messages/CssBundle").getString("css.code.style.braces.placement"));
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(113, 26), null));
        final JLabel label2 = new JLabel();
        loadLabelText(label2, ResourceBundle.getBundle("messages/CssBundle").getString("css.code.style.align.value"));
        panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Alias of the preview host, so the layout can place it and give it a titled border.
        final JPanel panel2 = myPreviewPanel;
        panel1.add(panel2, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("messages/CssBundle").getString("css.code.style.preview.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(0, 1, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myBracePlacementCombo = new JComboBox();
        panel3.add(myBracePlacementCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(47, 26), null));
        myAlignValueCombo = new JComboBox();
        panel3.add(myAlignValueCombo, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // Wants to grow horizontally and takes up extra width, which keeps the labels and combos
        // at the left.
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        // Links each label to its combo, so the label's mnemonic moves focus to that combo.
        label1.setLabelFor(myBracePlacementCombo);
        label2.setLabelFor(myAlignValueCombo);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myPanel;
    }

    /**
     * Strips ampersand markers from label text and makes the first one the label's mnemonic. For
     * "&Brace", the text becomes "Brace" with mnemonic 'B' at index 0. "A&&B" becomes "A&B" with
     * no mnemonic, and a trailing '&' is dropped.
     */
    private void loadLabelText(final JLabel label, final String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // Only the first single ampersand sets a mnemonic; a doubled one yields a literal
                // '&'.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
