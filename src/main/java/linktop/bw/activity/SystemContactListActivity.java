/*
 * Loads phone-number rows from the device contacts with AsyncQueryHandler, sorted by sort key, and
 * keeps one entry per contact id. The list goes to SystemContactListAdapter with an alphabet bar.
 * If there are no rows, an empty-list text is shown instead. Tapping an entry asks for
 * confirmation, then returns its number as the "tel" extra with result code 100.
 */
package linktop.bw.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linktop.bw.adapters.SystemContactListAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.QuickAlphabeticBar;
import linktop.bw.uis.SlidingLinearLayout;

import utils.objects.ContactBean;

public class SystemContactListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private QuickAlphabeticBar alphabeticBar;
	private ListView contactList;
	private SystemContactListAdapter adapter;
	/**
	 * Entries are in adapter order, so onItemClick can index it by the clicked position.
	 */
	private List<ContactBean> list;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询联系人
	/**
	 * Keyed by contact id and used only to skip later rows of a contact already added.
	 */
	private Map<Integer,ContactBean> contactIdMap = null;
	private SlidingLinearLayout slidingview;
	private TextView tvEmptyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.acticity_system_contactlist);
		initTitleBar();
		slidingview=(SlidingLinearLayout) findViewById(R.id.slidingview);
		contactList = (ListView) findViewById(R.id.contact_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		tvEmptyList=(TextView) findViewById(R.id.tv_empty_list);
		contactList.setOnItemClickListener(this);
		asyncQueryHandler = new MyAsyncQueryHandler(
				this.getContentResolver());
		init();
	}

	private void initTitleBar() {
		setToolbar(-1,-11,"default",getDefaultClickListener(this));
		setToolbar(0,0,"电话本",null);

	}

	//子线程操作读取联系人数据
	private void init()
	{
		// The column order matters: onQueryComplete reads name, number, sort key, contact id,
		// photo id and lookup key at indexes 1 to 6. Index 0, _ID, is not read.
		Uri uri = Phone.CONTENT_URI;
		String[] projection = {
				Phone._ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				"sort_key",
				Phone.CONTACT_ID, 
				Phone.PHOTO_ID,
				Phone.LOOKUP_KEY
		};
		String selection = null;
		String selectionArgs[] = null;
		//排序方式
		String sortOrder = "sort_key COLLATE LOCALIZED asc";
		// Token 0 with a null cookie; the cursor arrives in MyAsyncQueryHandler.onQueryComplete on
		// the handler's thread.
		asyncQueryHandler.startQuery(0, null, uri, projection, selection,
				selectionArgs, sortOrder);
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor or one with no rows hides the list and shows the empty-list text.
			if (null != cursor && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					//获得联系人名称
					String name = cursor.getString(1);
					//手机号码
					String mobile = cursor.getString(2);
					//获得排序键
					String sortKey = cursor.getString(3);
					//获得contactId
					int contactId = cursor.getInt(4);
					
					Long photoId = cursor.getLong(5);
					//获得lookup_key
					String lookUpKey = cursor.getString(6);
					// Keeps only the first row of each contact in sort order. For example, a
					// contact id 7 with two numbers yields one entry holding the first row's
					// number.
					if (!contactIdMap.containsKey(contactId)) {
						ContactBean bean = new ContactBean();
						bean.setDesplayName(name);
						bean.setPhoneNum(mobile);
						bean.setSortKey(sortKey);
						bean.setPhotoId(photoId);
						bean.setLookUpKey(lookUpKey);
						list.add(bean);
						//通过contactId将人名和号码放到Map 中，达到去重复
						contactIdMap.put(contactId, bean);
					}
				}
				if(list.size()>0){
					setAdapter(list);
				}else{
					slidingview.setVisibility(View.GONE);
					tvEmptyList.setVisibility(View.VISIBLE);
				}
			}else {
				slidingview.setVisibility(View.GONE);
				tvEmptyList.setVisibility(View.VISIBLE);
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	private void setAdapter(List<ContactBean> list) {
		// The adapter and the alphabet bar share the list; the bar is tied to the ListView so it
		// can scroll it.
		adapter = new SystemContactListAdapter(this, list,alphabeticBar);
		contactList.setAdapter(adapter);
		alphabeticBar.init(this);
		alphabeticBar.setListView(contactList);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
	}



	/** 点击确认后返回上一页面 传手机号*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the deduplicated list, which matches what the adapter shows.
		final ContactBean bean=list.get(position);
		String desplayName=bean.getDesplayName();
		final String phoneNum=bean.getPhoneNum();
		final BaseDialog dialog=new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage("您将邀请 "+desplayName +"("+phoneNum+") 作为关注成员！");
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent();
				intent.putExtra("tel", phoneNum);
				// Result code 100 carries the chosen number as "tel"; cancel just closes the
				// dialog.
				setResult(100, intent);
				finish();
			}
		});
		dialog.setNegativeButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
