// Stand-in for the host program's plug-in interface (com.sellefen.mpt.ui.plugin), which is not
// available here: only the members that the plug-in calls or implements.
package com.sellefen.mpt.ui.plugin

import androidx.compose.runtime.Composable
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.ui.model.MuiApp

// Something that holds a value to show, such as a variable or a run.
interface ValueHolder {
    val value: Any?
}

// The options a presenter keeps for a view; each change is handed to updater.
class PresenterOptions(
    val options: StructureValue,
    val screen: Boolean = true,
    val updater: (StructureValue) -> Unit,
)

interface Presenter {
    val optionsType: StructuredResolvedType

    @Composable
    fun View(holder: ValueHolder, options: PresenterOptions, app: MuiApp)
}

fun interface PresenterFactory {
    // A presenter for the value, or null when the factory does not show it.
    fun accept(source: Value): Presenter?
}
