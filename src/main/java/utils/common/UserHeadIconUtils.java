package utils.common;

import android.content.Context;

import com.zendatro.jdkids.R;

import java.util.Random;

/**
 * Default head icons for accounts that have no picture of their own. Each account is given one
 * icon of the set at random, kept in the preferences (SPUtils.USER_ICON_INDEX + account), so it
 * keeps the same icon from then on.
 */
public class UserHeadIconUtils {
    private static final int[] ICONS = new int[]{
            R.drawable.ic_mine_img,
            R.drawable.icon_contact_default
    };
    private static final Random RANDOM = new Random();

    private final Context mContext;

    private UserHeadIconUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UserHeadIconUtils newInstance(Context context) {
        return new UserHeadIconUtils(context);
    }

    /**
     * Gives the signed-in account its random icon if it has none yet.
     */
    public void doRandom() {
        String account = SPUtils.getAccountString(mContext, SPUtils.USER);
        if (account != null && !"".equals(account)) {
            getIndex(account);
        }
    }

    /**
     * @return the drawable id of the account's icon (one is picked now if it has none)
     */
    public int getIcon(String account) {
        return ICONS[getIndex(account == null ? "" : account)];
    }

    private synchronized int getIndex(String account) {
        String key = SPUtils.USER_ICON_INDEX + account;
        int index = (Integer) SPUtils.get(mContext, key, -1);
        if (index < 0 || index >= ICONS.length) {
            index = RANDOM.nextInt(ICONS.length);
            SPUtils.put(mContext, key, index);
        }
        return index;
    }
}
