package com.lordatra.activity;

import androidx.fragment.app.FragmentActivity;

import com.lordatra.smi.SmiManager;

/**
 * FragmentActivity that enables the SmiManager while resumed
 * and disables it while paused.
 */
public class LordatraFragmentActivity extends FragmentActivity {
    
    @Override
    protected void onPause() {
        super.onPause();
        SmiManager.getInstance().setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmiManager.getInstance().setEnabled(true);
    }

}
