package utils.interfaces;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the body of the registration request (POST active/sms) that APP2SVSrgister sends.
 * It is a form like the other account requests there: account (the user's name in the account
 * domain), pwd, val (the SMS code) and appkey, followed by sign, the hex HMAC-SHA1 of everything
 * before it keyed with the app secret, so the secret itself is never sent.
 */
public class RegisterInteface {
    private static final String ACCOUNT_DOMAIN = "@account.example";
    private static final String HMAC = "HmacSHA1";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private RegisterInteface() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return the form body, e.g. "account=...&pwd=...&val=...&appkey=...&sign=..."
     */
    public static String register(String appKey, String appSecret, String user, String code, String pwd) {
        StringBuilder sb = new StringBuilder();
        sb.append("account=").append(encode(user)).append(ACCOUNT_DOMAIN);
        sb.append("&pwd=").append(encode(pwd));
        sb.append("&val=").append(encode(code));
        sb.append("&appkey=").append(encode(appKey));
        String sign = sign(sb.toString(), appSecret);
        sb.append("&sign=").append(sign);
        return sb.toString();
    }

    /**
     * @return the characters encoded as UTF-8 bytes
     */
    public static byte[] charToByteArray(char[] chars) {
        ByteBuffer buffer = UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private static String sign(String data, String secret) {
        try {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(UTF_8), HMAC));
            byte[] digest = mac.doFinal(data.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return "";
        }
    }
}
