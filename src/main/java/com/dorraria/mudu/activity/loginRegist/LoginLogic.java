/*
 * Static helpers that drive the account flows: password or third-party login, automatic re-login,
 * registration, password reset, verification code requests and checks, phone binding and logout.
 * Each request builds a parameter map, posts it through HttpCore with an action name, and routes
 * the reply to a CallListener: a result field equal to "1" goes to successDo, any other result
 * goes to errorDo, and a transport failure goes to errorNetWork. Successful login, auto-login and
 * register share the same state changes. They set the application-wide user bean, set the push
 * alias to the user id, post an empty push registration id and write shared preferences. The
 * "loginparam" preference written by login or register is what Autologin later replays, and
 * logoutClearData removes it.
 */
package com.dorraria.mudu.activity.loginRegist;

import static com.dorraria.mudu.Conf.Url.GetUrLOfProdouct;
import static com.dorraria.mudu.Conf.Url.GetUrLPath;
import static com.dorraria.mudu.Conf.Url.HTTPURL_SERVER;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.RegisterResult;
import com.dorraria.mudu.pushnotif.JPushConf;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class LoginLogic {
	private static final int EM_LOGIN_TYPE = 1101;
	private static final int EM_REGISTER_TYPE = 1102;
	private static final int EM_FINDPASSWORD_TYPE = 1103;
	/**
	 * Login type codes sent as the "type" parameter. The system value is empty, so
	 * TextUtils.isEmpty is true for it and login leaves the key out of the request.
	 */
	public static String LOGIN_TYPE_SYSTEM = "";
	public static String LOGIN_TYPE_QQ = "1";
	public static String LOGIN_TYPE_WEIBO = "2";
	public static String LOGIN_TYPE_WX = "3";
	public static int MAX_EM_LOGIN = 10;
	public static int INDEX_EM_LOGIN = 0;

	/**
	 * Posts a "login" request for either a password login (empty type) or a third-party login
	 * (non-empty type carrying the openid, nickname and photo). The listener may be null, and
	 * every callback checks it before use.
	 */
	public static void login(final Activity context, String type, String username, String password, String threeUserId,
			String threeNickName, String Photo, final CallListener loginSuccessListener) {
		Map<String, Object> paramMapLogin = new HashMap<>();
		// With an empty type the map has no "type" key at all, which is how the server sees a
		// system login.
		if (!TextUtils.isEmpty(type)) {
			paramMapLogin.put("type", type);
		}
		paramMapLogin.put("username", username);
		paramMapLogin.put("password", password);
		paramMapLogin.put("openid", threeUserId);
		paramMapLogin.put("nickname", threeNickName);
		paramMapLogin.put("photo", Photo);
		// The parameters are serialized before posting so that the same map can be saved as
		// "loginparam" and replayed later by Autologin.
		String strparam = JSON.toJSONString(paramMapLogin);
		HttpCore.post(paramMapLogin, GetUrLPath(HTTPURL_SERVER), "login", new CommonCallback<RegisterResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (loginSuccessListener != null) {
					loginSuccessListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(RegisterResult result) {
				// Calling equalsIgnoreCase on the literal also handles a null result field; only
				// "1" counts as success.
				if ("1".equalsIgnoreCase(result.result)) {
					MApplication.mApplication.mUserBean = result.data;
					// The alias and the registration id post both run after the user bean is set
					// on the line above, because the alias reads the user id from it.
					JPushConf.getInstance().setAlias(MApplication.mApplication.mUserBean.userId);
					setJPUSHRegisId("");
					// The user name and id are remembered only for system logins. Third-party
					// logins skip them but still save loginparam below.
					if (TextUtils.isEmpty(type)) {
						JSPUtils.put(context, "userName", username);
						JSPUtils.put(context, "userId", result.data.userId);
					}
					JSPUtils.put(context, "loginparam", strparam);
					if (loginSuccessListener != null) {
						loginSuccessListener.successDo(result);
					}
				} else {
					if (loginSuccessListener != null) {
						loginSuccessListener.errorDo(result);
					}
				}

			}
		});

	}

	/**
	 * Posts the given push registration id to the "jpush_id_act" action on the product URL. Every
	 * caller here passes an empty string. All reply callbacks are empty, so the outcome never
	 * reaches the caller.
	 */
	private static void setJPUSHRegisId(String registId) {
		JLogUtils.d("XXXXXXX", "setJPUSHRegisId:" + registId);
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("registrationID", registId);
		HttpCore.post(paras, GetUrLOfProdouct(), "jpush_id_act", new CommonCallback<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				if ("1".equalsIgnoreCase(result.result)) {

				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});

	}

	/**
	 * Replays a saved "loginparam" JSON string as a login request without any Activity, so
	 * preferences are written through the application object. The shared progress dialog is
	 * dismissed on both success and error, so a caller may show it before calling.
	 */
	public static void Autologin(String loginparam, final CallListener loginSuccessListener) {
		// The stored map is parsed back and posted unchanged as the request parameters.
		JSONObject object = JSON.parseObject(loginparam);
		HttpCore.post(object, Conf.Url.GetUrLPath(HTTPURL_SERVER), "login", new CommonCallback<RegisterResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogProgress.dismiss();
				if (loginSuccessListener != null) {
					loginSuccessListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(RegisterResult result) {
				DialogProgress.dismiss();
				if ("1".equalsIgnoreCase(result.result)) {
					MApplication.mApplication.mUserBean = result.data;
					// Unlike login, the user id is stored on every successful auto-login whatever
					// the type, while the user name is not touched.
					JSPUtils.put(MApplication.mApplication, "userId", result.data.userId);
					JPushConf.getInstance().setAlias(MApplication.mApplication.mUserBean.userId);

					setJPUSHRegisId("");
					if (loginSuccessListener != null) {
						loginSuccessListener.successDo(result);
					}
				} else {
					if (loginSuccessListener != null) {
						loginSuccessListener.errorDo(result);
					}
				}

			}
		});

	}

	/**
	 * Callbacks shared by every request in this class. successDo and errorDo receive the parsed
	 * reply, and errorNetWork runs when the request itself fails. A cancelled request calls none
	 * of them.
	 */
	public interface CallListener {
		void successDo(BaseResult result);

		void errorDo(BaseResult result);

		void errorNetWork();
	}

	/**
	 * Shows the progress dialog, posts the phone, nickname and password to "register", and
	 * dismisses the dialog on success or error.
	 */
	public static void register(final Activity context, final String username, final String password,
			final String nickname, final CallListener loginSuccessListener) {
		DialogProgress.show(context);
		Map<String, Object> map = new HashMap<>();
		map.put("phone", username);
		map.put("nickname", nickname);
		map.put("password", password);
		HttpCore.post(map, GetUrLPath(HTTPURL_SERVER), "register", new CommonCallback<RegisterResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogProgress.dismiss();

				if (loginSuccessListener != null) {
					loginSuccessListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(final RegisterResult result) {
				DialogProgress.dismiss();
				if ("1".equalsIgnoreCase(result.result)) {
					MApplication.mApplication.mUserBean = result.data;
					JPushConf.getInstance().setAlias(MApplication.mApplication.mUserBean.userId);
					setJPUSHRegisId("");
					JSPUtils.put(context, "userName", username);
					// A system-login parameter set is built from the new credentials and saved as
					// "loginparam", so a later Autologin can sign in without the user typing the
					// password again.
					Map<String, Object> autologmap = new HashMap<>();
					autologmap.put("loginType", LOGIN_TYPE_SYSTEM);
					autologmap.put("username", username);
					autologmap.put("password", password);
					autologmap.put("thirdPartId", "");
					autologmap.put("thirdNickname", "");
					autologmap.put("photo", "");
					JSONObject object = new JSONObject(autologmap);
					JSPUtils.put(context, "loginparam", object.toJSONString());
					if (loginSuccessListener != null) {
						loginSuccessListener.successDo(result);
					}
				} else {
					if (loginSuccessListener != null) {
						loginSuccessListener.errorDo(result);
					}
				}
			}
		});
	}

	/**
	 * Resets a password with a verification code. Only the code and the new password are posted;
	 * the username is used only to remember it in preferences on success.
	 */
	public static void findPassWord(final Activity context, String code, final String username, String password,
			final CallListener callListener) {
		DialogProgress.show(context);
		Map<String, Object> map = new HashMap<>();
		map.put("verify", code);
		map.put("password", password);
		HttpCore.post(map, GetUrLPath(HTTPURL_SERVER), "password_reset", new CommonCallback<BaseResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogProgress.dismiss();
				if (callListener != null) {
					callListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(BaseResult result) {
				DialogProgress.dismiss();

				// This check uses equals rather than equalsIgnoreCase. For the literal "1" both
				// give the same outcome.
				if ("1".equals(result.result)) {
					JSPUtils.put(context, "userName", username);
					if (callListener != null) {
						callListener.successDo(result);
					}
				} else {
					if (callListener != null) {
						callListener.errorDo(result);
					}
				}
			}
		});

	}

	/**
	 * Requests a verification code for loginName under the action named by rec, and turns the
	 * given button into a 60-second countdown on success. A rec of "verifycode" is posted to the
	 * product URL and any other action to the server path.
	 */
	public static void getVerifyCode(final Activity activity, final String rec, final String loginName,
			final Button textview, final CallListener callListener) {
		// The button is disabled before posting so that a second tap cannot start another request.
		// It is re-enabled on cancel, on error or on a reply other than "1".
		textview.setEnabled(false);
		DialogProgress.show(activity);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("telphone", loginName);
		HttpCore.post(paramMap, rec.equals("verifycode") ? GetUrLOfProdouct() : GetUrLPath(HTTPURL_SERVER), rec,
				new CommonCallback<BaseResult>() {

					@Override
					public void onCancelled(CancelledException cex) {
						DialogProgress.dismiss();
						textview.setEnabled(true);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogProgress.dismiss();
						textview.setEnabled(true);
						if (callListener != null) {
							callListener.errorNetWork();
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(BaseResult result) {
						DialogProgress.dismiss();
						if ("1".equalsIgnoreCase(result.result)) {
							if (callListener != null) {
								callListener.successDo(result);
							}
							textview.setEnabled(false);
							// countdown on the button, one tick per second
							new Thread(new Runnable() {
								// Starting at 60, the label shows 60 S, 59 S and so on down to 1
								// S, one step per second. At 0 the loop exits and the button is
								// restored.
								private int time = 60; // each countdown counts on its own

								@Override
								public void run() {
									while (time != 0) {
										// Button text may only change on the UI thread, so each
										// tick is posted through the activity.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												textview.setText(time + " S");
											}
										});
										// time is decremented only after a full sleep. If the
										// thread is interrupted, the decrement is skipped and that
										// tick repeats.
										try {
											Thread.sleep(1000);
											time--;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									// When the countdown ends, the button is enabled again and its
									// label is set back to the identify string resource.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											textview.setEnabled(true);
											textview.setText(R.string.identify);
										}
									});
								}
							}).start();
						} else {
							textview.setEnabled(true);
							if (callListener != null) {
								callListener.errorDo(result);
							}
						}
					}
				});
	}

	/**
	 * Checks a verification code by posting only the code to the "register" action on the server
	 * path.
	 */
	public static void isVerifyCode(final Context context, final String checkCode, final CallListener callListener) {
		DialogProgress.show(context);
		Map<String, Object> map = new HashMap<>();
		map.put("verify", checkCode);
		HttpCore.post(map, GetUrLPath(HTTPURL_SERVER), "register", new CommonCallback<BaseResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogProgress.dismiss();
				if (callListener != null) {
					callListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(BaseResult result) {
				DialogProgress.dismiss();
				if ("1".equalsIgnoreCase(result.result)) {
					if (callListener != null) {
						callListener.successDo(result);
					}
				} else {
					if (callListener != null) {
						callListener.errorDo(result);
					}
				}
			}
		});
	}

	/**
	 * Binds a phone number using a verification code, posted to "phone_bind" on the product URL.
	 * The password is added to the request only when it is non-empty.
	 */
	public static void bindPhoneNum(final Context context, final String checkCode, final String telphone, final String password,
			final CallListener callListener) {
		DialogProgress.show(context);
		Map<String, Object> map = new HashMap<>();
		map.put("verify", checkCode);
		map.put("telphone", telphone);
		if (!TextUtils.isEmpty(password)) {
			map.put("password", password);
		}
		HttpCore.post(map, GetUrLOfProdouct(), "phone_bind", new CommonCallback<BaseResult>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogProgress.dismiss();
				if (callListener != null) {
					callListener.errorNetWork();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(BaseResult result) {
				DialogProgress.dismiss();
				if ("1".equalsIgnoreCase(result.result)) {
					if (callListener != null) {
						callListener.successDo(result);
					}
				} else {
					if (callListener != null) {
						callListener.errorDo(result);
					}
				}
			}
		});
	}
	/**
	 * Clears the signed-in state. It posts an empty push registration id, removes the saved
	 * auto-login parameters and user id, drops the user bean and clears the push alias, then
	 * removes stored authorization from the QQ, Wechat and SinaWeibo ShareSDK platforms. The saved
	 * user name is not removed.
	 */
	public static void logoutClearData(Context context){
		LoginLogic.setJPUSHRegisId("");
		JSPUtils.remove(MApplication.mApplication, "loginparam");
		JSPUtils.remove(MApplication.mApplication, "userId");
		MApplication.mApplication.mUserBean = null;
		JPushConf.getInstance().setAlias("");
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		// removeAccount is called only when the platform reports a valid authorization.
		if (qq.isValid()) {
			qq.removeAccount();
		}
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		if (wechat.isValid()) {
			wechat.removeAccount();
		}
		Platform sinaWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (sinaWeibo.isValid()) {
			sinaWeibo.removeAccount();
		}
	}
}
