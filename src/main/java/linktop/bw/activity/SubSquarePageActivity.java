/*
 * Shows a web page inside a WebView run by SquareController and adds the screen around it: toolbar
 * title, pull-to-refresh, progress bar, error image, back handling and photo picking. The toolbar
 * title comes from the "title" extra if present; otherwise changeToolbar picks it from the URL,
 * and it is picked again after each page that loads without error. The isError flag links the
 * parts: onReceivedError sets it, and onRefresh or the back button clears it, which decides
 * whether onPageFinished hides the error image. Photos from the camera or gallery are read as
 * bytes and passed to the controller's setImage. On finish, work ids reported by the page are sent
 * back to the caller.
 */
package linktop.bw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.jdkids.R;

import java.io.File;

import linktop.bw.controller.SquareController;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;

import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.PathUtils;
import utils.common.TelUtils;
import utils.nets.EventHandlingPoolUtils;

/**
 * <p>广场</p>
 */
public class SubSquarePageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Result code that finish sets when a like or comment work id has been reported, with both ids
	 * as extras.
	 */
	public static final int UPDATE_RESULT = 530;// 传给父类的点赞数
	public static final String UPDATE_WORK_COMM = "updateWork_comm";
	public static final String UPDATE_WORK_GOOD = "updateWork_good";
	public static final int FINISH_GGUIDE = 531;
	/**
	 * Result code set by submitWorkSuccess, but finish replaces it with UPDATE_RESULT if a work id
	 * was also reported.
	 */
	public static final int UPDATE_HOMEPAGE = 533;// 返回首页
	// 拍照输出的图片路径
	private Uri fromFile = Uri.fromFile(new File(Config.getAppFilePath(Config.imageTempPath, "temp.jpg")));
	/**
	 * True after a load error until the next refresh or back click; while true, onPageFinished
	 * keeps the error image and leaves the title as it is.
	 */
	private boolean isError;
	// 作品id
	private String goodNumWorkid="";
	private String commentNumWorkid="";
	private ProgressBar mProgressWeb;
	private SquareController squareFragmentController;
	private ImageView ivErrorImg;
	/**
	 * Set in onDestroy so a late onPageFinished returns before it touches views.
	 */
	private boolean isOndestroy;
	private ScrollSwipeRefreshLayout swipeSquare;
	private String title;
	/**
	 * Set by changeToolbar for message URLs and never cleared, so once such a page has loaded,
	 * back finishes the activity.
	 */
	private boolean isMessagePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_squarepage);
		Intent intent=getIntent();
		title=intent.getStringExtra("title");
		String pageUrl=intent.getStringExtra("pageUrl");
		// With no title, the toolbar title comes from substrings of pageUrl, so pageUrl must then
		// be non-null.
		if(TextUtils.isEmpty(title)){
			changeToolbar(pageUrl);
		}else{
			initTitleBar(title);
		}
		swipeSquare=(ScrollSwipeRefreshLayout ) findViewById(R.id.swipeRefresh_square);
		WebView webView = (WebView) findViewById(R.id.webView);
		mProgressWeb=(ProgressBar) findViewById(R.id.progressWeb);
		ivErrorImg=(ImageView) findViewById(R.id.iv_error_img);
		swipeSquare.setViewGroup(webView);
		swipeSquare.setOnRefreshListener(this);
		webView.requestFocus();
		// The controller receives the WebView before the clients are attached and the page is
		// loaded.
		squareFragmentController=new SquareController();
		squareFragmentController.init(webView);
		squareFragmentController.setWebViewClient(new MyClient());
		squareFragmentController.setWebChromeClient(new MyWebChromeClient());
		squareFragmentController.loadWeb(pageUrl);
		squareFragmentController.setActivity(this);
	}

	private void initTitleBar(String title) {
		// Only the left button gets a listener, goBackURL; the right slot gets action 0 and no
		// listener.
		initToolBar(-11,"default",title,0,goBackURL(),null);
	}
	
	@Override
	public void onRefresh() {
		// Clears the flag first so the reloaded page can hide the error image when it finishes.
		isError=false;
		squareFragmentController.reload();
	}
	
	private void changeToolbar(String url) {
		// The first match wins and contains is case-sensitive; a URL holding both "my" and
		// "message" gets the "mine" title and leaves isMessagePage false. If nothing matches, the
		// toolbar is not changed.
		if (url.contains("my")){
			initToolBar(-11,"default",getString(R.string.mine), 0,goBackURL(),null);
		} else if (url.contains("viewMyWork")){
			initToolBar(-11,"default",getString(R.string.my_work), 0,goBackURL(),null);
		} else if (url.contains("workList")){
			initToolBar(-11,"default",getString(R.string.view_my_work), 0,goBackURL(),null);
		} else if (url.contains("viewTask")){
			initToolBar(-11,"default",getString(R.string.view_task), 0,goBackURL(),null);
		} else if (url.contains("publicWork")){
			initToolBar(-11,"default",getString(R.string.commit_work), 0,goBackURL(),null);
		} else if (url.contains("findTaskList")){
			initToolBar(-11,"default",getString(R.string.square), 0,goBackURL(),null);
		}else if (url.contains("message")||url.contains("systemMessage")){
			isMessagePage= true;
			initToolBar(-11,"default",getString(R.string.message_management), 0,goBackURL(),null);
		}
	}
	
	
	private class MyClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.e("setWebViewClient","shouldOverrideUrlLoading.....:"+url);
			// Web and file URLs load in this same WebView. A "tel:" URL builds a confirm dialog
			// whose positive button calls the stripped number. Every path except the first returns
			// true, so the WebView loads nothing itself.
			if(url.startsWith("http:")|| url.startsWith("https:")||url.startsWith("file:")) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}else if(url.startsWith("tel:")){
				final String tel=url.replace("tel:", "");
				final BaseDialog baseDialog=new BaseDialog(SubSquarePageActivity.this);
				baseDialog.setTitle(R.string.comment);
				baseDialog.setMessage("确定要拨打客服电话吗？");
				baseDialog.setPositiveButton(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TelUtils.callToWatch(SubSquarePageActivity.this, tel);
						baseDialog.dismiss();
					}
				});
				baseDialog.setNegativeButton(null);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.e("setWebViewClient","onPageStarted.....:"+url);
			// The prefixes are checked without a colon, so any URL starting with "http" or "file"
			// reaches super.
			if(url.startsWith("http")||url.startsWith("https")||url.startsWith("file")) {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(isOndestroy) return ;
			LogUtils.e("setWebViewClient","onPageFinished......:"+url);
			// Only a page that loaded without error renames the toolbar and hides the error image.
			if(!isError){
				changeToolbar(url);
				ivErrorImg.setVisibility(View.GONE);
			}
			// Stops the refresh spinner whether or not the load failed.
			swipeSquare.setRefreshing(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Records the failure for onPageFinished, which runs after it, and shows the error
			// image.
			isError=true;
			ivErrorImg.setVisibility(View.VISIBLE);
			super.onReceivedError(view, request, error);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar hides; any lower value shows it again and sets it, so each new load
			// brings the bar back.
			if (newProgress == 100) {
				// 网页加载完成
				mProgressWeb.setVisibility(View.GONE);
            } else {
                // 加载中
                if (mProgressWeb.getVisibility() == View.GONE) {
                    mProgressWeb.setVisibility(View.VISIBLE);
                }
                mProgressWeb.setProgress(newProgress);
            }
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
		
	}

	/**
	 * Passes the left, center and right settings to setToolbar as slots -1, 0 and 1; the center
	 * slot gets the title text and no listener.
	 */
	public void initToolBar(int leftAction, String method, String
			str, int rightAction, View.OnClickListener leftClick, View.OnClickListener rightClick) {
		setToolbar(-1,leftAction,method,leftClick);
		setToolbar(0,0,str,null);
		setToolbar(1,rightAction,"",rightClick);
	}

	private View.OnClickListener toShareURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}



	/**
	 * Clearing isError lets the page reached by going back hide the error image when it finishes.
	 */
	public  View.OnClickListener goBackURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isError=false;
				goBackWeb(); 
			}
		};
	}

	private void goBackWeb() {//广场内返回，无法后退或在消息页时退出
		// The controller's goBackWeb is called first because of short-circuit order, so on a
		// message page the web history still steps back once before finish.
		if(!squareFragmentController.goBackWeb()||isMessagePage){
			finish();
		}
	}
	

	public void showShareLayout(String numWorkid, String picurl, String url) {
		// Only logs its three arguments; nothing is shared.
		LogUtils.wtf("showShareLayout", "text:"+numWorkid+"\npicUrls:"+picurl+"\nurlForShare:"+url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through goBackWeb and is not passed on to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			goBackWeb();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Hides the keyboard before closing. If only one id was set, the other extra is still
		// sent, as an empty string.
		KeyBoardUtils.hideKeybord(this);
		// 更新点赞
		if (!TextUtils.isEmpty(goodNumWorkid) || !TextUtils.isEmpty(commentNumWorkid)) {
			Intent data = new Intent();
			data.putExtra(UPDATE_WORK_GOOD, goodNumWorkid);
			data.putExtra(UPDATE_WORK_COMM, commentNumWorkid);
			setResult(UPDATE_RESULT, data);
		}
		super.finish();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Calls closeVideo on pause only when the title equals the FAQ string.
		if(!TextUtils.isEmpty(title) && getString(R.string.faq).equals(title)){
			squareFragmentController.closeVideo();
		}
		super.onPause();
	}

	/**
	 * The stored id is returned to the caller in finish.
	 */
	public void updateGoodNum(String workAuthorId) {
		this.goodNumWorkid=workAuthorId;
	}
	/** 评论回来更新 */
	public void updateCommentNum(String  workAuthorId){
		this.commentNumWorkid=workAuthorId;
	}
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so WebView callbacks that arrive later see it.
		isOndestroy=true;
		super.onDestroy();
	}


    public void showPhotoChooseDialog() {
		// The dialog offers camera, gallery or cancel, and each button dismisses it after its
		// action.
		final Dialog dialog=new Dialog(SubSquarePageActivity.this, R.style.squareDialog);
		dialog.setContentView(R.layout.layout_choose_head);
		dialog.findViewById(R.id.babyhead_btn_camera).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				capturePhoto();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.babyhead_btn_choosephoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePhto();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.babyhead_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
    /**
     * Request code 1; the camera writes to fromFile, and onActivityResult reads bytes from the
     * same temp.jpg path.
     */
    public void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2; the picked image's Uri is handled by getBm.
     */
    public void choosePhto() {
        Intent intent1 = new Intent(Intent.ACTION_PICK);
        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent1, 2);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK, code 1 reads the camera file and code 2 resolves the gallery Uri. Result
		// code 733 from any request calls userInfoHasSet.
		if (resultCode == RESULT_OK) {
			if(requestCode==1){
				byte[] image = EventHandlingPoolUtils.newInstance().getimage(Config.getAppFilePath(Config.imageTempPath, "temp.jpg"));
				squareFragmentController.setImage(image);
			}else if(requestCode==2){
				Uri uri = data.getData();
				getBm(uri);
			}
		} else if(resultCode == 733){
			squareFragmentController.userInfoHasSet();
		}
	}

	/**
	 * Resolves the Uri to a file path and reads it off the main thread. If the file is missing,
	 * the bytes stay null and onPostExecute skips setImage.
	 */
	private void getBm(final Uri uri){
		new AsyncTask<Void, Void, byte[]>() {

			@Override
			protected byte[] doInBackground(Void... params) {
				String img_path = PathUtils.getPath(SubSquarePageActivity.this, uri);
				LogUtils.e("","img_path:"+img_path);
				byte[] bm = null;
				if(new File(img_path).exists()){
					bm = EventHandlingPoolUtils.newInstance().getimage(img_path);
				}
				return bm;
			}

			@Override
			protected void onPostExecute(byte[] bm) {
				LogUtils.e("","onPostExecute Bitmap:"+bm);
				if(bm!=null){
					squareFragmentController.setImage(bm);
				}
			}

		}.execute();

	}

	/**
	 * finish runs after this setResult and replaces the code with UPDATE_RESULT when a work id is
	 * stored.
	 */
	public void submitWorkSuccess() {
		setResult(UPDATE_HOMEPAGE);
		finish();
	}

	/**
	 * Opens MoreSetActivity with request code 0 and extra 0; a 733 result from it comes back
	 * through onActivityResult.
	 */
	public void showNoUserInfoDialog() {
		Intent intent=new Intent();
		intent.setClass(this, MoreSetActivity.class);
		intent.putExtra("extra", 0);
		startActivityForResult(intent, 0);
	}
	
	/** 是否允许下拉刷新 */
    public void setIsSwipe(boolean status) {
        // The null check covers calls made before onCreate has found the layout.
        if(swipeSquare!=null)
        swipeSquare.setCanSwipe(status);
    }
}
