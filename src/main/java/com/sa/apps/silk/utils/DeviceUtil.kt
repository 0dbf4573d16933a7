/*
 * Collects UI and date helpers: screen width, showing and hiding the soft keyboard, age from a
 * birth date, and turning a server UTC timestamp into local display text. The three
 * SimpleDateFormat fields are shared object state, and getExpiryDate resets their time zones on
 * each call. The Int extensions at the end scale a value by the system display density.
 */
package com.sa.apps.silk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceUtil {

    @SuppressLint("SimpleDateFormat")
    val displayDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @SuppressLint("SimpleDateFormat")
    val displayDateTimeFormat: SimpleDateFormat = SimpleDateFormat("dd MMM,yyyy hh:mm a", Locale.US)

    /**
     * Unlike the two display formats, this one uses the device's default locale.
     */
    @SuppressLint("SimpleDateFormat")
    val serverDateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Returns the width in pixels of the activity's default display.
     */
    fun width(context: Activity): Int {
       var displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels;
    }

    fun showKeyboard(activity: Activity, editText: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * A null view is ignored; otherwise its window token identifies which window's keyboard to
     * close.
     */
    fun hideKeyboard(view: View?) {
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Returns whole years since a yyyy-MM-dd birth date, as text. Unparseable input makes parse
     * throw, and 18 is returned only if parse yields null.
     */
    fun getAgeFromDate(dateOfBirth: String): String {

        var age = 18
        val dob = Calendar.getInstance()

        val date: Date? = displayDateFormat.parse(dateOfBirth);

        if (date != null) {
            dob.time = date
            val today = System.currentTimeMillis()
            val current = Calendar.getInstance()
            current.timeInMillis = today
            // Starts from the plain year difference and subtracts one if this year's birthday has
            // not come yet. For example, a birth in month 5 on day 20, checked in month 3 on day
            // 10 with a year difference of 24, gives 23.
            age = current.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            val curr_month = current.get(Calendar.MONTH) + 1
            val birth_month = dob.get(Calendar.MONTH) + 1
            var month_diff = curr_month - birth_month
            if (month_diff < 0) { // birthday is not reached yet of this year
                age -= 1
                val actual_month_diff = 12 - birth_month + curr_month
                if (current.get(Calendar.DATE) < dob.get(Calendar.DATE)) month_diff =
                    actual_month_diff - 1 // birth day date not reached yet
                else {
                    month_diff = actual_month_diff
                }
            } else if (month_diff == 0) { // birth month equal to today month
                // In the birth month itself, a day of month still before the birthday also means
                // the year is not complete.
                if (current.get(Calendar.DATE) < dob.get(Calendar.DATE)) {
                    age -= 1
                    month_diff = 11
                }
            }
            if (current.get(Calendar.DATE) > dob.get(Calendar.DATE)) {
                val current_date = current.get(Calendar.DATE)
                val birth_date = dob.get(Calendar.DATE)
            } else if (current.get(Calendar.DATE) < dob.get(Calendar.DATE)) {
                val current_date = current.get(Calendar.DATE)
                val previous_month = current
                previous_month.add(Calendar.MONTH, -1)
                val previous_month_total_days = previous_month.getActualMaximum(Calendar.DATE)
                val birth_date = dob.get(Calendar.DATE)
            } else {
                if (month_diff == 12) { // twelve months make a full year
                    age++
                }
            }
        }


        return "$age"
    }

    /**
     * Null becomes an empty string and blank text is returned as given. Otherwise the text is
     * parsed as UTC "yyyy-MM-dd HH:mm:ss" and shown in the device zone, so 13:05 UTC in a UTC+2
     * zone displays as 03:05 PM.
     */
    fun getExpiryDate(endDate:String?):String{

        var expiryDate = endDate ?: ""
        endDate?.let {
            if(it.isNotBlank()){
                // Setting the zones here changes the shared formatters for every caller of this
                // object.
                serverDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
                val date = serverDateTimeFormat.parse(it)
                displayDateTimeFormat.timeZone = TimeZone.getDefault()
                expiryDate = displayDateTimeFormat.format(date)
            }
        }
        return expiryDate
    }


}

/**
 * Convert int to dp
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Convert int to px
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
