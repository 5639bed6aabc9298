/*
 * Declares Solution, a reactive model node that groups a project's identity with its signals,
 * properties and nested models, and serializes it to and from a buffer. The companion marshaller's
 * read builds a Solution field by field in a fixed order, and the private write emits the same
 * fields in that same order. Both paths finish by storing a serialization context on the instance,
 * and the serializationContext getter throws until one of them has run. The init blocks set flags
 * on some properties and register every member except projectId as a named bindable child. A
 * secondary constructor and deepClone build fresh instances.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.AsyncRdProperty
import com.jetbrains.rd.framework.impl.IMutableAsyncProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor receives fully built members from read, from the secondary constructor
 * or from deepClone. Mutable reactive members are held under private underscored names and exposed
 * through narrower interfaces further down.
 */
class Solution private constructor(
    val projectId: RdProjectId,
    private val _closingProjectBeforeSave: RdSignal<Unit>,
    private val _closeRequested: AsyncRdProperty<RdSolutionCloseOptions>,
    val solutionOpenStrategy: RdSolutionOpenStrategy,
    val solutionProperties: RdSolutionProperties,
    val solutionLifecycle: SolutionLifecycle,
    val daemon: DaemonModel,
    val actionPopupSession: ActionPopupSession,
    private val _leadsPopupModel: RdOptionalProperty<BeAbstractPopup>,
    val customData: RdCustomData,
    private val _projectCacheFileName: RdProperty<String?>,
    private val _isLoaded: RdOptionalProperty<Boolean>,
    private val _isLoading: RdOptionalProperty<Boolean>,
    private val _activeMsBuildPath: RdProperty<RdPath?>,
    private val _readonlyMode: RdProperty<ReadonlyModeReasons?>,
    private val _welcomeScreenProject: RdOptionalProperty<WelcomeScreenProjectModel>,
    private val _writeLockAcquired: RdSignal<WriteLockInfo>,
    val extensions: List<SolutionModelExtension>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<Solution> {
        /**
         * Lets the marshaller report that it handles Solution.
         */
        override val _type: KClass<Solution> = Solution::class
        
        /**
         * A getter, so each access builds a new RdId from the same constant.
         */
        override val id: RdId get() = RdId(18590193151660L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Solution {
            // The entity id comes first because write starts with rdid.write.
            val _id = RdId.read(buffer)
            val projectId = RdProjectId.read(ctx, buffer)
            val _closingProjectBeforeSave = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _closeRequested = AsyncRdProperty.read(ctx, buffer, RdSolutionCloseOptions)
            // The open strategy is read polymorphically, so the buffer carries its concrete type
            // and the registered serializers pick the reader.
            val solutionOpenStrategy = ctx.serializers.readPolymorphic<RdSolutionOpenStrategy>(ctx, buffer, RdSolutionOpenStrategy.Companion)
            val solutionProperties = RdSolutionProperties.read(ctx, buffer)
            val solutionLifecycle = SolutionLifecycle.read(ctx, buffer)
            val daemon = DaemonModel.read(ctx, buffer)
            val actionPopupSession = ActionPopupSession.read(ctx, buffer)
            // Optional properties can be unset, while the RdProperty fields below are always set
            // but may hold null.
            val _leadsPopupModel = RdOptionalProperty.read(ctx, buffer, BeAbstractPopup)
            val customData = RdCustomData.read(ctx, buffer)
            val _projectCacheFileName = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _isLoaded = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isLoading = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _activeMsBuildPath = RdProperty.read(ctx, buffer, __RdPathNullableSerializer)
            val _readonlyMode = RdProperty.read(ctx, buffer, __ReadonlyModeReasonsNullableSerializer)
            val _welcomeScreenProject = RdOptionalProperty.read(ctx, buffer, WelcomeScreenProjectModel)
            val _writeLockAcquired = RdSignal.read(ctx, buffer, WriteLockInfo)
            // Extensions are a polymorphic list, read with readList to mirror writeList in write.
            val extensions = buffer.readList { ctx.serializers.readPolymorphic<SolutionModelExtension>(ctx, buffer, SolutionModelExtension.Companion) }
            // withId restores the id read at the start. The apply block then stores a context
            // rooted at this instance under the key "Solution", which serializationContext needs
            // before it can be read.
            return Solution(projectId, _closingProjectBeforeSave, _closeRequested, solutionOpenStrategy, solutionProperties, solutionLifecycle, daemon, actionPopupSession, _leadsPopupModel, customData, _projectCacheFileName, _isLoaded, _isLoading, _activeMsBuildPath, _readonlyMode, _welcomeScreenProject, _writeLockAcquired, extensions).withId(_id).apply { mySerializationContext = ctx.withInternRootsHere(this, "Solution") }
        }
        
        
        /**
         * Delegates to the instance's private write so the field order lives next to the fields
         * themselves.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Solution)  {
            value.write(ctx, buffer)
        }
        
        /**
         * These nullable serializers are shared by read and by the secondary constructor, so both
         * paths use the same marshallers for the nullable properties.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        private val __RdPathNullableSerializer = RdPath.nullable()
        private val __ReadonlyModeReasonsNullableSerializer = ReadonlyModeReasons.marshaller.nullable()
    }
    //fields
    val closingProjectBeforeSave: ISignal<Unit> get() = _closingProjectBeforeSave
    /**
     * closeRequested is the only view here that is exposed as a mutable async property rather than
     * a plain reactive interface.
     */
    val closeRequested: IMutableAsyncProperty<RdSolutionCloseOptions> get() = _closeRequested
    val leadsPopupModel: IOptProperty<BeAbstractPopup> get() = _leadsPopupModel
    val projectCacheFileName: IProperty<String?> get() = _projectCacheFileName
    /**
     * isLoaded and isLoading are optional booleans. Until they are set, they hold no value, which
     * is not the same as false.
     */
    val isLoaded: IOptProperty<Boolean> get() = _isLoaded
    val isLoading: IOptProperty<Boolean> get() = _isLoading
    val activeMsBuildPath: IProperty<RdPath?> get() = _activeMsBuildPath
    val readonlyMode: IProperty<ReadonlyModeReasons?> get() = _readonlyMode
    val welcomeScreenProject: IOptProperty<WelcomeScreenProjectModel> get() = _welcomeScreenProject
    val writeLockAcquired: ISignal<WriteLockInfo> get() = _writeLockAcquired
    
    /**
     * Null until read or write has run on this instance.
     */
    private var mySerializationContext: SerializationCtx? = null
    /**
     * Throws IllegalStateException, naming this entity's location, if a member asks for the
     * context before it has been assigned.
     */
    override val serializationContext: SerializationCtx
        get() = mySerializationContext ?: throw IllegalStateException("Attempting to get serialization context too soon for $location")
    //initializer
    init {
        // Set in init so the flag holds on every construction path: read, the secondary
        // constructor and deepClone. The list covers only some of the properties; the signals and
        // nested models are left out.
        _closeRequested.optimizeNested = true
        _projectCacheFileName.optimizeNested = true
        _isLoaded.optimizeNested = true
        _isLoading.optimizeNested = true
        _activeMsBuildPath.optimizeNested = true
        _readonlyMode.optimizeNested = true
        _welcomeScreenProject.optimizeNested = true
        
        // Of all the properties, only activeMsBuildPath is marked async here.
        _activeMsBuildPath.async = true
    }
    
    init {
        // Each child is registered under its public name, including the private underscored
        // fields. projectId is absent from the list, so it is not bound as a child.
        bindableChildren.add("closingProjectBeforeSave" to _closingProjectBeforeSave)
        bindableChildren.add("closeRequested" to _closeRequested)
        bindableChildren.add("solutionOpenStrategy" to solutionOpenStrategy)
        bindableChildren.add("solutionProperties" to solutionProperties)
        bindableChildren.add("solutionLifecycle" to solutionLifecycle)
        bindableChildren.add("daemon" to daemon)
        bindableChildren.add("actionPopupSession" to actionPopupSession)
        bindableChildren.add("leadsPopupModel" to _leadsPopupModel)
        bindableChildren.add("customData" to customData)
        bindableChildren.add("projectCacheFileName" to _projectCacheFileName)
        bindableChildren.add("isLoaded" to _isLoaded)
        bindableChildren.add("isLoading" to _isLoading)
        bindableChildren.add("activeMsBuildPath" to _activeMsBuildPath)
        bindableChildren.add("readonlyMode" to _readonlyMode)
        bindableChildren.add("welcomeScreenProject" to _welcomeScreenProject)
        bindableChildren.add("writeLockAcquired" to _writeLockAcquired)
        // The extensions list is registered as a single child entry, not one entry per element.
        bindableChildren.add("extensions" to extensions)
    }
    //secondary constructor
    constructor(
        projectId: RdProjectId,
        solutionOpenStrategy: RdSolutionOpenStrategy,
        extensions: List<SolutionModelExtension>
    ) : this(
        projectId,
        RdSignal<Unit>(FrameworkMarshallers.Void),
        AsyncRdProperty<RdSolutionCloseOptions>(RdSolutionCloseOptions),
        solutionOpenStrategy,
        RdSolutionProperties(),
        SolutionLifecycle(),
        DaemonModel(),
        ActionPopupSession(),
        RdOptionalProperty<BeAbstractPopup>(BeAbstractPopup),
        RdCustomData(),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<RdPath?>(null, __RdPathNullableSerializer),
        RdProperty<ReadonlyModeReasons?>(null, __ReadonlyModeReasonsNullableSerializer),
        RdOptionalProperty<WelcomeScreenProjectModel>(WelcomeScreenProjectModel),
        RdSignal<WriteLockInfo>(WriteLockInfo),
        extensions
    )
    
    /**
     * Writes the id first and then each member in the order read expects. Keep the two methods in
     * step.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        rdid.write(buffer)
        RdProjectId.write(ctx, buffer, projectId)
        RdSignal.write(ctx, buffer, _closingProjectBeforeSave)
        AsyncRdProperty.write(ctx, buffer, _closeRequested)
        // Writing polymorphically records the concrete strategy type so read can choose the right
        // reader.
        ctx.serializers.writePolymorphic(ctx, buffer, solutionOpenStrategy)
        RdSolutionProperties.write(ctx, buffer, solutionProperties)
        SolutionLifecycle.write(ctx, buffer, solutionLifecycle)
        DaemonModel.write(ctx, buffer, daemon)
        ActionPopupSession.write(ctx, buffer, actionPopupSession)
        RdOptionalProperty.write(ctx, buffer, _leadsPopupModel)
        RdCustomData.write(ctx, buffer, customData)
        RdProperty.write(ctx, buffer, _projectCacheFileName)
        RdOptionalProperty.write(ctx, buffer, _isLoaded)
        RdOptionalProperty.write(ctx, buffer, _isLoading)
        RdProperty.write(ctx, buffer, _activeMsBuildPath)
        RdProperty.write(ctx, buffer, _readonlyMode)
        RdOptionalProperty.write(ctx, buffer, _welcomeScreenProject)
        RdSignal.write(ctx, buffer, _writeLockAcquired)
        // Each extension is written polymorphically, matching the per-element readPolymorphic call
        // in read.
        buffer.writeList(extensions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        // Writing an instance also gives it a serialization context, so a locally constructed
        // Solution becomes usable this way without ever being read.
        this.mySerializationContext = ctx.withInternRootsHere(this, "Solution")
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints one indented line per member in write order, using public names for the private
        // fields, and closes with a parenthesis that has no trailing newline.
        printer.println("Solution (")
        printer.indent {
            print("projectId = "); projectId.print(printer); println()
            print("closingProjectBeforeSave = "); _closingProjectBeforeSave.print(printer); println()
            print("closeRequested = "); _closeRequested.print(printer); println()
            print("solutionOpenStrategy = "); solutionOpenStrategy.print(printer); println()
            print("solutionProperties = "); solutionProperties.print(printer); println()
            print("solutionLifecycle = "); solutionLifecycle.print(printer); println()
            print("daemon = "); daemon.print(printer); println()
            print("actionPopupSession = "); actionPopupSession.print(printer); println()
            print("leadsPopupModel = "); _leadsPopupModel.print(printer); println()
            print("customData = "); customData.print(printer); println()
            print("projectCacheFileName = "); _projectCacheFileName.print(printer); println()
            print("isLoaded = "); _isLoaded.print(printer); println()
            print("isLoading = "); _isLoading.print(printer); println()
            print("activeMsBuildPath = "); _activeMsBuildPath.print(printer); println()
            print("readonlyMode = "); _readonlyMode.print(printer); println()
            print("welcomeScreenProject = "); _welcomeScreenProject.print(printer); println()
            print("writeLockAcquired = "); _writeLockAcquired.print(printer); println()
            // The extensions list is printed through the library's print extension for
            // collections.
            print("extensions = "); extensions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): Solution   {
        // Clones every reactive member and nested model with deepClonePolymorphic, but passes
        // projectId through as the same reference. No withId is applied, so the clone does not
        // take this instance's rdid, and its serializationContext stays unset until it is written.
        return Solution(
            projectId,
            _closingProjectBeforeSave.deepClonePolymorphic(),
            _closeRequested.deepClonePolymorphic(),
            solutionOpenStrategy.deepClonePolymorphic(),
            solutionProperties.deepClonePolymorphic(),
            solutionLifecycle.deepClonePolymorphic(),
            daemon.deepClonePolymorphic(),
            actionPopupSession.deepClonePolymorphic(),
            _leadsPopupModel.deepClonePolymorphic(),
            customData.deepClonePolymorphic(),
            _projectCacheFileName.deepClonePolymorphic(),
            _isLoaded.deepClonePolymorphic(),
            _isLoading.deepClonePolymorphic(),
            _activeMsBuildPath.deepClonePolymorphic(),
            _readonlyMode.deepClonePolymorphic(),
            _welcomeScreenProject.deepClonePolymorphic(),
            _writeLockAcquired.deepClonePolymorphic(),
            extensions.deepClonePolymorphic()
        )
    }
}
