/*
 * Implements the RC4 stream cipher: the constructor runs key scheduling over a 256-byte state, and
 * encrypt XORs input with the keystream. The indices x and y and the state s persist across calls,
 * so one instance continues its keystream from call to call. Decrypting needs a fresh instance
 * with the same key, fed the data in the same order.
 */
package utils.common;

public class RC4{

	private final byte[] s = new byte[256];
	private int x, y;

	public RC4(final byte[] key){
		for(int i = 0; i < 256; i++)
			s[i] = (byte)i;

		for(int i = 0, j = 0; i < 256; i++){
			// An empty key makes i % key.length throw ArithmeticException.
			j += (s[i] & 0xFF) + (key[i % key.length] & 0xFF);
			j &= 0xFF;

			final byte b = s[i];
			s[i] = s[j];
			s[j] = b;
		}

		System.out.println(s);
	}

	public int encrypt(final byte[] in, final int inOffset, final byte[] out, final int outOffset, final int len){
		int i = x, j = y;
		final byte[] s = this.s;

		for(int a = 0; a < len; a++){
			i++;
			i &= 0xFF;

			j += (s[i] & 0xFF);
			j &= 0xFF;

			final byte b = s[i];
			s[i] = s[j];
			s[j] = b;

			// The keystream byte s[(s[i] + s[j]) & 0xFF] is XORed with the input byte. The method
			// always returns 0.
			out[outOffset + a] = (byte)(s[(s[i] & 0xFF) + (s[j] & 0xFF) & 0xFF] ^ in[inOffset + a] & 0xFF);
		}

		x = i;
		y = j;

		return 0;
	}

	public int decrypt(final byte[] in, final int inOffset, final byte[] out, final int outOffset, final int len){
		// Same operation, because XOR with the same keystream restores the input.
		return encrypt(in, inOffset, out, outOffset, len);
	}

	public byte[] encrypt(final byte[] in){
		final byte[] tmp = new byte[in.length];
		encrypt(in, 0, tmp, 0, in.length);
		return tmp;
	}

	public byte[] decrypt(final byte[] in){
		final byte[] tmp = new byte[in.length];
		decrypt(in, 0, tmp, 0, in.length);
		return tmp;
	}

}
