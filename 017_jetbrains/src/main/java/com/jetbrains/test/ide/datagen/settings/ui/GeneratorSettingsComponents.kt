/*
 * Builds the Swing forms for editing custom test-data generators: a selectable list of generators,
 * and a details pane whose contents depend on the selected generator's type (dictionary, regex or
 * multiple). Every builder reads from and writes to one shared GeneratorSettingsModel. The list
 * pushes its selection into the model, and text fields and editors copy each edit back. Validators
 * bound to model.disposable guard the name and VTL variable fields. Each per-type builder creates
 * an IntelliJ editor, wraps it in a panel with a change callback, and adds an examples drop-down
 * that receives that editor.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.DisposableEditorPanel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.jetbrains.test.ide.datagen.CustomGeneratorEditorFileProvider
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.custom.examples.GeneratorExampleStep
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorType
import com.jetbrains.test.ide.ui.borderLayout

import java.awt.Component
import java.awt.event.ItemEvent

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel

import org.intellij.lang.regexp.RegExpLanguage

fun generatorSettingsPanel(model: GeneratorSettingsModel): JComponent {
    return borderLayout {
        center(GeneratorSettingsPanelBuilder(model))
    }
}

fun generatorList(model: GeneratorSettingsModel): JComponent {
    val list = JBList<CustomGeneratorSettings>(model)
    // Shows the generator name followed by its VTL variable, e.g. "name($variable)"
    list.cellRenderer = ListCellRenderer<CustomGeneratorSettings> { list, value, index, isSelected, cellHasFocus ->
        val name = buildString {
            append(value.name)
            // With an empty VTL variable only the name is shown; for name "city" and variable
            // "town" the label reads "city($town)".
            if (value.vtlVariable.isNotEmpty()) {
                append("($${value.vtlVariable})")
            }
        }
        JBLabel(name)
    }
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    list.addListSelectionListener {
        // The cast keeps null, so clearing the list selection passes null to the model.
        model.select(list.selectedValue as CustomGeneratorSettings?)
    }
    // Pre-selects the model's first generator, or null when the model is empty. This sets the
    // model's selection directly rather than through the list, so the listener above does not
    // fire.
    model.select(model.elements().toList().firstOrNull() as CustomGeneratorSettings?)
    val decorator = ToolbarDecorator.createDecorator(list)
    decorator.setPanelBorder(BorderFactory.createEmptyBorder())
    decorator.setScrollPaneBorder(BorderFactory.createEmptyBorder())
    // The new generator comes from the model. Selecting it in the list fires the selection
    // listener, which makes it the model's current generator, and the true argument scrolls it
    // into view.
    decorator.setAddAction { _ ->
        val newGenerator = model.createNewGenerator()
        list.setSelectedValue(newGenerator, true)
    }
    return decorator.createPanel()
}

fun customGeneratorSettingsPanel(model: GeneratorSettingsModel): JComponent {
    // With nothing selected, only the empty-state label is built. The name, settings and example
    // panels are created only when a generator is selected.
    if (!model.isGeneratorSelected()) {
        return borderLayout(layout = CenterEmptyGeneratorsLabel)
    }
    return borderLayout {
        north(NameAndTypeSelectorPanel(model))
        center(DetailedSettingsPanel(model))
        south(ExamplePanel(model))
    }
}

fun example(model: GeneratorSettingsModel): JComponent = borderLayout {
    north(ExampleBorderPanel(model))
    center(ExamplePanelBuilder(model))
}

fun nameAndTypeSelector(model: GeneratorSettingsModel): Component {
    val nameTextField = JBTextField(model.name)

    // The model is updated only while the text is non-empty, so clearing the field keeps the last
    // non-empty name in the model while the error is shown.
    val nameField = nameTextField.onDocumentUpdate {
        if (NonEmptyTextValidator(it)) {
            model.name = it.text
        }
    }

    // The validator is tied to model.disposable and re-runs on every document change of the field.
    // The revalidate call below shows the error at once if the initial name is already empty.
    val validator = ComponentValidator(model.disposable)
        .withValidator {
            if (!NonEmptyTextValidator(nameField)) {
                ValidationInfo(DatagenBundle.message("test.data.generator.dialog.message.fill.name"), nameField)
            }
            else {
                null
            }
        }
        .andRegisterOnDocumentListener(nameField)
        .installOn(nameField)

    validator.revalidate()

    return FormBuilder.createFormBuilder()
        .addLabeledComponent(JBLabel(DatagenBundle.message("test.data.generator.label.name")), nameTextField, 1, false)
        .addLabeledComponent(JBLabel(DatagenBundle.message("test.data.generator.label.type")),
                             ComboBox<CustomGeneratorType>().apply {
                                 // The combo is filled with every enum value before the model's
                                 // type is selected.
                                 for (type in CustomGeneratorType.values()) {
                                     this.addItem(type)
                                 }

                                 selectedItem = model.type
                                 // The listener is attached only after the initial selectedItem is
                                 // set, so building the combo does not write back to the model. Of
                                 // the DESELECTED/SELECTED pair a change produces, only SELECTED
                                 // updates the type.
                                 addItemListener {
                                     if (it.stateChange == ItemEvent.SELECTED) {
                                         model.type = it.item as CustomGeneratorType
                                     }
                                 }
                             }, 1, false)
        .panel
}

fun detailedSettings(model: GeneratorSettingsModel): Component {
    // The when over the enum has no else branch, so adding a CustomGeneratorType will not compile
    // until a branch is added here.
    return when (model.type) {
        CustomGeneratorType.Dictionary -> dictionaryGeneratorSettings(model)
        CustomGeneratorType.Regex -> regexGeneratorSettings(model)
        CustomGeneratorType.Multiple -> multipleGeneratorSettings(model)
    }
}

fun multipleGeneratorSettings(model: GeneratorSettingsModel): Component {
    // The editor is backed by a file created from the current template, and its panel callback
    // copies the whole document text back into the template.
    val file = CustomGeneratorEditorFileProvider.createFile(model.multipleSettings.template)
    val editor = createDataGeneratorEditor(model.project, file)

    val editorPanel = OnChangeDisposableEditorPanel(editor) {
        model.multipleSettings.template = editor.document.text
    }

    val prefixTextField = ExpandableTextField(model.multipleSettings.prefix) {
        model.multipleSettings.prefix = it
    }

    val delimiterTextField = ExpandableTextField(model.multipleSettings.delimeter) {
        model.multipleSettings.delimeter = it
    }

    val postfixTextField = ExpandableTextField(model.multipleSettings.postfix) {
        model.multipleSettings.postfix = it
    }

    // The popup is built on each click, and the chooser gets the three text fields and the editor
    // so a chosen example can act on them.
    val examples = DropDownLink(DatagenBundle.message("test.data.generator.examples")) {
        JBPopupFactory.getInstance().createListPopup(GeneratorExampleStep(
            DatagenBundle.message("test.data.generator.examples"),
            model.multipleGeneratorExamples,
            MultipleGeneratorExampleChooser(prefixTextField, delimiterTextField, postfixTextField, editor)
        ))
    }

    val showAvailableVariablesPanel = borderLayout {
        west(AvailableVariablesLabelFactory)
        east(AvailableVariablesButtonFactory(model))
    }

    return borderLayout {
        north(MultipleSettingsFormBuilder(
            examples,
            prefixTextField,
            delimiterTextField,
            postfixTextField,
            showAvailableVariablesPanel
        ))

        // The proportion is derived from the model and handed to the splitter together with the
        // editor panel.
        val proportion = ProportionProvider(model)
        center(MultipleSettingsSplitterBuilder(proportion, editorPanel, model))
    }
}

fun dictionaryGeneratorSettings(model: GeneratorSettingsModel): Component {
    // Unlike the regex and multiple builders, this editor has a bare document with no file or
    // project. The generator editor properties are therefore applied separately below.
    val dictionaryDocument = EditorFactoryImpl
        .getInstance()
        .createDocument(model.dictionarySettings.dictionary)

    val editor = EditorFactoryImpl
        .getInstance()
        .createEditor(dictionaryDocument)
    val editorPanel = OnChangeDisposableEditorPanel(editor, DictionaryTextListener(model, editor))

    editor.setPropertiesForGeneratorEditor()

    val examples = DropDownLink(DatagenBundle.message("test.data.generator.examples"), DictionaryExamplesDropDown(model, editor))

    return examplesAndEditor(model, examples, editorPanel)
}

fun examplesAndEditor(
    model: GeneratorSettingsModel,
    examples: DropDownLink<String>,
    editorPanel: DisposableEditorPanel
) = borderLayout {
    north(ExamplesFormBuilder(model, examples))
    center(EditorPanelRegistration(editorPanel, model))
}

fun regexGeneratorSettings(model: GeneratorSettingsModel): JComponent {
    // The regexp file type gives this editor regex-language support. The initial text is the
    // current regex, and each change is copied back into regexSettings.regex.
    val file =
        LightVirtualFile("generator-regex.vtl", RegExpLanguage.INSTANCE.associatedFileType, model.regexSettings.regex)
    val editor = createDataGeneratorEditor(model.project, file)
    editor.scrollPane.border = JBUI.Borders.empty()
    editor.component.border = JBUI.Borders.empty()

    val editorPanel = OnChangeDisposableEditorPanel(editor) {
        model.regexSettings.regex = editor.document.text
    }

    val examples = DropDownLink(DatagenBundle.message("test.data.generator.examples")) {
        JBPopupFactory.getInstance().createListPopup(GeneratorExampleStep(
            DatagenBundle.message("test.data.generator.examples"),
            model.regexGeneratorExamples,
            RegexExampleChooser(editor)
        ))
    }

    return examplesAndEditor(model, examples, editorPanel)
}

internal fun createVtlVariableTextField(model: GeneratorSettingsModel): JBTextField {
    // This follows the same pattern as the name field: the model is only updated when
    // VtlVariableValidator accepts the text, and an invalid initial value is flagged at once by
    // revalidate.
    val textField = JBTextField(model.vtlVariable)
    val textFieldComponent = textField.onDocumentUpdate {
        if (VtlVariableValidator(it)) {
            model.vtlVariable = it.text
        }
    }
    val validator = ComponentValidator(model.disposable)
        .withValidator {
            if (!VtlVariableValidator(textFieldComponent)) {
                ValidationInfo(DatagenBundle.message("test.data.generator.dialog.message.bad.syntax"), textFieldComponent)
            }
            else {
                null
            }
        }
        .andRegisterOnDocumentListener(textFieldComponent)
        .installOn(textFieldComponent)

    validator.revalidate()

    return textFieldComponent
}

/**
 * This is shared by all the generator editors. It hides the folding outline and gutter icons, and
 * adds 3 blank lines past the end of the text but no extra columns.
 */
internal fun Editor.setPropertiesForGeneratorEditor() {
    settings.apply {
        isFoldingOutlineShown = false
        isAutoCodeFoldingEnabled = false
        additionalLinesCount = 3
        additionalColumnsCount = 0
        isGutterIconsShown = false
    }
    // Only EditorEx exposes the scroll pane, so its border is cleared just for that kind of
    // editor; the component border is cleared in every case.
    if (this is EditorEx) {
        scrollPane.border = JBUI.Borders.empty()
    }
    component.border = JBUI.Borders.empty()
}

internal fun createDataGeneratorEditor(project: Project, virtualFile: LightVirtualFile): EditorEx {
    // Both lookups use !!, so a file without PSI or without a document throws a
    // NullPointerException here.
    val dataGeneratorFile = PsiManager.getInstance(project).findFile(virtualFile)!!
    val document = PsiDocumentManager.getInstance(project).getDocument(dataGeneratorFile)!!
    val editor = EditorFactory.getInstance()
        .createEditor(document, project, virtualFile, false, EditorKind.MAIN_EDITOR) as EditorEx
    editor.setFile(virtualFile)

    editor.setPropertiesForGeneratorEditor()

    return editor
}

internal fun DisposableEditorPanel.applySize(): DisposableEditorPanel {
    // JBUI.size scales the 300 by 150 size for HiDPI, and returning this lets the call be chained.
    preferredSize = JBUI.size(300, 150)
    return this
}
