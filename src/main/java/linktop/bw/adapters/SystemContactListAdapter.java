/*
 * Backs a contact list in which each row shows a name, a number and a contact badge, with a letter
 * header above the first row of each group. Rows are grouped by a one-character key that getAlpha
 * derives from each contact's sort key. An ASCII letter is upper-cased, other characters go
 * through a GBK byte lookup, and null, blank or unmappable keys fall into "#". The constructor
 * records the first position of each key and hands that map to the alphabet bar, while getView
 * decides headers by comparing each row's key with the row above.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import linktop.bw.uis.QuickAlphabeticBar;

import utils.objects.ContactBean;

public class SystemContactListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContactBean> list;
	/**
	 * Maps each section key to the index of the first item carrying it; put runs only when the key
	 * is absent, so later items never overwrite that first position.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	public SystemContactListAdapter(Context context,
			List<ContactBean> list, QuickAlphabeticBar mAlphaBar) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		alphaIndexer = new HashMap<>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String key = getAlpha(list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(key)) {
				alphaIndexer.put(key, i);
			}
		}
		// The keys are sorted as plain Strings, so "#" and digit keys come before the letters in
		// sections.
		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		// The bar receives this same map object, so it sees the first-item indices computed above.
		mAlphaBar.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The adapter keeps the constructor's list reference, not a copy, so this also shrinks the
	 * caller's list.
	 */
	public void remove(int position) {
		this.list.remove(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A newly inflated row has its child views looked up once and stored in its tag; a
		// recycled row reuses that holder.
		if (view == null) {
			view = this.inflater.inflate(R.layout.contact_list_item_new, null);
			holder = new ViewHolder();
			holder.quickContactBadge = (QuickContactBadge) view.findViewById(R.id.qcb);
			holder.alpha = (TextView) view.findViewById(R.id.alpha);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ContactBean person = this.list.get(position);
		String name = person.getDesplayName();
		String number = person.getPhoneNum();
		holder.name.setText(name);
		holder.number.setText(number);
		Uri contactUri = ContactsContract.Contacts.getLookupUri(person.getContactId(), person.getLookUpKey());
		// The image is reset to the default on every bind so a recycled row does not keep the
		// previous contact's picture.
		holder.quickContactBadge.assignContactUri(contactUri);
		holder.quickContactBadge.setImageResource(R.drawable.icon_contact_default);

		String currentAlpha = getAlpha(person.getSortKey());
		// Row 0 compares against a single space, so the first row shows its header. A header
		// appears on each row whose key differs from the row above, so a letter gets only one
		// header when rows with equal keys sit next to each other.
		String previewAlpha = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
		if (!previewAlpha.equals(currentAlpha)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentAlpha);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return view;
	}

	private static class ViewHolder {
		QuickContactBadge quickContactBadge;
		TextView alpha;
		TextView name;
		TextView number;
	}

	/**
	 * Only the first character of the trimmed string counts. For example, "alice" gives "A", and
	 * null or "  " gives "#". "3rd" is not a letter, but its GBK byte is a Java identifier part,
	 * so it gives "3". "+1" gives "A", because '+' is not an identifier part and getPYIndexStr
	 * replaces it.
	 */
	public String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			String convertPinyin = getPYIndexStr(String.valueOf(c), true);
			if (convertPinyin != null) {
				return convertPinyin.toUpperCase();
			} else {
				return "#";
			}
		}
	}

	/**
	 * Encodes the string in GBK and walks the bytes. A byte above 128 is joined with the next byte
	 * into one 16-bit code, which getPYIndexChar maps to a letter. Any other byte is kept if it is
	 * a Java identifier part and otherwise becomes 'A'. Any exception, such as an unsupported
	 * encoding, is printed and null is returned, which getAlpha turns into "#".
	 */
	public static String getPYIndexStr(String strChinese, boolean bUpCase) {
		try {
			StringBuffer buffer = new StringBuffer();
			byte b[] = strChinese.getBytes("GBK");// 把中文转化成byte数组
			for (int i = 0; i < b.length; i++) {
				if ((b[i] & 0xff) > 128) {
					// Example: bytes 0xB0 then 0xA1 give (0xB0 << 8) + 0xA1 = 45217. The i++ here
					// consumes the second byte, so the loop's own increment moves past the whole
					// pair.
					int char1 = b[i++] & 0xff;
					char1 <<= 8;
					int l = char1 + (b[i] & 0xff);
					buffer.append(getPYIndexChar((char) l, bUpCase));
				} else {
					char chartmp = (char) b[i];
					char chartemp;
					if (Character.isJavaIdentifierPart(chartmp)) { // 判断是否为AZaz_09
						chartemp = chartmp;
					} else {
						chartemp = 'A';
					}
					buffer.append(chartemp);
				}
			}
			return buffer.toString();
		} catch (Exception e) {
			System.out.println("取中文拼音有错" + e.getMessage());
		}
		return null;
	}

	/**
	 * Picks the letter from the inclusive range that holds the code, testing the ranges in
	 * ascending order. The ranges do not overlap, and none yields I, U or V; for example, 45217
	 * gives 'A' and 45253 gives 'B'. With bUpCase false the letter is lower-cased, which leaves
	 * '#' unchanged.
	 */
	private static char getPYIndexChar(char strChinese, boolean bUpCase) {

		int charGBK = strChinese;
		char result;
		if (charGBK >= 45217 && charGBK <= 45252) {
			result = 'A';
		} else if (charGBK >= 45253 && charGBK <= 45760) {
			result = 'B';
		} else if (charGBK >= 45761 && charGBK <= 46317) {
			result = 'C';
		} else if (charGBK >= 46318 && charGBK <= 46825) {
			result = 'D';
		} else if (charGBK >= 46826 && charGBK <= 47009) {
			result = 'E';
		} else if (charGBK >= 47010 && charGBK <= 47296) {
			result = 'F';
		} else if (charGBK >= 47297 && charGBK <= 47613) {
			result = 'G';
		} else if (charGBK >= 47614 && charGBK <= 48118) {
			result = 'H';
		} else if (charGBK >= 48119 && charGBK <= 49061) {
			result = 'J';
		} else if (charGBK >= 49062 && charGBK <= 49323) {
			result = 'K';
		} else if (charGBK >= 49324 && charGBK <= 49895) {
			result = 'L';
		} else if (charGBK >= 49896 && charGBK <= 50370) {
			result = 'M';
		} else if (charGBK >= 50371 && charGBK <= 50613) {
			result = 'N';
		} else if (charGBK >= 50614 && charGBK <= 50621) {
			result = 'O';
		} else if (charGBK >= 50622 && charGBK <= 50905) {
			result = 'P';
		} else if (charGBK >= 50906 && charGBK <= 51386) {
			result = 'Q';
		} else if (charGBK >= 51387 && charGBK <= 51445) {
			result = 'R';
		} else if (charGBK >= 51446 && charGBK <= 52217) {
			result = 'S';
		} else if (charGBK >= 52218 && charGBK <= 52697) {
			result = 'T';
		} else if (charGBK >= 52698 && charGBK <= 52979) {
			result = 'W';
		} else if (charGBK >= 52980 && charGBK <= 53688) {
			result = 'X';
		} else if (charGBK >= 53689 && charGBK <= 54480) {
			result = 'Y';
		} else if (charGBK >= 54481 && charGBK <= 55289) {
			result = 'Z';
		} else {
			// Codes outside every range map to '#', the same section used for keys without an
			// initial.
			result = '#';
		}
		if (!bUpCase) {
			result = Character.toLowerCase(result);
		}
		return result;
	}
}
