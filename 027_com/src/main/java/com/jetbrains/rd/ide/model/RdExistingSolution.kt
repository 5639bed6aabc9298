/*
 * Describes an existing solution by its directory and build system, with three optional string
 * properties for the solution name, file name and display name. The three properties are reactive
 * values registered as bindable children, so they are bound together with this object. The
 * companion marshaller writes the id, directory, the three properties and the enum in that order,
 * and read rebuilds them in the same order through the private constructor. Outside code creates
 * instances through the secondary constructor, which starts all three properties empty.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Takes ready-made properties and is used only by read and deepClone. Other callers go through the
 * secondary constructor below.
 */
class RdExistingSolution private constructor(
	val solutionDirectory: RdPath,
	private val _solutionName: RdOptionalProperty<String>,
	private val _solutionFileName: RdOptionalProperty<String>,
	private val _solutionDisplayName: RdOptionalProperty<String>,
	val buildSystem: BuildSystem = BuildSystem.Default
) : RdSolutionDescription() {
	
	companion object : IMarshaller<RdExistingSolution> {
		override val _type: KClass<RdExistingSolution> = RdExistingSolution::class
		
		override val id get() = RdId(5507015081254442985L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExistingSolution  {
			val _id = RdId.read(buffer)
			val solutionDirectory = RdPath.read(ctx, buffer)
			// All three properties hold strings, so swapping the order here or in write would
			// silently mix up name, file name and display name.
			val _solutionName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
			val _solutionFileName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
			val _solutionDisplayName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
			val buildSystem = buffer.readEnum<BuildSystem>()
			// Reattaching the transmitted id keeps this instance matched to the writer's entity.
			return RdExistingSolution(solutionDirectory, _solutionName, _solutionFileName, _solutionDisplayName, buildSystem).withId(_id) as RdExistingSolution
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExistingSolution)  {
			value.rdid.write(buffer)
			RdPath.write(ctx, buffer, value.solutionDirectory)
			RdOptionalProperty.write(ctx, buffer, value._solutionName)
			RdOptionalProperty.write(ctx, buffer, value._solutionFileName)
			RdOptionalProperty.write(ctx, buffer, value._solutionDisplayName)
			buffer.writeEnum(value.buildSystem)
		}
		
		
	}
	/**
	 * Exposes the private properties through the IOptProperty interface instead of the concrete
	 * RdOptionalProperty type.
	 */
	val solutionName : IOptProperty<String> get() = _solutionName
	val solutionFileName : IOptProperty<String> get() = _solutionFileName
	val solutionDisplayName : IOptProperty<String> get() = _solutionDisplayName
	init {
		// Init blocks run in source order, so this flag is set on each property before the block
		// below registers it as a child.
		_solutionName.optimizeNested = true
		_solutionFileName.optimizeNested = true
		_solutionDisplayName.optimizeNested = true
	}
	
	init {
		// Each property is registered under the same name its getter uses, which ties it into
		// binding with this object.
		bindableChildren.add("solutionName" to _solutionName)
		bindableChildren.add("solutionFileName" to _solutionFileName)
		bindableChildren.add("solutionDisplayName" to _solutionDisplayName)
	}
	
	/**
	 * Each property starts with no value and uses the String marshaller. If no build system is
	 * given, BuildSystem.Default is used.
	 */
	constructor(
		solutionDirectory: RdPath,
		buildSystem: BuildSystem = BuildSystem.Default
	) : this(
		solutionDirectory,
		RdOptionalProperty<String>(FrameworkMarshallers.String),
		RdOptionalProperty<String>(FrameworkMarshallers.String),
		RdOptionalProperty<String>(FrameworkMarshallers.String),
		buildSystem
	)
	
	override fun print(printer: PrettyPrinter) {
		printer.println("RdExistingSolution (")
		printer.indent {
			print("solutionDirectory = "); solutionDirectory.print(printer); println()
			print("solutionName = "); _solutionName.print(printer); println()
			print("solutionFileName = "); _solutionFileName.print(printer); println()
			print("solutionDisplayName = "); _solutionDisplayName.print(printer); println()
			print("buildSystem = "); buildSystem.print(printer); println()
		}
		printer.print(")")
	}
	/**
	 * Clones the three properties but passes along the same solutionDirectory object and enum
	 * value. Like the empty constructor path, it does not call withId, so the clone gets no id
	 * from this object.
	 */
	override fun deepClone(): RdExistingSolution   {
		return RdExistingSolution(
			solutionDirectory,
			_solutionName.deepClonePolymorphic(),
			_solutionFileName.deepClonePolymorphic(),
			_solutionDisplayName.deepClonePolymorphic(),
			buildSystem
		)
	}
}
