/*
 * Process-wide singleton mapping keys to listeners. Registering with null arguments is ignored.
 * Unregistering an absent or null key does nothing.
 */
package app.notify;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {

    Map<Object, Listener> listeners = new HashMap<Object, Listener>();

    static volatile ListenerRegistry instance = new ListenerRegistry();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                instance = new ListenerRegistry();
            }
        }
        return instance;
    }

    public void register(Object key, Listener observer) {
        if (key == null || observer == null) {
            return;
        }
        // A second listener under an existing key replaces the first.
        listeners.put(key, observer);
    }

    public void unregister(Object key) {
        if (key == null || !listeners.containsKey(key)) {
            return;
        }
        listeners.remove(key);
    }

    /**
     * Marker interface with no methods.
     */
    public interface Listener {

    }
}
