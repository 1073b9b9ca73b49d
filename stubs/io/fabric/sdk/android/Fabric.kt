// Stand-in for Fabric (io.fabric.sdk.android, not served by the registry): only Fabric.with and Kit, as this
// app calls them. Crash reporting is an outside service that is not rebuilt here: with() only keeps the
// kits it was given and sends nothing anywhere.
package io.fabric.sdk.android

import android.content.Context

/** A feature that Fabric.with starts. */
abstract class Kit

object Fabric {
    private val kits = ArrayList<Kit>()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit): Fabric {
        this.kits.addAll(kits)
        return this
    }
}
