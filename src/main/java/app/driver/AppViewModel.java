/*
 * An empty ViewModel subclass that adds no state or behaviour of its own.
 */
package app.driver;

import androidx.lifecycle.ViewModel;

public final class AppViewModel extends ViewModel {
}
