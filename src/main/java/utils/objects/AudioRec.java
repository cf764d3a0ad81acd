package utils.objects;

/**
 * A recording attached to a monitor log entry: the file's name under the record folder (path) and
 * the server's receipt (reference) to download it by.
 */
public class AudioRec {
    private String path;
    private String receipt;

    public AudioRec() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    @Override
    public String toString() {
        return "AudioRec [path=" + path + ", receipt=" + receipt + "]";
    }
}
