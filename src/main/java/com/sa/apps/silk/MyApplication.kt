/*
 * Application entry point that sets up process-wide services when the app process starts. It
 * stores itself as a static context, initialises the Places SDK with a key from resources, and
 * schedules a one-off background job. It then starts Koin with the app's dependency modules. Koin
 * starts last, so anything resolved through Koin is only available after Places and the job have
 * been set up.
 */
package com.sa.apps.silk

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.google.android.libraries.places.api.Places
import com.quickblox.sample.chat.kotlin.App
import com.sa.apps.silk.di.koin.appModule
import com.sa.apps.silk.di.koin.repoModule
import com.sa.apps.silk.di.koin.splashActivityModule
import com.sa.apps.silk.di.koin.viewModelModule
import com.sa.apps.silk.service.SubscriptionWatcher
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.module.Module

class MyApplication : App() {

    companion object {
        private const val JOB_ID = 123
        private const val PERIODIC_TIME = 3000L
        private const val TAG = "MainActivity"
        private const val SUCCESS_KEY = "SUCCESS"
        private const val FAILED_KEY = "FAILED"

        /**
         * Set in onCreate; reading it before the application has been created throws
         * UninitializedPropertyAccessException. The setter is private, so only this class can
         * assign it.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first, so any code that reads the static context during the later setup steps
        // already sees a value.
        context = this

        Places.initialize(applicationContext, getString(R.string.google_place_key))

        scheduleJob()

        // Module resolution happens through this single startKoin call, so it must run once per
        // process.
        startKoin {
            // use Koin logger
            androidLogger()
            // declare used Android context
            androidContext(this@MyApplication)
            // declare modules
            modules(getModules().toList())
        }

    }

    /**
     * Collects the four Koin modules; onCreate converts the result to a List because modules() is
     * given a list.
     */
    private fun getModules(): Iterable<Module> {
        return listOf(
            appModule,
            viewModelModule,
            repoModule,
            splashActivityModule
        )
    }


    /**
     * The JobInfo has no periodic interval, so the job runs once after the unmetered-network
     * constraint is met. Scheduling again with the same JOB_ID replaces any pending job with that
     * ID.
     */
    private fun scheduleJob() {
        val jobService = ComponentName(this, SubscriptionWatcher::class.java)
        val jobInfo = JobInfo.Builder(JOB_ID, jobService)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            .build()

        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val resultCode = scheduler.schedule(jobInfo)
        // schedule returns RESULT_SUCCESS or RESULT_FAILURE, and only the first counts as success
        // in the log.
        val success = resultCode == JobScheduler.RESULT_SUCCESS

        Log.d(TAG, "Job Scheduled ${if (success) SUCCESS_KEY else FAILED_KEY}")
    }

    private fun cancelJob() {
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancel(JOB_ID)
        Log.d(TAG, "Job CANCELED")
    }

}

const val USER_DEFAULT_PASSWORD = "quickblox"
