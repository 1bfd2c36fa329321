// Does the host program's part for the obnobex view: a context that knows the obnobex types, a
// sample Obnobex as a value, a presenter from the factory, and a run that receives a tick a second.
package example

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.lightColors
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.singleWindowApplication
import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.mpt.ui.model.run.InteractiveServiceRun
import com.sellefen.mpt.ui.obnobex.Deadline
import com.sellefen.mpt.ui.obnobex.DispatchProtocol
import com.sellefen.mpt.ui.obnobex.DispatchProtocolPeriodic
import com.sellefen.mpt.ui.obnobex.MajorFrame
import com.sellefen.mpt.ui.obnobex.ObnobexPresenterFactory
import com.sellefen.mpt.ui.obnobex.Period
import com.sellefen.mpt.ui.obnobex.SlotBegin
import com.sellefen.mpt.ui.obnobex.SlotEnd
import com.sellefen.mpt.ui.plugin.PresenterOptions
import kotlinx.coroutines.delay
import obnobex.*

const val CPU = "root.cpu"
/**
 * The ids nest by dots under their parents' ids. T1 is root.cpu.p.t1 and OUT is root.cpu.p.t1.out.
 * The same strings key the maps in the ticks below and in the tests, while T3 sits under the
 * second processor.
 */
const val P = "$CPU.p"
const val T1 = "$P.t1"
const val T2 = "$P.t2"
const val D = "$P.d"
const val OUT = "$T1.out"
const val IN = "$T2.in"
const val ACC = "$T2.acc"
const val T3 = "root.dsp.q.t3"
const val IN3 = "$T3.in"

/**
 * Every field gets the same nullableAnyResolvedType, so the structure types built here differ only
 * in their names and field names.
 */
private fun structure(name: String, vararg fields: String) =
    StructuredResolvedType(name, fields.map { TypeWithName(null, it, nullableAnyResolvedType) })

/**
 * Registers one structure type per obnobex class and one enum type per obnobex enum, each under
 * the class's mptName. The field names must match the names that the readers look up;
 * toTickDescription, for example, reads time, processes, threads, features, data and errors. Enum
 * types list the entries' text rather than their names, and ReadersTest shows that reading
 * requires that exact text.
 */
fun obnobexContext() = MptParserContext(
    listOf(
        structure(Obnobex.mptName, "root", "ticks", "errorMessages", "repeatPeriod"),
        structure(Component.mptName, "id", "name", "kind", "components", "properties", "features", "connections"),
        structure(Property.mptName, "id", "name", "value", "value2", "value3"),
        structure(Feature.mptName, "id", "name", "kind", "direction", "size"),
        structure(Connection.mptName, "id", "name", "kind", "source", "destination"),
        structure(TickDescription.mptName, "time", "processes", "threads", "features", "data", "errors"),
        structure(ProcessData.mptName, "state"),
        structure(ThreadData.mptName, "state", "transition"),
        structure(FeatureData.mptName, "kind", "direction", "value", "previousValue", "bufferSize", "bufferValue"),
        structure(DataData.mptName, "states", "value"),
        structure(ErrorData.mptName, "messages"),
        EnumResolvedType(ComponentKind.mptName, ComponentKind.entries.map { it.text }),
        EnumResolvedType(ConnectionKind.mptName, ConnectionKind.entries.map { it.text }),
        EnumResolvedType(FeatureKind.mptName, FeatureKind.entries.map { it.text }),
        EnumResolvedType(FeatureDirection.mptName, FeatureDirection.entries.map { it.text }),
        EnumResolvedType(DataState.mptName, DataState.entries.map { it.text }),
        EnumResolvedType(ProcessState.mptName, ProcessState.entries.map { it.text }),
        EnumResolvedType(ThreadState.mptName, ThreadState.entries.map { it.text }),
        EnumResolvedType(ThreadTransition.mptName, ThreadTransition.entries.map { it.text }),
    )
)

/**
 * Turns id-to-state pairs into a tick's threads map, with each ThreadData built from the state
 * alone. If an id repeats, associate keeps the last pair.
 */
private fun threads(vararg states: Pair<String, ThreadState>) = states.associate { (id, state) -> id to ThreadData(state) }

/**
 * The sample has a processor cpu with a major frame of 20. Inside it, process p has a slot from 2
 * to 14, a periodic thread t1 with period 10 and deadline 6, a thread t2 with an in port and a
 * data access, and a data d. A second processor holds t3, and there is a bus. Connections name
 * their ends without the processor level (root.p.t1.out for root.cpu.p.t1.out), and UtilTest still
 * expects OUT to reach IN and IN3. The ticks end at 13, which is where the live clock in main
 * resumes.
 */
fun sampleObnobex() = Obnobex(
    root = Component(
        "root", "root", ComponentKind.System, components = listOf(
            Component(
                CPU, "cpu", ComponentKind.Processor, properties = listOf(Property("$CPU.mf", MajorFrame, "20")),
                components = listOf(
                    Component(
                        P, "p", ComponentKind.Process, features = listOf(Feature("$P.out", "out", FeatureKind.DataPort, FeatureDirection.Out)),
                        components = listOf(
                            Component(
                                "$P.slot", "slot", ComponentKind.Slot,
                                properties = listOf(Property("$P.slot.b", SlotBegin, "2"), Property("$P.slot.e", SlotEnd, "14"))
                            ),
                            Component(
                                T1, "t1", ComponentKind.Thread,
                                properties = listOf(
                                    Property("$T1.dp", DispatchProtocol, DispatchProtocolPeriodic),
                                    Property("$T1.p", Period, "10"),
                                    Property("$T1.d", Deadline, "6"),
                                ),
                                features = listOf(Feature(OUT, "out", FeatureKind.DataPort, FeatureDirection.Out)),
                            ),
                            Component(
                                T2, "t2", ComponentKind.Thread, features = listOf(
                                    Feature(IN, "in", FeatureKind.DataPort, FeatureDirection.In),
                                    Feature(ACC, "acc", FeatureKind.DataAccess, FeatureDirection.Requires),
                                )
                            ),
                            Component(D, "d", ComponentKind.Data),
                        ),
                        connections = listOf(
                            Connection("$P.c1", "c1", ConnectionKind.Port, "root.p.t1.out", "root.p.t2.in"),
                            Connection("$P.c2", "c2", ConnectionKind.Access, "root.p.d", "root.p.t2.acc"),
                        ),
                    ),
                ),
            ),
            Component(
                "root.dsp", "dsp", ComponentKind.Processor, components = listOf(
                    Component(
                        "root.dsp.q", "q", ComponentKind.Process, components = listOf(
                            Component(T3, "t3", ComponentKind.Thread, features = listOf(Feature(IN3, "in", FeatureKind.DataPort, FeatureDirection.In)))
                        )
                    )
                )
            ),
            Component("root.bus", "bus", ComponentKind.Bus),
        ),
        connections = listOf(Connection("root.c3", "c3", ConnectionKind.Port, "root.p.t1.out", "root.q.t3.in")),
    ),
    ticks = listOf(
        TickDescription(
            0, processes = mapOf(P to ProcessData(ProcessState.ProcessRunning)),
            threads = threads(T1 to ThreadState.Ready, T2 to ThreadState.Ready)
        ),
        TickDescription(3, threads = threads(T1 to ThreadState.Running)),
        TickDescription(
            7, threads = threads(T1 to ThreadState.Suspended, T2 to ThreadState.Running, T3 to ThreadState.Running), features = mapOf(
                OUT to listOf(FeatureData(FeatureKind.DataPort, FeatureDirection.Out, "42")),
                IN to listOf(FeatureData(FeatureKind.DataPort, FeatureDirection.In, "42")),
                IN3 to listOf(FeatureData(FeatureKind.DataPort, FeatureDirection.In, "42")),
            )
        ),
        TickDescription(
            9, threads = threads(T2 to ThreadState.AwaitingResource),
            features = mapOf(ACC to listOf(FeatureData(FeatureKind.DataAccess, FeatureDirection.Requires, "<"))),
            data = mapOf(D to DataData(listOf(DataState.Lock), 1)),
        ),
        TickDescription(10, threads = threads(T1 to ThreadState.Ready), errors = mapOf(T2 to ErrorData(listOf("t2 waits for d")))),
        TickDescription(
            11, threads = threads(T2 to ThreadState.Running),
            features = mapOf(ACC to listOf(FeatureData(FeatureKind.DataAccess, FeatureDirection.Requires, ">"))),
            data = mapOf(D to DataData(listOf(DataState.Unlock), 7)),
        ),
        TickDescription(13, threads = threads(T1 to ThreadState.Running, T2 to ThreadState.Suspended, T3 to ThreadState.Suspended)),
    ),
    errorMessages = listOf("-- t2 missed its deadline in the previous run --"),
)

// The ticks that the running service sends: t1 keeps its period of 10.
fun liveTick(time: Int) = when (time % 10) {
    // time % 10 picks the phase. At time 23 the remainder is 3, so t1 runs. At 27 t1 is suspended
    // and its out port carries "27". Ticks at every other time carry only their time.
    0 -> TickDescription(time, threads = threads(T1 to ThreadState.Ready))
    3 -> TickDescription(time, threads = threads(T1 to ThreadState.Running))
    7 -> TickDescription(
        time, threads = threads(T1 to ThreadState.Suspended),
        features = mapOf(OUT to listOf(FeatureData(FeatureKind.DataPort, FeatureDirection.Out, "$time")))
    )
    else -> TickDescription(time)
}

/**
 * Wires the example together: the context converts the sample, the factory gives the presenter,
 * and the window shows its view over a run that grows by one tick a second.
 */
fun main() {
    val context = obnobexContext()
    val sample = sampleObnobex()
    val value = sample.toMpt(context)
    // accept gives null for a value that is not an Obnobex, as ObnobexPresenterTest checks with a
    // TickDescription. error then stops with the value's type name.
    val presenter = ObnobexPresenterFactory().accept(value) ?: error("No presenter for ${value.qualifiedName}")
    val optionsType = presenter.optionsType
    // Every option field starts as NullValue, so the view begins from its own defaults;
    // ObnobexPresenterTest sees Zoom 100% when zoom is unset. The lambda receives each changed
    // options value and only prints it.
    val options = PresenterOptions(StructureValue(optionsType.fields.map { FieldValue(it.name, NullValue) }, optionsType)) {
        println("options: $it")
    }
    // The run starts from the full sample, and later ticks are appended to its dataList.
    val run = InteractiveServiceRun(value)
    singleWindowApplication(title = "Obnobex") {
        // Keyed on run, so the loop starts once and is not restarted on recomposition. It is
        // cancelled when the window's composition ends.
        LaunchedEffect(run) {
            // The clock resumes at the sample's last tick, 13. The first live tick is 14 and
            // arrives after one second, and each tick is converted with the same context as the
            // sample.
            var time = sample.ticks.last().time
            while (true) {
                delay(1000)
                run.dataList.add(liveTick(++time).toMpt(context))
            }
        }
        // Light Material colours, except that onError is black instead of the light palette's
        // white.
        MaterialTheme(colors = lightColors(onError = Color.Black)) {
            Surface {
                // The presenter reads run and options while it draws. The tests place it inside a
                // Column in the same way.
                Column { presenter.View(run, options, app = MuiApp()) }
            }
        }
    }
}
