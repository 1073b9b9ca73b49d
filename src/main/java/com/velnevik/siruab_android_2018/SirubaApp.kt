package com.velnevik.siruab_android_2018

import android.app.Application
import android.content.Context

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`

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
        // ARouter finds the generated route files (the app's and its own, which give it the interceptor service
        // that init looks up) by scanning the APK's dex files; load their groups first as well, so that the routes
        // resolve where that scan finds none.
        mutableMapOf<String, Class<out IRouteGroup>>()
            .also { `ARouter$$Root$$app`().loadInto(it); `ARouter$$Root$$arouterapi`().loadInto(it) }
            .forEach { (group, routes) -> LogisticsCenter.addRouteGroupDynamic(group, routes.newInstance()) }
        ARouter.init(this)
    }
}
