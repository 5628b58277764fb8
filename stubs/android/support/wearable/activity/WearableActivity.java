// Stand-in for the wearable support library's WearableActivity (not served): a plain Activity
// with the always-on (ambient) hooks the watch screens call. Ambient mode never starts here.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
