package com.jetbrains.toolbox.api.ui

import com.jetbrains.toolbox.api.localization.LocalizableString

/**
 * Base class for building a tree-like components describing something. Useful when showing a help text to the user describing what a given controls are about or how
 * to fill in a given form field.
 * This can be also extended to support more types to represent different components.
 */
sealed class DescriptionTree {
    /**
     * A text item representing a text line.
     *
     * @property text a localizable string to be displayed in a single line.
     */
    class Text(val text: LocalizableString) : DescriptionTree()

    /**
     * A text item representing a line of code. This would be displayed with a monospace font.
     *
     * @property text a piece of text to be displayed as code in a single line.
     */
    class Code(val text: String) : DescriptionTree()

    /**
     * Representing a list of bullet points to be displayed in a series of lines and highlighted with a bullet point marker.
     *
     * @property bulletpoints a list of localizable strings to be highlighted with a bullet point marker.
     */
    class Bulletpoints(val bulletpoints: List<LocalizableString>) : DescriptionTree()

    /**
     * Representing a clickable action.
     *
     * @property text a localizable to display for this action.
     * @property action the callback which will be executed when the user clicks this action.
     *
     * @deprecated Use [AsyncAction] instead.
     */
    @Deprecated("Use AsyncAction instead")
    class Action(val text: LocalizableString, val action: ActionHandler) : DescriptionTree() {

        /**
         * Base interface for handling actions when a user clicks on it.
         */
        @Deprecated("Use AsyncAction instead")
        interface ActionHandler {
            /**
             * Callback when a the Action was clicked.
             */
            fun execute(): Boolean
        }
    }

    /**
     * A clickable action element.
     *
     * @property text The localizable string to display as the action's label.
     * @property action A suspending function that handles the action.
     */
    class AsyncAction(
        val text: LocalizableString,
        val action: suspend () -> Boolean
    ) : DescriptionTree()

    /**
     * A wrapper class that represents built-in actions for [DescriptionTree].
     * [BuiltinActions] define a set of predefined actions that can be used with [DescriptionTree].
     *
     * @property action The built-in action that will be executed when the user clicks on it.
     */
    class BuiltinAction(
        val action: BuiltinActions
    ) : DescriptionTree()
}
