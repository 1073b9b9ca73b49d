// Stand-in for the pre-AndroidX Navigation component's NavHostFragment and Fragment.findNavController
// (package androidx.navigation.fragment, not served by the registry): only what this app uses.
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.NavController

/**
 * Hosts a navigation graph: shows its start destination in its own view and lets the destinations,
 * its child fragments, navigate. In a layout: <fragment android:id="..."
 * android:name="androidx.navigation.fragment.NavHostFragment" app:navGraph="@xml/graph"
 * app:defaultNavHost="true"/> (the app declares the navGraph and defaultNavHost attributes). With
 * defaultNavHost the Back key pops its destinations first.
 */
class NavHostFragment : Fragment() {
    private var graphResId = 0
    private var defaultNavHost = false
    lateinit var navController: NavController
        private set

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        for (i in 0 until attrs.attributeCount) {
            when (attrs.getAttributeName(i)) {
                "navGraph" -> graphResId = attrs.getAttributeResourceValue(i, 0)
                "defaultNavHost" -> defaultNavHost = attrs.getAttributeBooleanValue(i, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (defaultNavHost) {
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        check(graphResId != 0) { "NavHostFragment has no navigation graph" }
        navController = NavController(requireContext(), childFragmentManager, id)
        navController.setGraph(graphResId)
        val savedBackStack = savedInstanceState?.getIntArray(KEY_BACK_STACK)
        if (savedBackStack == null) navController.showStartDestination() else navController.restoreBackStack(savedBackStack)
    }

    /** Its own view is the container of the destinations (same id as this fragment). */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        frame.id = id
        frame.tag = navController
        return frame
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntArray(KEY_BACK_STACK, navController.saveBackStack())
    }

    companion object {
        private const val KEY_BACK_STACK = "androidx.navigation.backStack"
    }
}

/** The NavController of the NavHostFragment this fragment is shown in. */
fun Fragment.findNavController(): NavController {
    var fragment: Fragment? = this
    while (fragment != null) {
        if (fragment is NavHostFragment) return fragment.navController
        fragment = fragment.parentFragment
    }
    throw IllegalStateException("Fragment $this is not shown in a NavHostFragment")
}
