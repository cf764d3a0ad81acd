package utils.cmd;

import utils.objects.LocBean;

/**
 * Registry of watchers keyed by token. Implementations use one or the other notifyWatched form.
 */
public interface CmdWatcherInterface {
    void add(CmdWatchedInterface cwi);
    void remove(String token);
    void notifyWatched(String token);
    void notifyWatched(String token, LocBean bean, String errorStr, boolean isRec);
}
