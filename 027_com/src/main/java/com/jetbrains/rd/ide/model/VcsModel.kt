/*
 * Declares an rd protocol extension with two remote calls for version-control features: one takes
 * a folding description request and returns an optional reply, the other takes a gutter marker id
 * and returns optional text. The companion registers lazy marshallers for the model types this
 * extension carries, each keyed by a fixed RdId and resolved by class name through the companion's
 * class loader. The public constructor builds both calls from those serializers. Binding, printing
 * and cloning then work over the two calls, which the initializer registers as named bindable
 * children.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.LazyCompanionMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.string.PrettyPrinter

class VcsModel private constructor(
    private val _getFoldingDescription: RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?>,
    private val _getVcsGutterMarkerOldContent: RdCall<VcsGutterMarkerId, String?>
) : RdExtBase() {
    //constants
    companion object : ISerializersOwner {
        
        /**
         * Registration only pairs a class name with an id. The named class is looked up through
         * classLoader when its marshaller is first needed, so a renamed or moved class fails at
         * that point, not here. Each id must equal the id that the class's own marshaller reports.
         * For example, the timestamp model's companion returns the same id as the
         * VcsSelectedLineTimestampModel entry below.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            val classLoader = javaClass.classLoader
            serializers.register(LazyCompanionMarshaller(RdId(4383934591584299683L), classLoader, "com.jetbrains.rd.ide.model.VcsGutterMarkHighlighterModel"))
            serializers.register(LazyCompanionMarshaller(RdId(-3871523273264553373L), classLoader, "com.jetbrains.rd.ide.model.VcsGutterMarkerId"))
            serializers.register(LazyCompanionMarshaller(RdId(6069545575128791925L), classLoader, "com.jetbrains.rd.ide.model.VcsSelectedLineTimestampModel"))
            serializers.register(LazyCompanionMarshaller(RdId(5255577841485283180L), classLoader, "com.jetbrains.rd.ide.model.DiffMarkerType"))
            serializers.register(LazyCompanionMarshaller(RdId(3739874882517874505L), classLoader, "com.jetbrains.rd.ide.model.DiffPaintMode"))
            serializers.register(LazyCompanionMarshaller(RdId(6113606326579865439L), classLoader, "com.jetbrains.rd.ide.model.DiffUnifiedChangeMarkHighlighterModel"))
            serializers.register(LazyCompanionMarshaller(RdId(8872970733420515650L), classLoader, "com.jetbrains.rd.ide.model.DiffSideBySideChangeMarkHighlighterModel"))
            serializers.register(LazyCompanionMarshaller(RdId(6350462306992099617L), classLoader, "com.jetbrains.rd.ide.model.DiffLineMarkHighlighterModel"))
            serializers.register(LazyCompanionMarshaller(RdId(5112776418520534995L), classLoader, "com.jetbrains.rd.ide.model.DiffInnerMarkHighlighterModel"))
            serializers.register(LazyCompanionMarshaller(RdId(18171992306735L), classLoader, "com.jetbrains.rd.ide.model.DiffSide"))
            serializers.register(LazyCompanionMarshaller(RdId(-296065779970330170L), classLoader, "com.jetbrains.rd.ide.model.DiffUserDataOwner"))
            serializers.register(LazyCompanionMarshaller(RdId(-1664527566599214983L), classLoader, "com.jetbrains.rd.ide.model.DiffSideData"))
            serializers.register(LazyCompanionMarshaller(RdId(-296065779979827323L), classLoader, "com.jetbrains.rd.ide.model.DiffUserDataEntry"))
            serializers.register(LazyCompanionMarshaller(RdId(5687103154137064625L), classLoader, "com.jetbrains.rd.ide.model.DiffExtensionData"))
            serializers.register(LazyCompanionMarshaller(RdId(563331760356709L), classLoader, "com.jetbrains.rd.ide.model.DiffRange"))
            serializers.register(LazyCompanionMarshaller(RdId(-1867186998765140915L), classLoader, "com.jetbrains.rd.ide.model.UnifiedDiffState"))
            serializers.register(LazyCompanionMarshaller(RdId(-2999539437297304847L), classLoader, "com.jetbrains.rd.ide.model.SideBySideDiffMapping"))
            serializers.register(LazyCompanionMarshaller(RdId(969382144423887276L), classLoader, "com.jetbrains.rd.ide.model.DiffFoldingSettings"))
            serializers.register(LazyCompanionMarshaller(RdId(1745890696460267038L), classLoader, "com.jetbrains.rd.ide.model.BeOneSideDiffViewer"))
            serializers.register(LazyCompanionMarshaller(RdId(-9212618640852503405L), classLoader, "com.jetbrains.rd.ide.model.BeUnifiedDiffViewer"))
            serializers.register(LazyCompanionMarshaller(RdId(4224995266864979890L), classLoader, "com.jetbrains.rd.ide.model.BeSideBySideDiffViewer"))
            serializers.register(LazyCompanionMarshaller(RdId(7749301409701557442L), classLoader, "com.jetbrains.rd.ide.model.BeDiffSplitter"))
            serializers.register(LazyCompanionMarshaller(RdId(6455571071769424262L), classLoader, "com.jetbrains.rd.ide.model.BeDiffContentPanel"))
            serializers.register(LazyCompanionMarshaller(RdId(8465468313216844092L), classLoader, "com.jetbrains.rd.ide.model.DiffFoldingDescriptionRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(5402706090557335767L), classLoader, "com.jetbrains.rd.ide.model.DiffFoldingDescriptionReply"))
            serializers.register(LazyCompanionMarshaller(RdId(-582998214580521320L), classLoader, "com.jetbrains.rd.ide.model.BeDiffFilePathLabel"))
            serializers.register(LazyCompanionMarshaller(RdId(5387989764066885755L), classLoader, "com.jetbrains.rd.ide.model.BackgroundType"))
            serializers.register(LazyCompanionMarshaller(RdId(17415851608220153L), classLoader, "com.jetbrains.rd.ide.model.BorderType"))
            serializers.register(LazyCompanionMarshaller(RdId(7299357112695318776L), classLoader, "com.jetbrains.rd.ide.model.DiffMarkHighlighterModel_Unknown"))
            serializers.register(LazyCompanionMarshaller(RdId(4708085532035338209L), classLoader, "com.jetbrains.rd.ide.model.DiffLineBlockMarkHighlighterModel_Unknown"))
            
        }
        
        
        
        
        /**
         * These serializers wrap the base marshallers with nullable(), matching the nullable
         * result types of the two calls. Because they sit in the companion, every constructed
         * model reuses the same instances.
         */
        @Suppress("UNCHECKED_CAST") 
        private val __DiffFoldingDescriptionReplyNullableSerializer = DiffFoldingDescriptionReply.nullable()
        @Suppress("UNCHECKED_CAST") 
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * Constant hash reported through the serializationHash override below. It is fixed and
         * does not depend on which types are registered at runtime.
         */
        const val serializationHash = 4491964293369218701L
        
    }
    /**
     * Both overrides point at the companion, so every instance shares one serializer owner and one
     * hash.
     */
    override val serializersOwner: ISerializersOwner get() = VcsModel
    override val serializationHash: Long get() = VcsModel.serializationHash
    
    //fields
    val getFoldingDescription: RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?> get() = _getFoldingDescription
    val getVcsGutterMarkerOldContent: RdCall<VcsGutterMarkerId, String?> get() = _getVcsGutterMarkerOldContent
    //initializer
    init {
        // Only the folding call is marked async; the gutter content call keeps its default
        // setting.
        getFoldingDescription.async = true
        // This runs in the initializer, which both constructors share, so a cloned model gets the
        // same two children under the same names. The string keys name each call within the
        // extension.
        bindableChildren.add("getFoldingDescription" to _getFoldingDescription)
        bindableChildren.add("getVcsGutterMarkerOldContent" to _getVcsGutterMarkerOldContent)
    }
    
    
    /**
     * Each request type's companion serves as the marshaller for that call's argument. The reply
     * side uses the nullable serializers from the companion, so either call's reply can carry
     * null.
     */
    constructor() : this(
        RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?>(DiffFoldingDescriptionRequest, __DiffFoldingDescriptionReplyNullableSerializer),
        RdCall<VcsGutterMarkerId, String?>(VcsGutterMarkerId, __StringNullableSerializer)
    )
    
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VcsModel (")
        printer.indent {
            // Each line prints a call's label, then lets the call print itself on the same
            // printer. The result is an indented block closed by the parenthesis below.
            print("getFoldingDescription = "); _getFoldingDescription.print(printer); println()
            print("getVcsGutterMarkerOldContent = "); _getVcsGutterMarkerOldContent.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VcsModel   {
        // Cloning goes through the private constructor with cloned calls. The init block therefore
        // runs again: it marks the cloned folding call async and registers both clones as
        // children.
        return VcsModel(
            _getFoldingDescription.deepClonePolymorphic(),
            _getVcsGutterMarkerOldContent.deepClonePolymorphic()
        )
    }
    /**
     * Uses the library's default threading kind for this extension.
     */
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
