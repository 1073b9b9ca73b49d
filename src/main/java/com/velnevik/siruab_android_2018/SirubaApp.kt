package com.velnevik.siruab_android_2018

import android.app.Application
import android.content.Context

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`

/**
 * The application. Its context is set in onCreate, before any activity starts, and is read from
 * everywhere as SirubaApp.context, SirubaApp.getContext() or SirubaApp.mInstance.
 */
class SirubaApp : Application() {
    companion object {
        @get:JvmName("context")
        lateinit var context: Context
        lateinit var mInstance: SirubaApp
        fun getContext() = context
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        context = applicationContext
        ARouter.init(this)
        // ARouter finds the generated route files by scanning the APK's dex files; register their groups as well,
        // so that the routes resolve where that scan finds none.
        mutableMapOf<String, Class<out IRouteGroup>>().also { `ARouter$$Root$$app`().loadInto(it) }
            .values.forEach { ARouter.getInstance().addRouteGroup(it.newInstance()) }
    }
}
