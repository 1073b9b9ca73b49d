/*
 * An empty AppGlideModule subclass, so Glide keeps its default configuration.
 */
package extension

import com.bumptech.glide.module.AppGlideModule

class SirubaAppGlideModule : AppGlideModule()
