/*
 * Gives fragments a data-binding layout and a typed link to their host activity. onAttach stores
 * the host, onCreateView inflates getLayoutId() into a binding, and onViewCreated passes that
 * binding to the subclass's onViewsInitialized.
 */
package com.sa.apps.silk.view.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * this class is base class for fragments
 * this class connection fragment to data binding
 */
abstract class BaseFragment : Fragment() {
    /**
     * Assigned only in onAttach, so reading it before attachment throws.
     */
    lateinit var mActivity: BaseActivity
        protected set
    abstract fun getLayoutId(): Int
    private lateinit var binding: ViewDataBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //data binding
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that is not a BaseActivity makes attachment fail with an exception.
        mActivity = if (context is BaseActivity) {
            context
        } else {
            throw Exception("get activity is not subtype of BaseActivity")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreateView has already set binding, so the subclass receives the inflated layout.
        onViewsInitialized(binding, view)
        super.onViewCreated(view, savedInstanceState)
    }

    abstract fun onViewsInitialized(binding: ViewDataBinding, view: View)
}
