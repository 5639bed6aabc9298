/*
 * Base for descriptors backed by a stored setting; instances are identified by group, title and
 * setting key, while subclasses supply valueType.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

/**
 * A field descriptor whose value stored in a settings.
 */
abstract class OptionFieldDescriptor(
    override val group: String,
    override val title: String,
    open val settingsKey: SettingKey<*>
) : FieldDescriptor {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OptionFieldDescriptor

        // Description, mandatory, masked and default settings play no part here; only these three
        // values and the exact class checked above decide equality.
        if (group != other.group) return false
        if (title != other.title) return false
        if (settingsKey != other.settingsKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = group.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + settingsKey.hashCode()
        return result
    }
}
