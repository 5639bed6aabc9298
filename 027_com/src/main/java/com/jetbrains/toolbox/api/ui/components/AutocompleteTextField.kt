package com.jetbrains.toolbox.api.ui.components

import com.jetbrains.toolbox.api.localization.LocalizableString
import com.jetbrains.toolbox.api.ui.actions.RunnableActionDescription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.ReplaceWith

/**
 * A field that allows text input with autocomplete suggestions.
 *
 * This field supports:
 * - Dynamic label
 * - Static values
 * - Custom menu items
 * - Deletable items
 */
abstract class AutocompleteTextField : BaseUiField(), ValidatableField<String> {
    /**
     * A state flow holding the dynamic label for the field.
     */
    abstract val labelState: StateFlow<LocalizableString>

    /**
     * A state flow representing the list of autocomplete items.
     */
    abstract val valuesState: StateFlow<List<AutocompleteItem>>

    /**
     * A state flow representing the [AutocompleteTextField] weight.
     * This assigns a relative weight to the field, which can be used to determine how much space it should occupy relative to other fields in a layout.
     */
    abstract val weightState: StateFlow<Float>

    /**
     * A state flow holding the current text value.
     */
    @Deprecated(
        message = "This field is retained for backward compatibility. It is recommended to use the `contentState` field instead.",
        replaceWith = ReplaceWith("contentState")
    )
    abstract val textState: MutableStateFlow<String>

    /**
     * Base interface for autocomplete items.
     */
    interface AutocompleteItem

    /**
     * Represents an item in the autocompletion dropdown.
     *
     * @property value The string value of the item to be displayed.
     * @property group An optional [ItemGroup] to organize related items under a common group.
     * @property onDelete An optional [Runnable] to be executed when the item is deleted.
     */
    class ValueItem(
        val value: String,
        val group: ItemGroup? = null,
        val onDelete: Runnable? = null,
    ) : AutocompleteItem {
        /**
         * Equality covers value, group and onDelete. Two items with the same text but different
         * onDelete handlers are therefore distinct.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The classes are final, so this only rejects null and foreign types.
            if (javaClass != other?.javaClass) return false

            other as ValueItem

            if (value != other.value) return false
            if (group != other.group) return false
            if (onDelete != other.onDelete) return false

            return true
        }

        /**
         * Null members add 0, matching equals. For value "a" with no group or onDelete: 97 * 31 *
         * 31 = 93217.
         */
        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + (group?.hashCode() ?: 0)
            result = 31 * result + (onDelete?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Represents a menu item in the autocompletion dropdown.
     *
     * @property value The LocalizableString value of the menu item to be displayed.
     * @property group An optional [ItemGroup] to organize related menu items under a common group.
     * @property onClick A lambda function to be executed when the menu item is clicked.
     */
    class MenuItem(
        val value: LocalizableString,
        val group: ItemGroup?,
        val onClick: () -> Unit,
    ) : AutocompleteItem {
        /**
         * onClick takes part in equality. Equal labels and groups with separate onClick instances
         * may compare unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MenuItem

            if (value != other.value) return false
            if (group != other.group) return false
            if (onClick != other.onClick) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + (group?.hashCode() ?: 0)
            // onClick is non-null, so it has no null fallback, unlike group.
            result = 31 * result + onClick.hashCode()
            return result
        }
    }

    /**
     * Represents a group of items in the autocompletion dropdown.
     *
     * @property text The localizable string text of the group header.
     * @property action An optional [RunnableActionDescription] to be performed when the group is clicked.
     */
    class ItemGroup(
        val text: LocalizableString,
        val action: RunnableActionDescription?,
    ) {
        /**
         * Group equality feeds into ValueItem and MenuItem equality. Items differing only in group
         * action are unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ItemGroup

            if (text != other.text) return false
            if (action != other.action) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + (action?.hashCode() ?: 0)
            return result
        }
    }
}
