package utils.objects;

/**
 * A message on the RxBus: a tag naming the event (e.g. "updateDev", "checkDevList") and an
 * optional payload.
 */
public class RxMsg {
    private final String tag;
    private final Object data;

    public RxMsg(String tag, Object data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RxMsg [tag=" + tag + ", data=" + data + "]";
    }
}
