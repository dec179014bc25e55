// Stand-in for the NeuSdk analytics library's start-up hook (a vendor SDK not in this tree); it does nothing.
package com.neusoft.sdk;

import android.app.Application;

public class NeuSdkApplication {
    public static void onRegister(Application application) {
    }
}
