package com.android.starry.sky

import android.app.Application
import android.content.Context

/** The base application; keeps the application context for the ad layer. */
open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
