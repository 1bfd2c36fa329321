// Stand-in for the host's tree widget (com.sellefen.widget.tree), which is not available here:
// a tree that flattens its roots and the children of expanded items, one 20 dp row each.
package com.sellefen.widget.tree

import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

interface TreeBehaviour<A, I> {
    suspend fun roots(app: A): List<I>

    fun key(item: I, parents: List<I>): String

    suspend fun children(item: I, parents: List<I>, app: A): List<I>

    suspend fun menu(item: I, parents: List<I>, app: A): List<ContextMenuItem>

    suspend fun onClick(item: I, app: A) {}
}

// One shown row: a placeholder stands for a row whose item is not there yet.
data class TreeFlatItem<I>(
    val item: I,
    val parents: List<I>,
    val showsChildren: Boolean = false,
    val hasChildren: Boolean = showsChildren,
    val placeholder: Boolean = false,
)

class TreeLineContext<A, I>(val app: A, val item: I, val parents: List<I>)

// Items are expanded as the map says, keyed by the behaviour's key, or else as expandedDefault says.
open class SimpleDefaultTreeStateSnapshot<A, I, S>(
    val behaviour: TreeBehaviour<A, I>,
    val scrollState: MutableState<S>,
    initialSelection: List<I>,
    val expanded: SnapshotStateMap<Any, Boolean>,
    val expandedDefault: (I) -> Boolean,
) {
    var selection by mutableStateOf(initialSelection)

    fun isExpanded(item: I, parents: List<I>) = expanded[behaviour.key(item, parents)] ?: expandedDefault(item)

    suspend fun flatten(app: A, items: List<I>, parents: List<I>): List<TreeFlatItem<I>> = items.flatMap { item ->
        val children = behaviour.children(item, parents, app)
        val open = children.isNotEmpty() && isExpanded(item, parents)
        listOf(TreeFlatItem(item, parents, open, children.isNotEmpty())) +
            if (open) flatten(app, children, parents + item) else listOf()
    }
}

// The decorator lays out the rows' list (inner) and may draw beside it.
@Composable
fun <A, I> LazyTreeView(
    app: A,
    behaviour: TreeBehaviour<A, I>,
    state: SimpleDefaultTreeStateSnapshot<A, I, LazyListState>,
    linePresenter: @Composable (TreeLineContext<A, I>, Boolean) -> Unit,
    clickPresenter: (I) -> Unit,
    decorator: @Composable (List<TreeFlatItem<I>>, @Composable (Modifier) -> Unit) -> Unit = { _, inner -> inner(Modifier) },
) {
    val flatItems by produceState(listOf<TreeFlatItem<I>>(), behaviour, state.expanded.toMap()) {
        value = state.flatten(app, behaviour.roots(app), listOf())
    }
    decorator(flatItems) { modifier ->
        LazyColumn(modifier, state.scrollState.value) {
            items(flatItems, key = { behaviour.key(it.item, it.parents) }) { row ->
                Row(
                    Modifier.height(20.dp).fillMaxWidth().clickable {
                        state.selection = listOf(row.item)
                        clickPresenter(row.item)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.padding(start = (row.parents.size * 12).dp).size(16.dp).clickable(row.hasChildren) {
                            state.expanded[behaviour.key(row.item, row.parents)] = !row.showsChildren
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (row.hasChildren) Text(if (row.showsChildren) "▾" else "▸", fontSize = 10.sp)
                    }
                    linePresenter(TreeLineContext(app, row.item, row.parents), row.item in state.selection)
                }
            }
        }
    }
}
