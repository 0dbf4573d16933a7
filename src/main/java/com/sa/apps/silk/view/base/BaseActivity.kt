package com.sa.apps.silk.view.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.quickblox.sample.chat.kotlin.utils.showSnackbar
import com.sa.apps.silk.R
import com.sa.apps.silk.view_model.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
    * this class is base class for our activities
    * this activity have main properties
    * 1 - need to refresh chat flag
    * 2 - loadingDialog
    * 3 - set error message and retry loading
 */

abstract class BaseActivity : AppCompatActivity(), BaseInterFace {
    var needToRefreshChat = false
    private val baseViewModel: BaseViewModel by viewModel()

    /*
     * fast way to create progress dialog
     */
    val progressDialog by lazy {
        // Built once, on first access.
        ProgressDialog(this).apply {
            // Back key and outside taps cannot dismiss it, so every caller that shows it must
            // dismiss it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("Loading Please wait...")
        }
    }

    /*
     * set data binding for base activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set layout
        if (layout != 0) {
            // A layout of 0 skips both setContentView and initUI, leaving the subclass to set its
            // own content view.
            val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, layout)
            initUI(binding)
        }
    }

    /**
     * show error with retry action
     */
    fun showErrorSnackbar(resId: Int, e: Exception?, clickListener: View.OnClickListener?) {
        val view = window.decorView.findViewById<View>(android.R.id.content)
        // Without a content view the snackbar is silently skipped.
        if (view != null) {
            showSnackbar(view, resId, e, R.string.dlg_retry, clickListener)
        }
    }
}
