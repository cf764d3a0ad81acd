package utils.cmd;

import java.util.ArrayList;
import java.util.List;

import utils.common.LogUtils;
import utils.objects.LocBean;

/**
 * Lazily created singleton holding watchers keyed by token. The lists are not synchronized, so
 * calls must come from one thread.
 */
public class CmdWatcherFirst implements CmdWatcherInterface {
    private List<CmdWatchedInterface> cmdWatchedList;
    private List<CmdWatchedInterface> cmdWatchedListToRmv;
    private static CmdWatcherFirst cmdWatcherFirst;

    public static CmdWatcherFirst Instance() {
        if (cmdWatcherFirst == null) {
            cmdWatcherFirst = new CmdWatcherFirst();
        }
        return cmdWatcherFirst;
    }

    public CmdWatcherFirst() {
        cmdWatchedList = new ArrayList<>();
        cmdWatchedListToRmv = new ArrayList<>();
    }

    @Override
    public void add(CmdWatchedInterface cwi) {
        cmdWatchedList.add(cwi);
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * being iterated.
     */
    @Override
    public void remove(String token) {
        for (CmdWatchedInterface cwi : cmdWatchedList) {
            if (token.equals(cwi.getToken())) {
                cmdWatchedListToRmv.add(cwi);
            }
        }

        for (CmdWatchedInterface cwi : cmdWatchedListToRmv) {
            cmdWatchedList.remove(cwi);
        }
        cmdWatchedListToRmv.clear();

    }

    @Override
    public void notifyWatched(String token, LocBean bean, String errorStr, boolean isRec) {
        LogUtils.wtf("notifyWatched", "token:" + token);
        for (CmdWatchedInterface cwi : cmdWatchedList) {
            if (token.equals(cwi.getToken())) {
                cwi.updata(bean, errorStr, isRec);
                cmdWatchedListToRmv.add(cwi);
            }
        }

        for (CmdWatchedInterface cwi : cmdWatchedListToRmv) {
            cmdWatchedList.remove(cwi);
        }
        cmdWatchedListToRmv.clear();
    }

    /**
     * Intentionally does nothing here; only the four-argument form notifies.
     */
    @Override
    public void notifyWatched(String token) {

    }
}
