// Stand-in for Crashlytics (com.crashlytics.android, not served by the registry): only the constructor this
// app calls, to hand to Fabric.with. Crash reporting is an outside service that is not rebuilt here, so
// this kit reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
