/*
 * Activity lifecycle callbacks plus activity results, which the dispatcher relays to each
 * implementer.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;

public interface LifeCycleListener {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
