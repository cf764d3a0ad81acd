/*
 * Callback for a file download, given a path on success or an error message on failure.
 */
package utils.interfaces;

public interface DownloadFileListener {
    void isSucuss(String path);

    void isfail(String errmsg);
}
