package utils.cmd;

import java.util.ArrayList;
import java.util.List;

import utils.objects.LocBean;

/**
 * Singleton registry that uses only the no-argument notification. The four-argument form is
 * ignored.
 */
public class CmdWatcherSecond implements CmdWatcherInterface {
    private List<CmdWatchedInterface> cmdWatchedList;
    private List<CmdWatchedInterface> cmdWatchedListToRmv;
    private static CmdWatcherSecond cmdWatcherSecond;

    public static CmdWatcherSecond Instance() {
        if (cmdWatcherSecond == null) {
            cmdWatcherSecond = new CmdWatcherSecond();
        }
        return cmdWatcherSecond;
    }

    public CmdWatcherSecond() {
        cmdWatchedList = new ArrayList<>();
        cmdWatchedListToRmv = new ArrayList<>();
    }

    @Override
    public void add(CmdWatchedInterface cwi) {
        cmdWatchedList.add(cwi);
    }

    @Override
    public void remove(String token) {
        for(CmdWatchedInterface cwi : cmdWatchedList){
            if(token.equals(cwi.getToken())){
                cmdWatchedListToRmv.add(cwi);
            }
        }

        for(CmdWatchedInterface cwi : cmdWatchedListToRmv){
            cmdWatchedList.remove(cwi);
        }
        cmdWatchedListToRmv.clear();

    }


    @Override
    public void notifyWatched(String token) {
        for(CmdWatchedInterface cwi : cmdWatchedList){
            if(token.equals(cwi.getToken())){
                cwi.updata();
                cmdWatchedListToRmv.add(cwi);
            }
        }

        for(CmdWatchedInterface cwi : cmdWatchedListToRmv){
            cmdWatchedList.remove(cwi);
        }
        cmdWatchedListToRmv.clear();

    }

    @Override
    public void notifyWatched(String token, LocBean bean, String errorStr, boolean isRec) {

    }
}
