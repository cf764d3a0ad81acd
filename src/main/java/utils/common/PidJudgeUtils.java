/*
 * Classifies device id strings by single characters. isPT33 and isAnHuiTel test the second
 * character. getSupport reads the third character as a hex digit and maps its two high bits to one
 * of four support levels. transforToken turns a lowercase hex string into an int by joining the
 * decimal value of each digit.
 */
package utils.common;

/**
 * 根据pid 判断不同的控制逻辑
 */
public class PidJudgeUtils {
    public static final int SUPPORT_NOTHING=0;
    public static final int SUPPORT_CALLING=1;
    public static final int SUPPORT_ENGLISH_VOICE=2;
    public static final int SUPPORT_ALL=3;

    // 第2位为6
    private static final char CHAR_PT33='6';
    public static boolean isPT33(String token){
        // A one-character string passes the empty check but makes charAt(1) throw.
        return token != null && !"".equals(token) && CHAR_PT33 == token.charAt(1);
    }

    // 第2位为7 是安徽的
    private static final char CHAR_ANHUI='7';
    public static boolean isAnHuiTel(String token){
        return token != null && !"".equals(token) && CHAR_ANHUI == token.charAt(1);
    }

    /**
     * 根据 设备的pid 判断 支持的功能
     * 当前 分了 4种状态  都不支持，仅仅支持电话功能，支持英文语音，
     * 和 全部支持
     *
     * @return
     */
    public static int getSupport(String Pid){
        if(Pid == null || "".equals(Pid)){
            return  SUPPORT_NOTHING;
        }

        // Only the third character is used. A Pid shorter than 3 throws, and a non-hex character
        // makes parseLong throw.
        String substring = Pid.substring(2, 3);

        //这个是pid转换成的二进制码
        String hexString = Long.toBinaryString(Long.parseLong(substring, 16));

        // Always 4 for one hex digit, so "100" from '4' is padded to "0100".
        int len = substring.length() * 4;
        //这个是将二进制码不足长度的前边补0
        StringBuffer sb = new StringBuffer();
        int i = len - hexString.length();
        for (int k = 1; k <= i; k++) {
            sb.append("0");
        }
        sb.append(hexString);


        // The bit worth 8 means calling and the bit worth 4 means English voice. So 'c' = 1100
        // gives SUPPORT_ALL, '4' = 0100 gives ENGLISH_VOICE, '8' = 1000 gives CALLING and '3' =
        // 0011 gives NOTHING.
        String charAt =sb.charAt(0)+"";
        String charAt1 = sb.charAt(1)+"";

        // 全部支持
        if("1".equals(charAt) && "1".equals(charAt1)){
            return SUPPORT_ALL;

            // 支持英文语音
        }else if ("1".equals(charAt1)){
            return  SUPPORT_ENGLISH_VOICE;
            // 仅仅 支持电话
        }else if ("1".equals(charAt)){
            return SUPPORT_CALLING;
        }else {
            return  SUPPORT_NOTHING;
        }

    }
    public static final String ACTION_MSM_SEND = "action_msm_send";
    public static final String ACTION_MSM_DELIVERED = "action_msm_delivered";

    public static int transforToken(String token) {
        char[] array = token.toCharArray();
        int len = array.length;
        StringBuffer sb = new StringBuffer();
        // Each lowercase hex digit appends its decimal value, so "1a" becomes "110" and then 110.
        // Other characters, uppercase included, are skipped. If no digits remain, or the result is
        // past int range, Integer.valueOf throws NumberFormatException.
        for (int i = 0; i < len; i++) {
            if (array[i] == '0')
                sb.append(0);
            if (array[i] == '1')
                sb.append(1);
            if (array[i] == '2')
                sb.append(2);
            if (array[i] == '3')
                sb.append(3);
            if (array[i] == '4')
                sb.append(4);
            if (array[i] == '5')
                sb.append(5);
            if (array[i] == '6')
                sb.append(6);
            if (array[i] == '7')
                sb.append(7);
            if (array[i] == '8')
                sb.append(8);
            if (array[i] == '9')
                sb.append(9);
            if (array[i] == 'a')
                sb.append(10);
            if (array[i] == 'b')
                sb.append(11);
            if (array[i] == 'c')
                sb.append(12);
            if (array[i] == 'd')
                sb.append(13);
            if (array[i] == 'e')
                sb.append(14);
            if (array[i] == 'f')
                sb.append(15);

        }
        return Integer.valueOf(sb.toString());

    }
}
