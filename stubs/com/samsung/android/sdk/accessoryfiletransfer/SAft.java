// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. Initialising the file transfer package always succeeds here.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
