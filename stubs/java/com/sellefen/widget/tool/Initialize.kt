// Stand-in for the host's widget tools (com.sellefen.widget.tool), which are not available here.
package com.sellefen.widget.tool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import com.sellefen.mpt.exe.format
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs block off the UI thread; the state is null until it is done, and stays null when it fails.
@Composable
fun <A, T> initialize(title: String, app: A, block: () -> T): State<T?> = produceState<T?>(null) {
    value = try {
        withContext(Dispatchers.Default) { block() }
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (t: Throwable) {
        System.err.println("$title failed: ${format(t, true, true)}")
        null
    }
}
