// Stand-in for Samsung's SContext framework (a device service, not served): see SContextManager.
package android.hardware.scontext;

public class SContextEvent {
    public final SContext scontext;
    private final SContextAirMotion airMotion;

    public SContextEvent(SContext scontext, SContextAirMotion airMotion) {
        this.scontext = scontext;
        this.airMotion = airMotion;
    }

    public SContextAirMotion getAirMotionContext() {
        return airMotion;
    }
}
