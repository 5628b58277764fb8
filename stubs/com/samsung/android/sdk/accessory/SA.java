// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. Initialising the accessory framework always succeeds here.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
