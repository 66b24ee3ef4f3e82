/*
 * Shows a non-floating dialog whose whole content is one 24dp indeterminate progress spinner
 * tinted white.
 */
package com.brasario.dialog;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brasario.R;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ResourceUtils;

public class LoadingDialog extends BaseDialogFragment {
    private ProgressBar progressBar;

    public LoadingDialog() {
        setFloating(false);
    }

    @Override
    protected View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        progressBar = new ProgressBar(getContext());
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with white.
        progressBar.getIndeterminateDrawable().setColorFilter(ResourceUtils.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DeviceUtils.dpToPx(24), DeviceUtils.dpToPx(24));
        progressBar.setLayoutParams(lp);
        return progressBar;
    }
}
