// Stand-in for Apache Cordova's CordovaInterface (not served here): what a plugin sees of its host activity.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
