package utils.cmd;

import java.util.Timer;

import utils.objects.LocBean;

/**
 * 用于处理定时器对象，线程对象
 * 
 */
public class CmdWatchedTimer extends Timer implements CmdWatchedInterface {

    private String token;

    /**
     * @param token2
     *            the token to set
     */
    public CmdWatchedTimer(String token2) {
        this.token = token2;
    }

    /**
     * @return the tokenId
     */
    public String getToken() {
        return this.token;
    }

    /**
     * Cancelling stops all scheduled tasks; this Timer cannot be rescheduled afterwards.
     */
    @Override
    public void updata() {
        // cancel
        this.cancel();
    }

    /**
     * Timers ignore results; only cancellation matters to them.
     */
    @Override
    public void updata(LocBean objLocBean, String locOrRec, boolean b) {

    }
}
