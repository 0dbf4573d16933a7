package com.sa.apps.silk.view.base;

import androidx.databinding.ViewDataBinding;

/**
 * What every BaseActivity provides: its layout (0 for none) and the set-up of its bound views.
 * Java, so that overrides may take the binding as nullable or not.
 */
public interface BaseInterFace {
    int getLayout();

    void initUI(ViewDataBinding binding);
}
