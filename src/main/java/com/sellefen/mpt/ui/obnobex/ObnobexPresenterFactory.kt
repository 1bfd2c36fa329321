/*
 * Offers an ObnobexPresenter only for values whose qualified name is Obnobex.mptName, and
 * otherwise returns null.
 */
package com.sellefen.mpt.ui.obnobex

import obnobex.Obnobex
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.ui.plugin.PresenterFactory

class ObnobexPresenterFactory : PresenterFactory {

    override fun accept(source: Value): ObnobexPresenter? =
        if (source.qualifiedName == Obnobex.mptName) ObnobexPresenter() else null
}
