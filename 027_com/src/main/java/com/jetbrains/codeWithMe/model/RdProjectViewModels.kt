package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdSimpleTextAttributes
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal

/*
 * The project view a host mirrors to a client: one async pane per project view pane, its items by id, and the client's
 * requests (expand, navigate, select, drag and drop). Plain data holders: only the fields their callers use, no wire
 * marshallers (the values travel as registered polymorphic types).
 */

/** The project view of a solution: its panes by the pane's id. */
class ProjectViewModel private constructor(private val _panes: RdMap<String, RdProjectViewAsyncPane>) : RdBindableBase() {
    val panes: IMutableViewableMap<String, RdProjectViewAsyncPane> get() = _panes

    init {
        bindableChildren.add("panes" to _panes)
    }

    constructor() : this(RdMap(FrameworkMarshallers.String, Polymorphic()))

    override fun deepClone(): ProjectViewModel = ProjectViewModel(_panes.deepClonePolymorphic())
}

/** Created on first access under this key, then reused. */
val Solution.projectViewModel: ProjectViewModel get() = getOrCreateExtension("projectViewModel", ::ProjectViewModel)

/** One pane of the project view: the items sent so far (by id; the root's children have parent null) and the requests. */
class RdProjectViewAsyncPane private constructor(
    private val _items: RdMap<Int, RdProjectViewItem>,
    private val _update: RdSignal<Int?>,
    private val _childrenLoaded: RdSignal<Int?>,
    val expand: RdCall<Int?, Unit>,
    val expandByPath: RdCall<String, Int>,
    val expandById: RdCall<RdFileId, Int>,
    val navigate: RdCall<RdProjectViewNavigation, Unit>,
    val navigateByPath: RdCall<RdProjectViewNavigateByPath, Unit>,
    val dnd: RdCall<AbstractRdProjectViewDndAction, AbstractRdProjectViewDndResult>,
    private val _selection: RdProperty<Int?>,
    private val _select: RdSignal<RdProjectViewSelectRequest>,
    private val _activate: RdSignal<Unit>
) : RdBindableBase() {
    val items: IMutableViewableMap<Int, RdProjectViewItem> get() = _items
    val update: ISignal<Int?> get() = _update
    val childrenLoaded: ISignal<Int?> get() = _childrenLoaded
    val selection: IProperty<Int?> get() = _selection
    val select: ISignal<RdProjectViewSelectRequest> get() = _select
    val activate: ISignal<Unit> get() = _activate

    init {
        bindableChildren.add("items" to _items)
        bindableChildren.add("update" to _update)
        bindableChildren.add("childrenLoaded" to _childrenLoaded)
        bindableChildren.add("expand" to expand)
        bindableChildren.add("expandByPath" to expandByPath)
        bindableChildren.add("expandById" to expandById)
        bindableChildren.add("navigate" to navigate)
        bindableChildren.add("navigateByPath" to navigateByPath)
        bindableChildren.add("dnd" to dnd)
        bindableChildren.add("selection" to _selection)
        bindableChildren.add("select" to _select)
        bindableChildren.add("activate" to _activate)
    }

    constructor() : this(
        RdMap(FrameworkMarshallers.Int, Polymorphic()),
        RdSignal(FrameworkMarshallers.Int.nullable()),
        RdSignal(FrameworkMarshallers.Int.nullable()),
        RdCall(FrameworkMarshallers.Int.nullable(), FrameworkMarshallers.Void),
        RdCall(FrameworkMarshallers.String, FrameworkMarshallers.Int),
        RdCall(Polymorphic(), FrameworkMarshallers.Int),
        RdCall(Polymorphic(), FrameworkMarshallers.Void),
        RdCall(Polymorphic(), FrameworkMarshallers.Void),
        RdCall(Polymorphic(), Polymorphic()),
        RdProperty(null, FrameworkMarshallers.Int.nullable()),
        RdSignal(Polymorphic()),
        RdSignal(FrameworkMarshallers.Void)
    )

    override fun deepClone(): RdProjectViewAsyncPane = RdProjectViewAsyncPane(
        _items.deepClonePolymorphic(), _update.deepClonePolymorphic(), _childrenLoaded.deepClonePolymorphic(),
        expand.deepClonePolymorphic(), expandByPath.deepClonePolymorphic(), expandById.deepClonePolymorphic(),
        navigate.deepClonePolymorphic(), navigateByPath.deepClonePolymorphic(), dnd.deepClonePolymorphic(),
        _selection.deepClonePolymorphic(), _select.deepClonePolymorphic(), _activate.deepClonePolymorphic())
}

/** An item of a pane under its parent's id (null: under the root). */
data class RdProjectViewItem(val parentId: Int?, val descriptor: RdProjectViewItemDescriptor)

/** What a client shows of a node: its text, icon, whether it may have children, its file and its place among its siblings. */
data class RdProjectViewItemDescriptor(
    val presentation: List<RdColoredFragment>,
    val icon: IconModel?,
    val hasChildren: Boolean,
    val canNavigate: Boolean,
    val canNavigateToSource: Boolean,
    val expandOnDoubleClick: Boolean,
    val scope: String?,
    val isDirectory: Boolean,
    val fileStatus: String?,
    val path: String?,
    val sortKey: Int,
    val dndTargetType: RdDndTargetType
)

data class RdColoredFragment(val text: String, val tooltip: String?, val attributes: RdSimpleTextAttributes)

data class RdProjectViewNavigation(val ids: List<Int>, val requestFocus: Boolean, val openInRightSplit: Boolean)

data class RdProjectViewNavigateByPath(val path: String, val requestFocus: Boolean)

/** The client asks the host to select a file (by id, or else by path) in the pane. */
data class RdProjectViewSelectRequest(val fileId: RdFileId?, val filePath: String?, val requestFocus: Boolean)

abstract class AbstractRdProjectViewDndAction(val actionType: RdDndActionType, val orderType: RdDndOrderType)

/** Nodes of the pane dropped on another node. */
class DndItemsInsideSelf(val source: List<Int>, val target: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
    AbstractRdProjectViewDndAction(actionType, orderType)

/** Files of the client's file system dropped on a node. */
class DndFileFromClientFsToBackend(val remoteFiles: List<RemoteFileAddress>, val target: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
    AbstractRdProjectViewDndAction(actionType, orderType)

/** Nodes of the pane dropped into the client's file system. */
class DndFileFromBackendToClientFs(val source: List<Int>, actionType: RdDndActionType, orderType: RdDndOrderType) :
    AbstractRdProjectViewDndAction(actionType, orderType)

abstract class AbstractRdProjectViewDndResult

/** Nothing for the client to do: the drop was done on the host, or refused. */
class DndEmptyResult : AbstractRdProjectViewDndResult()

/** The host's files the client is to copy to where they were dropped. */
class DndFileFromBackendToClientFsResult(val files: List<RemoteFileAddress>) : AbstractRdProjectViewDndResult()
