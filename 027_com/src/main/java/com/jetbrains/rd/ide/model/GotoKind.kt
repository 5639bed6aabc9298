/*
 * Lists the goto modes and marshals each one as its ordinal in a single Int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import kotlin.reflect.KClass

enum class GotoKind {
  Unknown,
  None,
  GotoType,
  GlobalGotoType,
  GotoSymbol,
  GlobalGotoSymbol,
  SearchEverywhere,
  FileMember,
  Exception,
  Snapshot,
  GotoFile,
  ;
  
  companion object : IMarshaller<GotoKind> {
    override val _type: KClass<GotoKind> = GotoKind::class
    
    override val id: RdId get() = RdId(18260264052938)
    
    /**
     * Writing GotoFile sends 10, and reading 10 yields GotoFile, so both sides need the same
     * constant order. An Int outside 0 to 10 makes the values() indexing throw.
     */
    val marshaller: UniversalMarshaller<GotoKind> = FrameworkMarshallers.create(GotoKind::class, {GotoKind.values()[it.readInt()]}, {stream, x -> stream.writeInt(x.ordinal)})
    
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoKind)  {
      // Both overrides delegate to the ordinal marshaller.
      marshaller.write(ctx, buffer, value) }
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoKind  {
      return marshaller.read(ctx, buffer) }
    
    
  }
}
