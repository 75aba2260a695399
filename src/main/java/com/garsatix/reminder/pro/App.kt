package com.garsatix.reminder.pro

/**
 * The app's one Application. Its companion gives the running App to the reminder code, and its
 * parent gives the ad layer its context.
 */
class App : com.android.starry.sky.App() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: App

        fun getApp(): App = app
    }
}
