/*
 * Holds a reactive list of filtered-index batches as a bindable model node and moves it across the
 * wire through its companion marshaller. Reading takes the node's RdId from the buffer, then the
 * list, and reattaches the id with withId. Writing emits them in that same order, so the two
 * methods must change together. The list is registered as the bindable child "filteredIndices",
 * which ties its binding to this node's. deepClone rebuilds the node around a polymorphic deep
 * copy of the list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor accepts an existing list and is used by read and deepClone; other
 * callers go through the no-argument constructor, which starts with an empty list.
 */
class RdUsageFilterResult private constructor(
    private val _filteredIndices: RdList<RdUsageFilteredIndicesBatch>
) : RdBindableBase() {
        
        init {
            _filteredIndices.optimizeNested = true
        
        }
        
        constructor() : this(
            RdList(RdUsageFilteredIndicesBatch)
        )
        
        companion object : IMarshaller<RdUsageFilterResult> {
            override val _type: KClass<RdUsageFilterResult> = RdUsageFilterResult::class
            override val id: RdId get() = RdId(2224444735399869137)
            
            override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageFilterResult  {
                // the id precedes the list in the stream
                val _id = RdId.read(buffer)
                val _filteredIndices = RdList.read(ctx, buffer, RdUsageFilteredIndicesBatch)
                return RdUsageFilterResult(_filteredIndices).withId(_id)
            }
            
            override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageFilterResult)  {
                // Id first, then list, matching the order read consumes them.
                value.rdid.write(buffer)
                RdList.write(ctx, buffer, value._filteredIndices)
            }
            
        }
        val filteredIndices: IMutableViewableList<RdUsageFilteredIndicesBatch> get() = _filteredIndices
        init {
            bindableChildren.add("filteredIndices" to _filteredIndices)
        }
        override fun print(printer: PrettyPrinter) {
            printer.println("RdUsageFilterResult (")
            printer.indent {
                print("filteredIndices = "); _filteredIndices.print(printer); println()
            }
            printer.print(")")
        }
        override fun deepClone(): RdUsageFilterResult   {
            // There is no withId call here, so the copy starts without this node's id.
            return RdUsageFilterResult(_filteredIndices.deepClonePolymorphic())
        }
    }
