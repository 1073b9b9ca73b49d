// Stand-in for Anko's sdk25 coroutine listeners (org.jetbrains.anko.sdk25.coroutines, not served by the
// registry): only View.onClick, which this app calls.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Each click starts [handler] as a coroutine in [context] (the main thread by default), given the clicked view. */
fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        GlobalScope.launch(context) { handler(v) }
    }
}
