/*
 * Hosts a single fragment from the subclass's createFragment in a FrameLayout built in code, whose
 * id is android.R.id.content, and places that fragment there on every create.
 */
package com.brasario.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brasario.screens.BaseContentFragment;

public abstract class FragmentBaseActivity extends BaseActivity {
    private BaseContentFragment fragment;

    protected abstract BaseContentFragment createFragment();

    @Override
    protected int fragmentContainerId() {
        return android.R.id.content;
    }

    public BaseContentFragment getFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container takes its id from fragmentContainerId so that the replace transaction
        // below finds it.
        FrameLayout container = new FrameLayout(this);
        container.setId(fragmentContainerId());
        setContentView(container);

        fragment = createFragment();
        // Replaces the fragment that Android restores when the activity is recreated, so only the
        // new one is shown.
        getSupportFragmentManager().beginTransaction().replace(fragmentContainerId(), fragment).commit();
    }
}
