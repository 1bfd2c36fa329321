/*
 * Adapts a component into a tree item keyed by its id.
 */
package com.sellefen.mpt.ui.obnobex

import obnobex.Component
import obnobex.ComponentKind

@JvmInline
value class ComponentItem(val component: Component) : ObnobexItem {
    override val key get() = component.id
    /**
     * Shown subcomponents come first, then one FeatureItem per feature, except for Process
     * components, which list none.
     */
    override val children: List<ObnobexItem>
        get() = component.components.filter { it.kind in shownComponentKinds }.map(::ComponentItem) +
                if (component.kind == ComponentKind.Process) listOf()
                else component.features.map { FeatureItem(component, it) }
}
