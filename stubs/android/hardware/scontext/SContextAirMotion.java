// Stand-in for Samsung's SContext framework (a device service, not served): see SContextManager.
package android.hardware.scontext;

public class SContextAirMotion {
    private final int angle;
    private final int speed;

    public SContextAirMotion(int angle, int speed) {
        this.angle = angle;
        this.speed = speed;
    }

    public int getAngle() {
        return angle;
    }

    public int getSpeed() {
        return speed;
    }
}
