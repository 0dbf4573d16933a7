/*
 * Runs one subscription check on a worker thread on behalf of a JobService. After a fixed
 * 10-second wait, it reads the "stopWatcherSubscription" flag from SharedPrefsHelper. Unless that
 * flag is set, it posts the repository token and its Mcrypt-encrypted form to
 * "/user/getSubscriptions". It then stores "activated" or "inactivated" under "status_subscriber"
 * in the "sa_app_prefs" preferences. onPostExecute passes the same JobParameters back to the
 * service's jobFinished and requests a reschedule.
 */
package com.sa.apps.silk.tasks

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.AsyncTask
import android.os.SystemClock
import android.util.Log

import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.sa.apps.silk.MyApplication
import com.sa.apps.silk.crypt.Mcrypt
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.model.repo.AppRepository
import com.sa.apps.silk.utils.HttpClientFactory

import java.util.HashMap

import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

class SubscriptionTask(private val jobService: JobService) :
    AsyncTask<JobParameters, Void, JobParameters>(), KoinComponent {

    companion object {
        private const val TIME_SLEEP_MILLISECONDS: Long = 10000
        private const val TAG = "SubscriptionTask"
    }

    val appRepo by inject<AppRepository>()
    val encrypter = Mcrypt()
    val httpClientFactory = HttpClientFactory()

    init {
        Log.d(TAG, "JobAsyncTask")
    }

    override fun doInBackground(vararg params: JobParameters): JobParameters {

        // Every run waits 10 seconds before doing anything, and this blocks only the AsyncTask
        // worker thread.
        SystemClock.sleep(TIME_SLEEP_MILLISECONDS)
        Log.d(TAG, "JobAsyncTask Running")
        // When the flag is true, the request and the preference write are skipped, but the job is
        // still finished in onPostExecute.
        if(!SharedPrefsHelper.get("stopWatcherSubscription",false)) {
            var options = HashMap<String, String>()
            options.put("token", appRepo.token)
            options.put("verify_token", encrypter.encrypt(appRepo.token))
            // getString throws JSONException if the response lacks "status" or "active", and that
            // aborts the background work.
            val jsonResp = JSONObject(
                httpClientFactory.getStringJsonAPI(
                    "/user/getSubscriptions",
                    options
                )
            )
            Log.d("jsonResp", "${jsonResp.getString("status")}")
            val sharedPreferences =
                MyApplication.context.applicationContext.getSharedPreferences(
                    "sa_app_prefs",
                    Context.MODE_PRIVATE
                )
            val preferenceHelper = PreferenceHelper(sharedPreferences)


            // Only a case-insensitive "success" status with a non-null "active" value records
            // "activated". A JSON null in "active" reads back as the string "null" and records
            // "inactivated", as does any other status.
            if (jsonResp.getString("status").equals("success", true)) {

                if (jsonResp.getString("active") == "null") preferenceHelper.set(
                    "status_subscriber",
                    "inactivated"
                )
                else preferenceHelper.set("status_subscriber", "activated")
            } else preferenceHelper.set("status_subscriber", "inactivated")
        }

        // The first parameter is returned unchanged so that onPostExecute can hand it to
        // jobFinished. A call with no parameters would fail here.
        return params[0]
    }

    override fun onPostExecute(jobParameters: JobParameters?) {
        Log.d(TAG, "JobAsyncTask completed")


        // Passing true asks the scheduler to reschedule the job, so the check repeats after each
        // completion.
        jobService.jobFinished(jobParameters, true)
    }
}
