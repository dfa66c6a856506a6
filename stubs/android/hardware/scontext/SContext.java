// Stand-in for Samsung's SContext framework (a device service, not served): see SContextManager.
package android.hardware.scontext;

public class SContext {
    private final int type;

    public SContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
