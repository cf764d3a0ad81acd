package utils.cmd;

import java.util.ArrayList;
import java.util.List;

import utils.objects.LocBean;

/**
 * Same structure as CmdWatcherFirst, with getItem added for lookups. Watchers must be accessed
 * from one thread.
 */
public class CmdWatcherFirstSms implements CmdWatcherInterface {
    private List<CmdWatchedInterface> cmdWatchedList;
    private List<CmdWatchedInterface> cmdWatchedListToRmv;
    private static CmdWatcherFirstSms cmdWatcherFirstSms;

    public static CmdWatcherFirstSms Instance() {
        if (cmdWatcherFirstSms == null) {
            cmdWatcherFirstSms = new CmdWatcherFirstSms();
        }
        return cmdWatcherFirstSms;
    }

    public CmdWatcherFirstSms() {
        cmdWatchedList = new ArrayList<>();
        cmdWatchedListToRmv = new ArrayList<CmdWatchedInterface>();
    }


    @Override
    public void add(CmdWatchedInterface cwi) {
        cmdWatchedList.add(cwi);
    }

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
    public void notifyWatched(String token) {

    }

    @Override
    public void notifyWatched(String token, LocBean bean, String errorStr, boolean isRec) {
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
     * Returns the first watcher with this token, or null, without removing it. token must not be
     * null.
     */
    public CmdWatchedInterface getItem(String token) {
        for (CmdWatchedInterface cwi : cmdWatchedList) {
            if (token.equals(cwi.getToken())) {
                return cwi;
            }
        }

        return null;
    }
}
