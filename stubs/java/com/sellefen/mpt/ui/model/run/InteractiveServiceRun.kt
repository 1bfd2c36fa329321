// Stand-in for the host program's service run (com.sellefen.mpt.ui.model.run), which is not
// available here: a holder whose data list grows while the service runs, observed by Compose.
package com.sellefen.mpt.ui.model.run

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.ui.plugin.ValueHolder

class InteractiveServiceRun(override val value: Value) : ValueHolder {
    val dataList: SnapshotStateList<Value> = mutableStateListOf()
}
