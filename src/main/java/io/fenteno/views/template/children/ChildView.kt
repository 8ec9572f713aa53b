/*
 * Base for leaf components: each subclass supplies one view, and that view is returned as the
 * component view that FentenoView expects.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component

internal abstract class ChildView<T : Component>(
    override val context: Context,
    override val component: T
) : FentenoView<T>(
    context,
    component
) {

    override val componentView: View
        get() = view

    abstract val view: View

}
