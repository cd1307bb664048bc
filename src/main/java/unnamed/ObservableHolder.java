/*
 * Holds one value and tells observers when it changes, passing the previous value as the
 * notification argument.
 */
package unnamed;

import java.util.Observable;

public final class ObservableHolder extends Observable {
  public ObservableHolder() {}
  public ObservableHolder(Object obj) {
    value = obj;
  }

  public Object value = null;

  public final void setValue(Object obj) {
    Object old = value;
    // The check is by reference, so setting the same object again sends no notification, while an
    // equal but distinct object does.
    if (obj == value) return;
    setChanged();
    value = obj;
    notifyObservers(old);
  }
}
