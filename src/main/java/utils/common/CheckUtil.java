/*
 * Static text-input helpers based on regex checks and on TextWatchers that react to each edit of
 * an EditText.
 */
package utils.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {


	/**
	 * 验证邮箱格式
	 */
	public static boolean isEmail(String mail) {
		// Allows whitespace around the address, a local part of word characters with optional dots
		// or hyphens, then alphanumeric labels joined by dots or hyphens and ending in a dot and
		// letters; a.b@x-y.com matches, a@b does not.
		Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		Matcher matcher = pattern.matcher(mail);
		return matcher.matches();
	}

	/**
	 * 输入为空时提示文字显示在输入框内，否则显示在TextInputLayout上
	 */
	public static void setOnInputLayoutHintChange(final TextInputLayout textInputLayout, final EditText editText, final String hint) {
		textInputLayout.setHint(hint);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Empty text shows the hint inside the field; typed text moves the hint onto the
				// layout and clears any error.
				if (s.toString().length() == 0) {
					editText.setHint(hint);
					textInputLayout.setHint("");
				} else {

					editText.setHint("");
					textInputLayout.setHint(hint);
					textInputLayout.setError("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}


	public static void insertLimit(final EditText editText, final int limitMax) {

		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// A limitMax of -1 disables the limit. With limitMax 5 and seven characters,
				// delete(5, 7) keeps the first five, then the text is set back and the cursor is
				// moved to the end.
				if (limitMax != -1) {
					if (temp.length() > limitMax) {
						s.delete(limitMax, temp.length());
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
			}

		});
	}

	/**
	 * 去掉字符串中的换行和回车
	 */
	public static String checkString(String str) {
		String str1 = "";
		if (str == null || "".equals(str)) {
			return str1;
		}
		// Removes every line feed and carriage return, so a\r\nb becomes ab.
		Pattern pattern = Pattern.compile("\\n|\r");
		Matcher matcher = pattern.matcher(str);

		str1 = matcher.replaceAll("");
		return str1;
	}

	/***
	 * 特殊字符的正则表达式
	 */
	public static boolean isCharIllegal(String str) {
		// find() returns true once any run of characters falls outside CJK ideographs, word
		// characters, the listed symbols, ASCII punctuation and whitespace.
		String exg = "[^\u4e00-\u9fa5\\w☕✿♥♫✈☻★☀☔✌\\p{Punct}\\p{Space}]+";

		Pattern pattern = Pattern.compile(exg);
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}
}
