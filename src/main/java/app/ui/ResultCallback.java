/*
 * Reports an outcome as a success flag with a Bundle, or as an error message.
 */
package app.ui;

import android.os.Bundle;

public interface ResultCallback {
  void onResult(boolean success, Bundle details);
  void onError(String message);
}
