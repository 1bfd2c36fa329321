/*
 * Represents a component's feature as a childless tree item.
 */
package com.sellefen.mpt.ui.obnobex

import obnobex.Component
import obnobex.Feature

class FeatureItem(
    val component: Component,
    val feature: Feature
) :
    ObnobexItem {
    override val children = listOf<ObnobexItem>()
    /**
     * Component id c1 and feature speed give the key c1.speed.
     */
    override val key get() = "${component.id}.${feature.name}"
}
