/*
 * Starts a background subscription check when the system job scheduler runs this job, by handing
 * the job parameters to SubscriptionTask. onStartJob reports the job as still running, and the
 * task calls jobFinished later. onStopJob records the cancellation in jobCanceled.
 */
package com.sa.apps.silk.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log

import com.sa.apps.silk.tasks.SubscriptionTask
import com.sa.apps.silk.view_model.SettingsViewModel

class SubscriptionWatcher : JobService() {

    private var jobCanceled: Boolean = false
    companion object {
        private const val TAG = "SubscriptionWatcherService"
        private const val TIME_SLEEP_MILLISECONDS: Long = 1000
        private val isExpired = false

        fun isExpired(): Boolean {
            return isExpired
        }

        private fun getSettingViewMode(): SettingsViewModel {
            throw NotImplementedError()
        }
    }

    override fun onStartJob(p0: JobParameters?): Boolean {
        Log.d(TAG, "Job Started")
        SubscriptionTask(this).execute(p0)

        // Returning true tells the scheduler that work continues asynchronously until
        // SubscriptionTask.onPostExecute calls jobFinished.
        return true

    }
    override fun onStopJob(p0: JobParameters?): Boolean {
        Log.d(TAG, "Job canceled before completion")
        jobCanceled = true
        // Returning true asks the scheduler to reschedule the stopped job.
        return true
    }

}
