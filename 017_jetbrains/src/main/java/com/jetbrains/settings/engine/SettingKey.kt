package com.jetbrains.settings.engine

import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Defines where a setting is stored and which type it carries.
 * @param sectionName name of the section that the setting is part of.
 * @param name the name of the setting, must be unique within the section.
 * @param valueType KClass describing the type of the value.
 */
data class SettingKey <T: Serializable>(
    val sectionName: String,
    val name: String,
    val valueType: KClass<T>
) {
    /**
     * Joins the parts with ":::", e.g. section "ui", name "theme", String type gives
     * "ui:::theme:::kotlin.String".
     */
    override fun toString(): String = "$sectionName:::$name:::${valueType.qualifiedName}"
}
