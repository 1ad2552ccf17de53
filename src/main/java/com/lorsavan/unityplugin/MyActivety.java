/*
 * Unity player activity subclass that wires the plugin into Android. On create it sets up in-app
 * billing. It relays every activity result to billing and then to the dispatcher, and it relays
 * start, resume, pause, stop and destroy to the dispatcher's listeners.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.pps.game.brainmecrazy.UnityPlayerActivity;

public class MyActivety extends UnityPlayerActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InAppBillingUtils.getInstance().initIabHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing sees each result before the dispatcher listeners; both receive every result,
        // whatever its code.
        InAppBillingUtils.getInstance().handleActivityResult(requestCode, resultCode, data);
        LifeCycleEnventsDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume notify listeners after super, while pause, stop and destroy notify them
        // before super. Listeners therefore always run while the activity is still in its active
        // state.
        LifeCycleEnventsDispatcher.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        LifeCycleEnventsDispatcher.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycleEnventsDispatcher.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        LifeCycleEnventsDispatcher.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LifeCycleEnventsDispatcher.getInstance().onDestroy();
        // The billing helper is torn down after the listeners, and before super.onDestroy.
        InAppBillingUtils.getInstance().destroyIabHelper();
        super.onDestroy();
    }
}
