// Stand-in for the pre-AndroidX Navigation component on support Fragments (package androidx.navigation,
// not served by the registry): only what this app calls (navigate, and the controller lookups), plus
// popBackStack/currentDestination for the hosting activity.
package androidx.navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.SparseArray
import android.view.View
import org.xmlpull.v1.XmlPullParser

/** A <fragment> of the graph: its id, its class and the actions declared inside it. */
class NavDestination internal constructor(@IdRes val id: Int, val className: String) {
    internal val actions = SparseArray<NavAction>()
}

internal class NavAction(val destinationId: Int, val popUpTo: Int, val popUpToInclusive: Boolean)

/**
 * Shows the graph's destinations as fragments in one container of a FragmentManager. Each navigate
 * replaces the shown fragment with a new instance of the destination, given the bundle as its
 * arguments, and puts the step on the back stack (after first popping back to the action's popUpTo, if
 * set). The graph is an XML resource: <navigation app:startDestination> with <fragment android:id
 * android:name> children, and <action android:id app:destination [app:popUpTo app:popUpToInclusive]>
 * inside a fragment.
 */
class NavController internal constructor(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int
) {
    private val destinations = SparseArray<NavDestination>()
    private var startDestination = 0
    /** Destinations shown, bottom first; entry i > 0 was put there by the back-stack entry named "i". */
    private val backStack = ArrayList<NavDestination>()

    val currentDestination: NavDestination?
        get() = backStack.lastOrNull()

    init {
        // Pops made by the FragmentManager itself (the Back key) drop the matching destinations.
        fragmentManager.addOnBackStackChangedListener {
            while (backStack.size > fragmentManager.backStackEntryCount + 1) backStack.removeAt(backStack.size - 1)
        }
    }

    internal fun setGraph(graphResId: Int) {
        val parser = context.resources.getXml(graphResId)
        var inside: NavDestination? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.END_TAG && parser.name == "fragment") inside = null
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val attributes = HashMap<String, Int>()
            for (i in 0 until parser.attributeCount) attributes[parser.getAttributeName(i)] = i
            fun reference(name: String) = attributes[name]?.let { parser.getAttributeResourceValue(it, 0) } ?: 0
            when (parser.name) {
                "navigation" -> startDestination = reference("startDestination")
                "fragment" -> {
                    val destination = NavDestination(reference("id"), parser.getAttributeValue(attributes.getValue("name")))
                    destinations.put(destination.id, destination)
                    inside = destination
                }
                "action" -> {
                    val inclusive = attributes["popUpToInclusive"]?.let { parser.getAttributeBooleanValue(it, false) } ?: false
                    val action = NavAction(reference("destination"), reference("popUpTo"), inclusive)
                    inside?.actions?.put(reference("id"), action)
                }
            }
        }
        parser.close()
    }

    internal fun showStartDestination() {
        show(destinations.get(startDestination) ?: throw IllegalStateException("The graph's start destination is not one of its fragments"), null)
    }

    internal fun saveBackStack(): IntArray = backStack.map { it.id }.toIntArray()

    internal fun restoreBackStack(ids: IntArray) {
        backStack.clear()
        ids.mapTo(backStack) { destinations.get(it) }
    }

    fun navigate(@IdRes resId: Int) = navigate(resId, null)

    /** resId is an action of the current destination, or a destination id. */
    fun navigate(@IdRes resId: Int, args: Bundle?) {
        val action = currentDestination?.actions?.get(resId)
        val destination = destinations.get(action?.destinationId ?: resId)
            ?: throw IllegalArgumentException("navigation action/destination ${context.resources.getResourceName(resId)} cannot be found from the current destination")
        if (action != null && action.popUpTo != 0) popUpTo(action.popUpTo, action.popUpToInclusive)
        show(destination, args)
        fragmentManager.executePendingTransactions()
    }

    /** Goes back one destination; false when only the first one is left. */
    fun popBackStack(): Boolean {
        if (backStack.size <= 1) return false
        fragmentManager.popBackStackImmediate()
        return true
    }

    private fun popUpTo(destinationId: Int, inclusive: Boolean) {
        val index = backStack.indexOfLast { it.id == destinationId }
        if (index < 0) return
        val keep = if (inclusive) index else index + 1
        if (keep >= backStack.size) return
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate(maxOf(keep, 1).toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // Popping the first destination too: the next one shown takes its place at the bottom.
        if (keep == 0) backStack.clear()
    }

    private fun show(destination: NavDestination, args: Bundle?) {
        val fragment = Fragment.instantiate(context, destination.className, args)
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment)
        if (backStack.isNotEmpty()) transaction.addToBackStack(backStack.size.toString())
        backStack.add(destination)
        transaction.commit()
    }
}

/** The controller of the NavHostFragment whose view is (or contains) this view. */
fun View.findNavController(): NavController {
    var view: View? = this
    while (view != null) {
        (view.tag as? NavController)?.let { return it }
        view = view.parent as? View
    }
    throw IllegalStateException("View $this is not inside a NavHostFragment")
}

/** The controller of the NavHostFragment laid out with this view id. */
fun Activity.findNavController(@IdRes viewId: Int): NavController =
    (findViewById<View>(viewId) ?: throw IllegalArgumentException("No view with id $viewId")).findNavController()
