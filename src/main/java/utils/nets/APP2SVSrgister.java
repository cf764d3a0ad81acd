/*
 * Runs the account calls used in sign-up and password recovery as AsyncTasks. These calls check
 * whether an account exists, request an SMS code, register with that code, request a password
 * reset and set a new password. Each public method builds one task and starts it, and all but
 * sendNum2SVS return the task so the caller can cancel it. Each task POSTs to a host from
 * CSSApi.getGetTokenHost() and reads the "state" field from the JSON reply. It posts a string made
 * of the response code, the letter l and that state to the caller's Handler, with msg.what 0, 10,
 * 20 or 11 depending on the call. The static context set by newInstance is used only by the
 * host-switching check in IsRegisterTask.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendatro.API.CSSApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.RegisterInteface;

/**
 * app发送短信验证到短信服务器以及注册  以及短信验证
 */
public class APP2SVSrgister {
	private static final String HTTP_PREFIX="http://";
	/**
	 * Single instance created eagerly; the private constructor means callers can only reach it
	 * through newInstance, which refreshes appContext first.
	 */
	private static APP2SVSrgister instance=new APP2SVSrgister();
	private static Context 	appContext;
	private APP2SVSrgister(){}
	/**
	 * UTF-8 encoding keeps characters such as & or = in a value from splitting the form fields.
	 * String.valueOf turns a null value into the text "null" before encoding.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	public static APP2SVSrgister newInstance(Context context){
		// Keeps the application context rather than the one passed in. Each call overwrites the
		// value held by earlier calls.
		appContext=context.getApplicationContext();
		return instance;
	}
	/**
	 * 验证是否注册
	 * 返回数据格式: 响应码 + "l" + state
	 * 
	 * @param user
	 * @param handler
	 */
	public IsRegisterTask isRegister(String user,Handler handler){
		// Returns the started task so the caller can stop it with finishTask.
		IsRegisterTask hander=new IsRegisterTask(user, handler);
		hander.execute(HTTP_PREFIX+"203.0.113.10:8402/valid_acc_new");
		return hander;
	}
	public void finishTask(IsRegisterTask task){
		// cancel(true) may interrupt the background thread, and AsyncTask then skips
		// onPostExecute, so the handler receives no message.
		task.cancel(true);
	}
	public void finishRegister2SVSTask(Register2SVSTask task){
		// Does nothing when the task is already cancelled.
		if(!task.isCancelled()){
			task.cancel(true);
		}
	}
	/**
	 * 用户发送验证短信到短信服务器
	 * @param user
	 * @param handler 返回值 msg.obj 为 响应码 + "l" + state
	 */
	public void sendNum2SVS(String user,Handler handler){
		new SendNum2SVSTask(user, handler).execute();
	}
	/**
	 * 注册, PIC 为密码, val 为验证码
	 * @param user
	 */
	public Register2SVSTask register(String user,String PIC,String val,Handler handler){
		Register2SVSTask Th=new Register2SVSTask(user, PIC, val,handler);
		Th.execute();
		return Th;
	}
	class IsRegisterTask extends AsyncTask<String, Void, String>{
		private String user;
		private Handler handler;

		public IsRegisterTask(String user,Handler handler) {
			this.user=user;
			this.handler=handler;
		}
		private String getPost(){
			StringBuilder sb=new StringBuilder();
			sb.append("account=");
			sb.append(encodeParam(user));
			sb.append("@account.example");
			return sb.toString();
		}
		@Override
		protected String doInBackground(String... params) {
			// Read once before the loop; this value is what gets stored as the working host when a
			// 200 arrives.
			int hostNumber = SPUtils.getHostNumber(appContext);
			String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/valid_acc_new";
			// Stays -1 when the attempt throws before getResponseCode.
			// HttpURLConnection.getInputStream throws for statuses of 400 and above, so such
			// replies also leave -1 and lead into host switching.
			int respCode = -1;
			int state = -1;
			String json = null;
			HttpURLConnection con = null;
			OutputStream out = null;
			InputStream in = null;
			// 响应非200时切换服务器地址后重试
			while (true) {
				LogUtils.e("path:", "path:" + "=========" + path);
				try {
					con = (HttpURLConnection) new URL(path).openConnection();
					con.setRequestMethod("POST");
					con.setConnectTimeout(8000);
					con.setReadTimeout(8000);
					con.setDoInput(true);
					con.setDoOutput(true);
					con.connect();
					out = con.getOutputStream();
					// The body is already URL-encoded, so converting it with the default charset
					// only ever produces ASCII bytes.
					out.write(getPost().getBytes());
					out.close();
					in = con.getInputStream();
					// Reached only when getInputStream did not throw.
					respCode = con.getResponseCode();

					StringBuffer sb = new StringBuffer();
					byte[] buffer = new byte[4096];
					int len = -1;
					while ((len = in.read(buffer)) != -1) {
						sb.append(new String(buffer, 0, len));
					}
					json = new String(sb);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every attempt, so a retry does not leave the previous attempt's
					// streams open.
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// On success, SPUtils remembers the host index. State stays -1 if the body is null
				// or is not JSON.
				if (200 == respCode) {
					SPUtils.setWhichHost(appContext, hostNumber);
					if (json != null) {
						try {
							// A body of {"state":"1"} gives state 1, and the call returns "200l1".
							String sstate = new JSONObject(json).optString("state");
							state = Integer.parseInt(sstate);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Passes the failing path, host index and status text to SwichedHost. After
					// invoke, isLoopDone and isSwiching pick between giving up, retrying and
					// falling through.
					CSSApi.SwichedHost sh = new CSSApi.SwichedHost(path, hostNumber, "" + respCode);
					sh.setContext(appContext);
					sh.invoke();
					if (sh.isLoopDone()) {
						// Giving up reports the last code with state -1, e.g. "-1l-1" when no host
						// answered at all.
						return respCode + "l" + "-1";
					} else if (sh.isSwiching()) {
						// Sends the same POST again to the new path on the next pass of the loop.
						path = sh.getPath();
						continue;
					}
				}

				// Also reached when SwichedHost neither finishes nor switches, which returns the
				// last code with state -1.
				LogUtils.e("response:" + respCode, "state:" + state);
				return respCode +"l"+ state;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg=new Message();
			// what 0 is also used by SendNum2SVSTask, so a handler serving both cannot tell them
			// apart by what alone.
			msg.what=0;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Public, so callers can keep the task and stop it through finishRegister2SVSTask.
	 */
	public class Register2SVSTask extends AsyncTask<String, Void,String>{
		private String user;
		private String numCode;
		private String psw;
		private Handler handler;
		/**
		 * PIC is stored as the password and val as the SMS code.
		 */
		public Register2SVSTask(String user,String PIC,String val,Handler handler) {
			this.user=user;
			this.psw=PIC;
			this.numCode=val;
			this.handler=handler;
		}
		@Override
		protected String doInBackground(String... params) {
			// Starts at 0, not -1 as in IsRegisterTask, so a request that fails before a status is
			// read reports "0l-1".
			int respCode=0;
			int state=-1;
			String json=null;
			String path=HTTP_PREFIX + CSSApi.getGetTokenHost() + "/active/sms";
			HttpURLConnection con=null;
			OutputStream out = null;
			InputStream in = null;
			try {
				con=(HttpURLConnection) new URL(path).openConnection();
				con.setConnectTimeout(8000);
				con.setReadTimeout(8000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				out=con.getOutputStream();
				// RegisterInteface builds the body from the app key and secret on BearApplication
				// plus the user, code and password. Its charToByteArray, not getBytes, turns the
				// body into bytes.
				String data=RegisterInteface.register(BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret, user, numCode, psw);
				char[] charArray = data.toCharArray();
				byte[] tobytes = RegisterInteface.charToByteArray(charArray);
				out.write(tobytes);
				out.close();
				in = con.getInputStream();

				/* 取得响应状态 */
				respCode = con.getResponseCode();

				LogUtils.e("response", "response:" + respCode);

				/* 取得返回值，并转为String */
				StringBuffer sb = new StringBuffer();

				byte[] buffer = new byte[4096];
				int len = -1;

				while ((len = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}

				json = new String(sb);
				LogUtils.e("j", "json:" + json);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Makes a single attempt; unlike IsRegisterTask, there is no host switching here.
			if(200==respCode){
				if(null!=json){
					try {
			    		JSONObject jo = new JSONObject(json);
			    		String s =  jo.optString("state");
			    		state=Integer.parseInt(s);
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    	}
				}
			}
			return respCode+"l"+state;
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg=new Message();
			// what 10 marks a registration result.
			msg.what=10;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	class SendNum2SVSTask extends AsyncTask<String, Void,String>{
		private String user;
		private Handler handler;
		public SendNum2SVSTask(String user,Handler handler) {
			this.user=user;
			this.handler=handler;
		}
		/**
		 * Builds the same account-only body as IsRegisterTask.getPost.
		 */
		private String getPost(){
			StringBuilder sb=new StringBuilder();
			sb.append("account=");
			sb.append(encodeParam(user));
			sb.append("@account.example");
			return sb.toString();
		} 
		@Override
		protected String doInBackground(String... params) {
			int respCode=0;
			int state=-1;
			String json=null;
			// Requests an SMS code for the account from the token host in one attempt.
			String path=HTTP_PREFIX + CSSApi.getGetTokenHost() + "/req_reg_val_code";
			HttpURLConnection con=null;
			OutputStream out = null;
			InputStream in = null;
			try {
				con=(HttpURLConnection) new URL(path).openConnection();
				con.setConnectTimeout(8000);
				con.setReadTimeout(8000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				out=con.getOutputStream();
				out.write(getPost().getBytes());
				out.close();
				in = con.getInputStream();
				LogUtils.e("response", "response:");

				/* 取得响应状态 */
				respCode = con.getResponseCode();

				LogUtils.e("response", "response:" + respCode);

				/* 取得返回值，并转为String */
				StringBuffer sb = new StringBuffer();

				byte[] buffer = new byte[4096];
				int len = -1;

				while ((len = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}

				json = new String(sb);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(200==respCode){
				try {
					// A reply without a state field falls back to "-1", so state becomes -1.
					String s = new JSONObject(json).optString("state", "-1");
					state= Integer.parseInt(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return respCode+"l"+state;
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg=new Message();
			msg.what=0;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	/**
	 * 找回密码请求
	 */
	public ReLoseTask reLosePsw(String user,Handler handler){
		LogUtils.e("user:"+user, "pwd_lost");
		// Returns the started task so the caller keeps a handle on it.
		ReLoseTask task=new ReLoseTask(user, handler);
		task.execute();
		return task;
	}
	class ReLoseTask extends AsyncTask<String, Void, String>{
		private String user;
		private Handler handler;
		public ReLoseTask(String user,Handler handler) {
			this.user=user;
			this.handler=handler;
		}
		private String getPost(){
			StringBuilder sb=new StringBuilder();
			sb.append("account=");
			sb.append(encodeParam(user));
			sb.append("@account.example");
			return sb.toString();
		}
		@Override
		protected String doInBackground(String... params) {
			int respCode=0;
			String json=null;
			int state=-1;
			// Password-lost request to the token host, sent once with the account-only body.
			String path=HTTP_PREFIX + CSSApi.getGetTokenHost() + "/pwd_lost";
			HttpURLConnection con=null;
			OutputStream out = null;
			InputStream in = null;
			try {
				con = (HttpURLConnection) new URL(path).openConnection();
				con.setConnectTimeout(8000);
				con.setReadTimeout(8000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				out = con.getOutputStream();
				out.write(getPost().getBytes());
				out.close();
				in = con.getInputStream();
				/* 取得响应状态 */
				respCode = con.getResponseCode();

				LogUtils.e("response", "response:" + respCode);

				/* 取得返回值，并转为String */
				StringBuffer sb = new StringBuffer();

				byte[] buffer = new byte[4096];
				int len = -1;

				while ((len = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Also checks json, so a 200 with no body keeps state -1.
			if(200==respCode && json!=null){
				try {
		    		String st = new JSONObject(json).optString("state");
		    		state=Integer.parseInt(st);
		    		LogUtils.e("st", "1:"+st);
		    	}catch(JSONException e){
		    		e.printStackTrace();
		    	}
			}
			return respCode +"l"+ state;
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg=new Message();
			// what 20 marks a password-lost result.
			msg.what=20;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	/**
	 * 重置密码
	 */
	public ReSetTask reSetPsw(String user,String pic,String val,Handler handler){
		// pic is passed on as the new password and val as the verification code.
		ReSetTask task=new ReSetTask(user, pic, val, handler);
		task.execute();
		return task;
	}
	class ReSetTask extends AsyncTask<String, Void, String>{
		private String user;
		private String psw;
		private String num;
		private Handler handler;
		public ReSetTask(String user,String psw,String num,Handler handler) {
			this.user=user;
			this.psw=psw;
			this.num=num;
			this.handler=handler;
		}
		private String getPostUPN(){
			String post = "account="+encodeParam(user)+"@account.example&pwd="+encodeParam(psw)+"&val="+encodeParam(num);
			return post;
		}

		@Override
		protected String doInBackground(String... params) {
			int respCode=0;
			String json=null;
			int state=-1;
			// Sets the new password on the token host in one attempt.
			String path=HTTP_PREFIX + CSSApi.getGetTokenHost() + "/pwd_new";
			HttpURLConnection con=null;
			OutputStream out = null;
			InputStream in = null;
			try {
				con = (HttpURLConnection) new URL(path).openConnection();
				con.setConnectTimeout(8000);
				con.setReadTimeout(8000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				out = con.getOutputStream();
				out.write(getPostUPN().getBytes());
				out.close();
				in = con.getInputStream();
				/* 取得响应状态 */
				respCode = con.getResponseCode();

				LogUtils.e("response", "response:" + respCode);

				/* 取得返回值，并转为String */
				StringBuffer sb = new StringBuffer();

				byte[] buffer = new byte[4096];
				int len = -1;

				while ((len = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(200==respCode){
				try {
					LogUtils.e("json\t", "j:"+json);
		    		String st = new JSONObject(json).optString("state");
		    		state=Integer.parseInt(st);
		    	}catch(JSONException e){
		    		e.printStackTrace();
		    	}
			}
			return respCode +"l"+ state;
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg=new Message();
			// what 11 marks a password-reset result.
			msg.what=11;
			msg.obj=result;
			handler.sendMessage(msg);
		}
	}
	
}
