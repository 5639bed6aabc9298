/*
 * Option descriptor that narrows the setting key to Boolean values and fixes the field type to
 * match.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

class BooleanOptionFieldDescriptor(
    group: String,
    title: String,
    override val settingsKey: SettingKey<Boolean>
) : OptionFieldDescriptor(group, title, settingsKey) {
    override val valueType: FieldDescriptorType = FieldDescriptorType.Boolean
}
