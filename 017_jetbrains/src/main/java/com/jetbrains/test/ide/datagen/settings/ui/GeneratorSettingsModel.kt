/*
 * Holds the user's custom test-data generator settings as a Swing list model and tracks one
 * selected entry, notifying registered listeners when it is selected, renamed, retyped or edited.
 * Edits pass through the name, type and vtlVariable properties and the three settings wrappers,
 * all of which act on the selected entry. Anything that goes through the private selected property
 * throws IllegalStateException while nothing is selected, so select must come first.
 * generateExample runs a generator built from the selected settings and passes its text, or the
 * error message, to the example listeners.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorProvider
import com.jetbrains.test.ide.datagen.generators.custom.CustomGeneratorFactory
import com.jetbrains.test.ide.datagen.generators.custom.DictionarySettingsWrapper
import com.jetbrains.test.ide.datagen.generators.custom.MultipleSettingsWrapper
import com.jetbrains.test.ide.datagen.generators.custom.RegexSettingsWrapper
import com.jetbrains.test.ide.datagen.generators.custom.examples.DictionaryGeneratorExample
import com.jetbrains.test.ide.datagen.generators.custom.examples.MultipleGeneratorExample
import com.jetbrains.test.ide.datagen.generators.custom.examples.RegexGeneratorExample
import com.jetbrains.test.ide.datagen.generators.multiple.GenerateMultipleAction
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorType
import java.util.Collections
import javax.swing.DefaultListModel

class GeneratorSettingsModel(val project: Project, val disposable: Disposable) :
    DefaultListModel<CustomGeneratorSettings>() {
    private var selectedGenerator: CustomGeneratorSettings? = null
    private val onSelectListeners = mutableListOf<(CustomGeneratorSettings?) -> Unit>()
    private val onSelectedGeneratorSettingsChangedListeners = mutableListOf<(CustomGeneratorSettings) -> Unit>()
    private val onSelectedTypeChangedListeners = mutableListOf<(CustomGeneratorSettings) -> Unit>()
    private val onSelectedNameChangedListeners = mutableListOf<(CustomGeneratorSettings) -> Unit>()
    private val onExampleSetListeners = mutableListOf<(String) -> Unit>()
    private var exampleResult: String = ""

    val showAvailableVariables = ObservableField(false)

    /**
     * Each wrapper gets a lambda rather than the data itself, so it always reads and writes the
     * currently selected entry, and its change callback notifies the settings-changed listeners.
     */
    val regexSettings = RegexSettingsWrapper({ selected.data }, { selectedGeneratorSettingsChanged(selected) })
    val dictionarySettings = DictionarySettingsWrapper({ selected.data }, { selectedGeneratorSettingsChanged(selected) })
    val multipleSettings = MultipleSettingsWrapper({ selected.data }, { selectedGeneratorSettingsChanged(selected) })

    val regexGeneratorExamples = listOf(
        RegexGeneratorExample("Phone number", "\\+31 \\d{3} \\d{3} \\d{4}"),
        RegexGeneratorExample("Gmail", "[a-z]{3,15}@gmail\\.com"),
    )

    /**
     * The first entry of each example list is the default that setExample applies when the type
     * changes.
     */
    val multipleGeneratorExamples = listOf(
        MultipleGeneratorExample(
            "json",
            "[\n",
            ",\n",
            "]",
            """{
    "n": "${'$'}index",
    "id": "${'$'}uuid",
    "name": "${'$'}fullName", 
    "address": "${'$'}fullAddress",
    "birthDate": "${'$'}date3",
    "email": "${'$'}email"
}"""
        ),
        MultipleGeneratorExample(
            "csv", "", "", "", """${'$'}index,${'$'}uuid,${'$'}fullName,${'$'}date3,${'$'}email
"""
        ),
        MultipleGeneratorExample(
            "sql",
            "CREATE TABLE users (name varchar(90), address varchar(400), createDt Date, email varchar(90));",
            "",
            "",
            """
INSERT INTO users (name, address, createDt, email) VALUES ("${'$'}fullName", "${'$'}fullAddress", "${'$'}date3", "${'$'}email");"""
        )
    )
    val dictionarySettingExamples = listOf(
        DictionaryGeneratorExample("Months", listOf(
                "January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
                "November", "December")
        ), DictionaryGeneratorExample("Weekday", listOf(
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")),
        DictionaryGeneratorExample("Yes/No", listOf("Yes", "No")),
        DictionaryGeneratorExample("Boolean", listOf("true", "false")),
        DictionaryGeneratorExample("Hamlet", listOf("to be", "not to be", "that is the question")),
    )

    /**
     * Each registration returns the result of MutableList.add, and no method here removes a
     * listener, so listeners stay for the life of the model.
     */
    fun onSelect(listener: (CustomGeneratorSettings?) -> Unit) = onSelectListeners.add(listener)
    fun onSelectedGeneratorSettingsChanged(listener: (CustomGeneratorSettings) -> Unit) =
        onSelectedGeneratorSettingsChangedListeners.add(listener)

    fun onSelectedTypeChanged(listener: (CustomGeneratorSettings) -> Unit) =
        onSelectedTypeChangedListeners.add(listener)

    fun onSelectedNameChanged(listener: (CustomGeneratorSettings) -> Unit) =
        onSelectedNameChangedListeners.add(listener)

    fun isGeneratorSelected(): Boolean {
        return selectedGenerator != null
    }

    private fun selectedGeneratorSettingsChanged(generatorSettings: CustomGeneratorSettings) {
        onSelectedGeneratorSettingsChangedListeners.forEach { it.invoke(generatorSettings) }
    }

    private fun selectedTypeChanged(generatorSettings: CustomGeneratorSettings) {
        onSelectedTypeChangedListeners.forEach { it.invoke(generatorSettings) }
    }

    /**
     * Passing null clears the selection, and select listeners then receive null.
     */
    fun select(generatorSettings: CustomGeneratorSettings?) {
        selectedGenerator = generatorSettings
        onSelectListeners.forEach { it.invoke(generatorSettings) }
    }

    private val selected: CustomGeneratorSettings
        get() = selectedGenerator
            ?: throw IllegalStateException("No generators selected")

    var name: String
        get() = selected.name
        set(value) {
            selected.name = value
            onSelectedNameChangedListeners.forEach { it.invoke(selected) }
        }

    /**
     * The setter clears the old data before the new type's first example is written, so keys from
     * the previous type do not remain. It empties vtlVariable when the new type cannot be a
     * variable, which also fires the name listeners. The type listeners are notified last, after
     * the example is in place.
     */
    var type: CustomGeneratorType
        get() = selected.type
        set(value) {
            selected.type = value
            selected.data.clear()
            if (!value.canBeVariable) {
                vtlVariable = ""
            }
            setExample(value)
            selectedTypeChanged(selected)
        }

    /**
     * Changing the variable notifies the name-changed listeners, because this model keeps no
     * separate listener list for it.
     */
    var vtlVariable: String
        get() = selected.vtlVariable
        set(value) {
            selected.vtlVariable = value
            onSelectedNameChangedListeners.forEach { it.invoke(selected) }
        }

    fun onExampleSet(listener: (String) -> Unit) = onExampleSetListeners.add(listener)

    private fun setExampleResult(value: String) {
        exampleResult = value
        onExampleSetListeners.forEach { it.invoke(value) }
    }

    private fun setExample(type: CustomGeneratorType) {
        when (type) {
            CustomGeneratorType.Regex -> regexSettings.applyExample(regexGeneratorExamples.first())
            CustomGeneratorType.Dictionary -> dictionarySettings.applyExample(dictionarySettingExamples.first())
            CustomGeneratorType.Multiple -> multipleSettings.applyExample(multipleGeneratorExamples.first())
        }
    }

    /**
     * Any Throwable is caught, including a ClassCastException from the cast below, and its
     * message, or an empty string when the message is null, is published as the example text.
     */
    fun generateExample() {
        val s = try {
            when (type) {
                CustomGeneratorType.Multiple -> {
                    // A Multiple generator gets the map of every current generator so that its
                    // template can use their variables.
                    GenerateMultipleAction(project, selected).generateExample(collectCurrentGenerators())
                }

                else -> {
                    (CustomGeneratorFactory().createGenerator(project, selected) as TestDataGeneratorAction).generate()
                }
            }
        } catch (e: Throwable) {
            e.message ?: ""
        }
        setExampleResult(s)
    }

    /**
     * The map is first filled from the provider's generators keyed by velocityVariableName, and
     * then custom ones from this list overwrite entries with the same key. For example, a custom
     * generator whose variable name equals a built-in one replaces the built-in one, and if two
     * custom entries share a name, the later one in the list wins.
     */
    fun collectCurrentGenerators(): Map<String, TestDataGeneratorAction> {
        val generatorMap = TestDataGeneratorProvider.getInstance(project).generators.associateBy { it.velocityVariableName }
            .toMutableMap()
        val generatorList = Collections.list(this.elements())
        val generatorFactory = CustomGeneratorFactory()
        // Multiple entries are skipped, so one composite generator never appears among the
        // generators of another.
        generatorList.filter { it.type != CustomGeneratorType.Multiple }
            .map { generatorFactory.createGenerator(project, it) }
            .filterIsInstance<TestDataGeneratorAction>()
            .forEach { generatorMap[it.velocityVariableName] = it }
        return generatorMap
    }

    /**
     * The new entry defaults to Dictionary with the first dictionary example applied through a
     * temporary wrapper whose callback does nothing, so no listeners fire. addElement appends it
     * to the list without selecting it.
     */
    fun createNewGenerator(): CustomGeneratorSettings {
        val generator = CustomGeneratorSettings().apply {
            this.type = CustomGeneratorType.Dictionary
            DictionarySettingsWrapper({ this.data }, { }).applyExample(dictionarySettingExamples.first())
        }
        this.addElement(generator)
        return generator
    }
}
