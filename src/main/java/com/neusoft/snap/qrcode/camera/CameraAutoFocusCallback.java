package com.neusoft.snap.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handles auto-focus events reported by the Camera.
 */
final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

  private static final String TAG = "a";

  private Handler handler;
  private int messageId;

  /**
   * Must be called before each auto-focus request, because the handler is cleared after one
   * callback.
   */
  void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.messageId = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      // The focus result is boxed as the message's obj, and messageId tells the handler what it
      // is.
      Message message = handler.obtainMessage(messageId, success);
      // The result is delivered once, 1500 ms later; the handler is then cleared.
      handler.sendMessageDelayed(message, 1500L);
      handler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
