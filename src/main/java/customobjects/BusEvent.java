package customobjects;

/** An event posted on the EventBus between the older screens: only its code (e.g. 111, start browsing). */
public class BusEvent {

    private final int code;

    public BusEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
