/*
 * Defines a protocol extension with two children: a call that takes no argument and returns a list
 * of strings, and a nullable Int property for solution flags. The companion owns the serializers
 * and a serialization hash, and registerSerializersCore registers nothing. Both children are
 * flagged async in init and bound under their names, and the extension uses the default threading
 * kind.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class CsatTechnologiesModel private constructor(
  private val _getCsatTechnologies: RdCall<Unit, List<String>>,
  private val _solutionFlags: RdProperty<Int?>
) : RdExtBase() {
  //companion
  
  companion object : ISerializersOwner {
    
    /**
     * Left empty: the model adds no types to the registry, and its list and nullable serializers
     * are built locally below.
     */
    override fun registerSerializersCore(serializers: ISerializers)  {
    }
    
    
    private val __StringListSerializer = list(FrameworkMarshallers.String)
    private val __IntNullableSerializer = nullable(FrameworkMarshallers.Int)
    /**
     * Reported through the serializationHash override and used to compare this model's shape with
     * the peer's.
     */
    const val serializationHash = -6348929952875233817L
    
  }
  override val serializersOwner: ISerializersOwner get() = CsatTechnologiesModel
  override val serializationHash: Long get() = CsatTechnologiesModel.serializationHash
  
  //fields
  val getCsatTechnologies: RdCall<Unit, List<String>> get() = _getCsatTechnologies
  /**
   * Starts at null from the public constructor until some side sets a value.
   */
  val solutionFlags: IProperty<Int?> get() = _solutionFlags
  //initializer
  init {
    // optimizeNested applies only to the flags property; the call gets just the async flag.
    _solutionFlags.optimizeNested = true
    _getCsatTechnologies.async = true
    _solutionFlags.async = true
    
    // These keys name the two children when the extension is bound to a parent.
    bindableChildren.add("getCsatTechnologies" to _getCsatTechnologies)
    bindableChildren.add("solutionFlags" to _solutionFlags)
  }
  
  //primary constructor
  constructor(
  ) : this(
    RdCall(FrameworkMarshallers.Void, CsatTechnologiesModel.__StringListSerializer),
    RdProperty(null, CsatTechnologiesModel.__IntNullableSerializer)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("CsatTechnologiesModel (")
    printer.indent {
      print("getCsatTechnologies = "); _getCsatTechnologies.print(printer); println()
      print("solutionFlags = "); _solutionFlags.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): CsatTechnologiesModel   {
    // Builds the copy from clones of both children, in the order the private constructor takes
    // them.
    return CsatTechnologiesModel(
      _getCsatTechnologies.deepClonePolymorphic(),
      _solutionFlags.deepClonePolymorphic()
    )
  }
  /**
   * The extension uses the Default threading kind rather than a custom one.
   */
  override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
