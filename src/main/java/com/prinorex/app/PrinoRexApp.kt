/*
 * Builds the process-wide services once in onCreate and keeps them as lateinit properties that
 * only this class can set; reading one before onCreate runs throws.
 */
package com.prinorex.app

import android.app.Application
import com.prinorex.app.data.Api
import com.prinorex.app.data.CrashLog
import com.prinorex.app.data.Sync
import com.prinorex.app.data.UpdateInstaller

/**
 * Process-wide singletons, built once.
 */
class PrinoRexApp : Application() {
    lateinit var api: Api
        private set
    lateinit var sync: Sync
        private set
    lateinit var updates: UpdateInstaller
        private set

    override fun onCreate() {
        super.onCreate()
        CrashLog.install(this)
        updates = UpdateInstaller(this)
        val client = Api(this)
        api = client
        // Sync gets the same Api instance stored in api, so both use one client.
        sync = Sync(this, client)
    }
}
