// Stand-in for Samsung's SContext framework (the device's motion service, not served). It keeps
// the registered listeners; sendEvent plays the device, handing an event to each listener of that
// context type on the looper its manager was made with.
package android.hardware.scontext;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SContextManager {
    private static final List<Object[]> registrations = new ArrayList<>();
    private final Handler handler;

    public SContextManager(Looper looper) {
        handler = new Handler(looper);
    }

    public boolean registerListener(SContextListener listener, int contextType) {
        synchronized (registrations) {
            registrations.add(new Object[] {listener, contextType, handler});
        }
        return true;
    }

    public void unregisterListener(SContextListener listener) {
        synchronized (registrations) {
            registrations.removeIf(r -> r[0] == listener);
        }
    }

    public void unregisterListener(SContextListener listener, int contextType) {
        synchronized (registrations) {
            registrations.removeIf(r -> r[0] == listener && (int) r[1] == contextType);
        }
    }

    public static void sendEvent(SContextEvent event) {
        synchronized (registrations) {
            for (Object[] r : registrations) {
                if ((int) r[1] == event.scontext.getType()) {
                    ((Handler) r[2]).post(() -> ((SContextListener) r[0]).onSContextChanged(event));
                }
            }
        }
    }
}
