package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

/**
 * @obnobex::ComponentKind
 */
enum class ComponentKind(val text: String) {
    /**
     * Each text must equal a value of obnobex::ComponentKind, because toComponentKind and toMpt
     * use it as the entry's string form.
     */
    System("system"),
    Processor("processor"),
    Process("process"),
    Thread("thread"),
    Subprogram("subprogram"),
    Data("data"),
    Slot("slot"),
    Port("port"),
    Access("access"),
    Bus("bus"),
    Channel("channel"),
    Message("message");

    fun toMpt(_mptContext_: MptParserContext): StringValue =
        StringValue(text, mptType(_mptContext_))


    companion object {
        val mptName = "obnobex::ComponentKind"
        // The cast fails if the named type is not an enum.
        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as EnumResolvedType
    }
}
