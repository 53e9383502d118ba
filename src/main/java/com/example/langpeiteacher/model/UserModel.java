/*
 * Wraps the app's account server calls (login, verification codes, registration, profile fetch and
 * edit, picture upload, password recovery, logout, following and feedback) as POST requests sent
 * through the inherited aq with a BeeCallback. Most methods build a params map and, where the
 * endpoint needs it, attach a PHPSESSID cookie taken from SESSION.getInstance() or from a passed
 * id. Each reply is handled by parsing its "status" object and branching on the code string. On
 * the handled branches the callback fills shared state (the static user_info, the session field,
 * picList) before it calls OnMessageResponse, so code reacting to that hook can read those fields.
 * Registration chains into login, and login opens MainActivity and saves the credentials.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.MySelfActivity;
import com.example.langpeiteacher.protocol.PIC;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.protocol.USER_INFO;
import com.example.langpeiteacher.utils.ParseMD5;
import com.example.langpeiteacher.utils.Status;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel {
	/**
	 * Static, so every UserModel instance sees the same profile. login, loginAgin, getUserInfo and
	 * editUserInfo each replace it, but login parses it from data.user while the profile calls
	 * parse it from data itself.
	 */
	public static USER_INFO user_info;
	/**
	 * Instance field filled from the reply's data by both logins, both getCodeRegister overloads
	 * and findPwdGetIdentifyCode; the requests here read their cookie from SESSION.getInstance(),
	 * not from this field.
	 */
	public SESSION session;
	/**
	 * Reassigned on every successful login or loginAgin, just before the credentials are written.
	 */
	private SharedPreferences.Editor edit;
	private Context context;
	/**
	 * Set in the registration callback before the worker thread starts, and read by that thread
	 * when it creates the chat account.
	 */
	private String pwd;//环信账号密码
	public UserModel(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * 登陆
	 * **/
	public void login(final String phone,final String password){
		String url = ProtocolConst.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// If the request failed and jo is null, jo.optJSONObject throws inside this try,
				// and the catch only prints the trace, so the user sees no toast.
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					// Codes are compared as strings; any code other than "200", "300" or "302"
					// falls through with no toast and no OnMessageResponse.
					if(mStatus.code.equals("200")){
						session = SESSION.fromJson(jo.optJSONObject("data"));
						// The profile sits under data.user in this reply.
						user_info = USER_INFO.fromJson(jo.optJSONObject("data").optJSONObject("user"));
						// MainActivity is started before OnMessageResponse runs and before the
						// credentials are saved.
						context.startActivity(new Intent(context,MainActivity.class));
						OnMessageResponse(url, jo, status);
						// Phone and password go into the private "login" preferences only on the
						// "200" branch; commit writes them before the callback returns.
						SharedPreferences sp = context.getSharedPreferences("login",Context.MODE_PRIVATE);
						edit = sp.edit();
						edit.putString("phone",phone);
						edit.putString("password",password);
						edit.commit();
					}else if(mStatus.code.equals("300")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}else if(mStatus.code.equals("302")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		// Login, loginAgin and both register requests send type 3, while createBack sends type 1.
		params.put("type", 3);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/**
	 * Same request and reply handling as login, except it never starts MainActivity, so it can
	 * renew session and user_info without changing screens.
	 */
	public void loginAgin(final String phone,final String password){
		String url = ProtocolConst.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try{
					STATUS service_status = STATUS.fromJson(jo.optJSONObject("status"));
					if(service_status.code.equals("200")){
						session = SESSION.fromJson(jo.optJSONObject("data"));
						user_info = USER_INFO.fromJson(jo.optJSONObject("data").optJSONObject("user"));
						OnMessageResponse(url, jo, status);
						SharedPreferences sp = context.getSharedPreferences("login",Context.MODE_PRIVATE);
						edit = sp.edit();
						edit.putString("phone",phone);
						edit.putString("password",password);
						edit.commit();
					}else if(service_status.code.equals("300")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, service_status.message, Toast.LENGTH_SHORT).show();
					}else if(service_status.code.equals("302")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, service_status.message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("type", 3);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/**
	 * 获取验证码
	 * **/
	public void getCodeRegister(final String PhoneNumber,String action,final CountDownTimer timer, final int type){
		// The CountDownTimer is started only on "200", so the resend countdown begins only once
		// the server has accepted the request. The request always sends type 3, whatever the type
		// argument is.
		String url = ProtocolConst.REGISTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						timer.start();
						session = SESSION.fromJson(jo.optJSONObject("data"));
						Toast.makeText(context, "已发送", Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}else if(mStatus.code.equals("300")){
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", PhoneNumber);
		params.put("action", action);
		params.put("type", 3);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/***
	 *注册 
	 * **/
	public void getCodeRegister(final String PhoneNumber,String action,final String password,String identifyCode, final int type){
		// Told apart from the code request by its parameter list (password and identifyCode
		// instead of a timer). On "200" it creates the chat account on a worker thread, shows the
		// message, calls OnMessageResponse, then calls login with the same phone and password.
		String url = ProtocolConst.REGISTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						session = SESSION.fromJson(jo.optJSONObject("data"));
						// The chat password comes only from the phone number, not from the account
						// password, so the same phone always gives the same chat password.
						pwd = ParseMD5.parseStrToMd5U32(PhoneNumber);
						//注册环信账号
						new Thread(new Runnable() {
                            public void run() {

                                try {
                                    // 调用sdk注册方法
                                    EMChatManager.getInstance().createAccountOnServer(PhoneNumber, pwd);

                                } catch (final EaseMobException e) {
                                    // a worker thread has no Looper: the toasts are shown on the main thread
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            // Each of the four listed error codes has its own
                                            // message; any other code falls to the generic message
                                            // with e.getMessage() appended. The application
                                            // context is used so the toast does not depend on the
                                            // current activity.
                                            int errorCode=e.getErrorCode();
                                            if(errorCode==-1001){
                                                Toast.makeText(context.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                            }else if(errorCode==-1015){
                                                Toast.makeText(context.getApplicationContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
                                            }else if(errorCode==-1021){
                                                Toast.makeText(context.getApplicationContext(), "注册失败，没有权限", Toast.LENGTH_SHORT).show();
                                            }else if(errorCode==-1025){
                                                Toast.makeText(context.getApplicationContext(), "非法用户名", Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(context.getApplicationContext(), "注册失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						// OnMessageResponse fires here with the register URL, and the login
						// started next fires it again with the login URL when its reply arrives.
						OnMessageResponse(url, jo, status);
						//登陆
						login(PhoneNumber,password);
					}else if(mStatus.code.equals("300")){
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", PhoneNumber);
		params.put("action", action);
		params.put("password", password);
		params.put("identifyCode", identifyCode);
		params.put("type", 3);
		// Unlike the code request, registration sends the PHPSESSID cookie from
		// SESSION.getInstance().
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID",SESSION.getInstance().sid);
		aq.ajax(cb);
	}
	
	/**
	 * 获取用户信息
	 * **/
	public void getUserInfo(){
		// No params are attached; the server identifies the user only through the PHPSESSID
		// cookie.
		String url = ProtocolConst.GET_USER_INFO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status){
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					// The Status helper chooses which hook runs from mStatus. Success replaces
					// user_info from data itself and then calls OnMessageResponse.
					Status status_util = new Status(context){
						public void handStatusSuccess(){
							super.handStatusSuccess();
							try {
								user_info = USER_INFO.fromJson(jo.optJSONObject("data"));
								OnMessageResponse(url, jo, status);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void handStatusFail(){
							super.handStatusFail();
							// On failure, and only when the model was built with a MySelfActivity,
							// that screen is asked to fetch again.
							if (context instanceof MySelfActivity) {
								((MySelfActivity) context).reGetInfo();
							}
						}
					};
					status_util.getStatus(mStatus);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// This local hides the session field; the cookie comes from the singleton.
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).method(Constants.METHOD_POST).cookie("PHPSESSID",session.sid);
		aq.ajax(cb);
	}
	/***
	 * 编辑用户信息
	 * ***/
	public void editUserInfo(String nickName, String sex, String phone, String birthday, String pic,  String bigPic,String backgroundPic){
		String url = ProtocolConst.EDIT_INFO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					// Same Status handling as getUserInfo, but failure only runs the base hook and
					// asks for no retry.
					Status status_util = new Status(context) {
						public void handStatusSuccess(){
							super.handStatusSuccess();
							try {
								user_info = USER_INFO.fromJson(jo.optJSONObject("data"));
								OnMessageResponse(url, jo, status);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void handStatusFail(){
							super.handStatusFail();
						}
					};
					status_util.getStatus(mStatus);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// With a null or empty nickName only backgroundPic is sent, so the background can change
		// alone. Otherwise all seven fields are sent as given, null values included.
		if(nickName != null && !nickName.equals("")){
			params.put("nickName", nickName);
			params.put("sex", sex);
			params.put("birthday", birthday);
			params.put("phone", phone);
			params.put("pic", pic);
			params.put("bigPic", bigPic);
			params.put("backgroundPic", backgroundPic);
		}else{
			params.put("backgroundPic", backgroundPic);
		}	
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID",SESSION.getInstance().sid);
		aq.ajax(cb);
	}
	/**
	 * 上传图片
	 * **/
	public List<PIC> picList = new ArrayList<PIC>();
	public void uploadPic(final String pic){
		String url = ProtocolConst.UPLOAD_AND_GET_THUMB;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						JSONArray array = jo.optJSONArray("data");
						// The list is cleared before it is filled, so it never mixes uploads. If
						// data is absent, array is null and array.length throws after the clear,
						// leaving the list empty and OnMessageResponse uncalled. Example: a data
						// array of two objects gives picList size 2.
						picList.clear();
						if(array.length()>0){
							for(int i= 0;i<array.length();i++){
								PIC pic = PIC.fromJson(array.getJSONObject(i));
								picList.add(pic);
							}
						}
						OnMessageResponse(url, jo, status);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		try {
			// new File throws only on a null path; the catch then leaves params empty and the
			// request still goes out.
			File file = new File(pic);
			params.put("pic",file);
		} catch (Exception e) {
		}
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",SESSION.getInstance().sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/***
	 * 找回密码
	 * **/
	public void findPwd(String PhoneNumber,String action,String newPassWord,String identifyCode,String sessionId){
		// sessionId is sent both as a PHPSESSID form field and as the cookie.
		String url = ProtocolConst.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					String message= null;
					// BaseModel's own callback runs first, before this method reads the status.
					UserModel.this.callback(url, jo, status);
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					// "200" notifies, shows a toast and opens LoginActivity; "300" shows a fixed
					// message; other codes do nothing. Any exception in here shows a long error
					// toast.
					if(mStatus.code.equals("200")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else if(mStatus.code.equals("300")){
						message = "验证码错误";
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "网络或服务器错误，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", PhoneNumber);
		params.put("action", action);
		params.put("newPassword", newPassWord);
		params.put("identifyCode", identifyCode);
		params.put("PHPSESSID",sessionId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",sessionId).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/**
	 * 找回密码获取验证码
	 * **/
	public void findPwdGetIdentifyCode(String PhoneNumber,String action){
		// Shares the endpoint with findPwd; the action value sent with the request is what
		// differs.
		String url = ProtocolConst.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						// The reply's data is stored as session only on "200".
						session = SESSION.fromJson(jo.optJSONObject("data"));
						Toast.makeText(context, "已发送", Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}else{
						// Every code other than "200" gives this same fixed message, whatever
						// status.message says.
						Toast.makeText(context, "该帐号未注册", Toast.LENGTH_SHORT).show();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("phone", PhoneNumber);
		params.put("action", action);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	/**登出**/
	public void logout(String sessionId){
		// The session id is passed in rather than read from the singleton. Both branches toast the
		// server's message, and only "200" calls OnMessageResponse.
		String url = ProtocolConst.LOGOUT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						OnMessageResponse(url, jo, status);
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(Constants.METHOD_POST).cookie("PHPSESSID", sessionId);
		aq.ajax(cb);
	}
	/**
	 * 关注用户
	 * **/
	public void attentionUser(String userId){
		// The reply is handled as in deleteAttention: the server message is shown on every code
		// and OnMessageResponse runs only on "200".
		String url = ProtocolConst.ATTENDTION_USER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}else{
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID", SESSION.getInstance().sid);
		aq.ajax(cb);
	}
	public void deleteAttention(String userId){
		// Same request shape as attentionUser, only the endpoint differs.
		String url = ProtocolConst.DELETE_ATTENDTION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}else{
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID", SESSION.getInstance().sid);
		aq.ajax(cb);
	}
	/**
	 * 提交反馈
	 * **/
	public void createBack(String key,String value){
		// Sends the key and value with type 1 under the current session cookie; reply handling
		// matches the follow calls.
		String url = ProtocolConst.CREATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mStatus.code.equals("200")){
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}else{
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("key", key);
		params.put("value", value);
		params.put("type", 1);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID", SESSION.getInstance().sid);
		aq.ajax(cb);
	}
}
