// Stand-in for Samsung's SContext framework (a device service, not served): see SContextManager.
package android.hardware.scontext;

public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
