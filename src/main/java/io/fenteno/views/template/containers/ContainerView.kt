/*
 * Base for views that hold other template views. It owns a platform ViewGroup and records each
 * child wrapper in children. It passes state updates, label refreshes and the displayed, hidden
 * and destroyed callbacks down the tree. Subclasses supply view and add children through addChild,
 * which also passes nested containers to PLYViewController.addContainer.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.models.Component

abstract class ContainerView<T>(override val context: Context, override val component: T) :
    FentenoView<T>(context, component) where T : Component {
    abstract val view: ViewGroup
    val children: MutableList<FentenoView<out Component>> = mutableListOf()


    @CallSuper
    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // On TV devices clipping is turned off so children may draw outside this view's bounds and
        // padding. FrameView may turn clipChildren back on afterwards.
        if (getDeviceType(context) == "TV") {
            view.clipChildren = false
            view.clipToPadding = false
        }
    }

    fun addChild(child: FentenoView<*>, container: ViewGroup? = null) {
        (child as? ContainerView<*>)?.let {
            PLYViewController.addContainer(it)
        }
        // When a container is given, that ViewGroup is added instead of the child's own
        // componentView. In either case the child is recorded only once in children.
        container?.let {
            view.addView(it)
        } ?: view.addView(child.componentView)
        if (!children.contains(child)) {
            children.add(child)
        }
    }

    override fun applyDimensionsConstraints() {
        super.applyDimensionsConstraints()
    }

    override val componentView: View
        get() = view

    /**
     * Recurses through nested containers so every LabelView in the subtree refreshes its text.
     * Other leaf types are skipped.
     */
    fun updateLabels(){
        children.forEach { child ->
            if(child is ContainerView<*>){
                child.updateLabels()
            } else if(child is LabelView){
                child.updateText()
            }
        }
    }

    override fun updateState(state: ComponentState) {
        super.updateState(state)
        children.forEach { child ->
            child.updateState(state)
        }
    }

    @CallSuper
    override fun onDisplayed() {
        // Each lifecycle hook runs on this view first, then on the children in insertion order.
        super.onDisplayed()
        children.forEach {
            it.onDisplayed()
        }
    }

    @CallSuper
    override fun onHidden() {
        super.onHidden()
        children.forEach {
            it.onHidden()
        }
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        children.forEach {
            it.onDestroy()
        }
    }
}
