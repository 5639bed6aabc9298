package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/**
 * The mode of opening an editor tab.
 */
enum class OpenModeModel {
  /**
   * Open the editor tab in a new window.
   */
  NEW_WINDOW,
  /**
   * Open an editor tab in the current window and split the view with the main view if possible.
   */
  RIGHT_SPLIT,
  /**
   * Default mode for opening editor tabs.
   */
  DEFAULT;

  companion object : IMarshaller<OpenModeModel> {
    override val _type: KClass<OpenModeModel> = OpenModeModel::class

    /**
     * Fixed type identifier for this marshaller. Both ends of the protocol must use the same value
     * for the type to be recognised.
     */
    override val id: RdId get() = RdId(-5865329520779201847)
    /**
     * Reading and writing both go through readEnum and writeEnum, so both peers must share the
     * same list of constants.
     */
    val marshaller: UniversalMarshaller<OpenModeModel> = FrameworkMarshallers.create(OpenModeModel::class, {it.readEnum<OpenModeModel>()}, {buffer, v -> buffer.writeEnum(v)})


    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = marshaller.read(ctx, buffer)

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OpenModeModel) = marshaller.write(ctx, buffer, value)

  }
}
