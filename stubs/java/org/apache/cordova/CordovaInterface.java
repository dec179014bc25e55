// Stand-in for Apache Cordova's CordovaInterface (the served org.apache.cordova:framework 10.x hands plugins an androidx AppCompatActivity, which this support-library app cannot give): what a plugin sees of its host activity.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
