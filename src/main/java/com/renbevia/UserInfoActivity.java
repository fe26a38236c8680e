/*
 * Runs the payment screen. The pay button opens a card-number dialog, the entered card is
 * submitted through the shared ExActer instance, and the result comes back through
 * MOnActListener.onPay. Button clicks and listener callbacks become numbered messages for
 * MHandler. MHandler shows dialogs and toasts, records each successful top-up in the PAY_RANK
 * preferences, and redraws the record list from them. A clickable download address in the message
 * text opens an embedded web view, which the back key hides again.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.selvarel.ExActer;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.views.dialogs.CardDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 付费VIP界面 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Message codes handled: 1 card dialog, 2 payment result, 5 toast, 54 record list.
	 */
	public MHandler mHandler;
	public ExActer exActer;
	public MOnActListener mOnActListener;

	public Button pay;
	public TextView message;
	public WebView webView;
	public TextView pay_rank;



	@Override
	public void execExDestroy() {
		super.execDestroy();
		if (exActer != null) {
			// Only this screen's listener is removed: the session belongs to the home screen.
			exActer.delActListener(mOnActListener);
			exActer = null;
		}
		// Clearing the listener's host makes any later onPay callback return early instead of
		// posting to this activity.
		if (mOnActListener != null) {
			mOnActListener.release();
			mOnActListener = null;
		}
	}

	@Override
	public void onBackPressed() {
		// While the download page is showing, back only hides it; a second press leaves the
		// screen.
		if(webView.getVisibility() == View.VISIBLE){
			webView.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity_main);
		// The handler is created before the listener is registered, because onPay reads
		// hostCls.mHandler.
		mHandler = new MHandler(this);
		exActer = ExActer.Ins();
		exActer.addActListener(mOnActListener = new MOnActListener(this));
		pay = findViewById(R.id.pay);
		message = findViewById(R.id.message);
		webView = findViewById(R.id.webView);
		pay_rank = findViewById(R.id.pay_rank);


		//Pay 界面的按钮点击事件
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1: show the card input dialog
				Utils.sendMsg(mHandler, 1);
			}
		});
		//Pay 界面的文字及超链接
		String str = "下载地址：www.download.example\n安装就能免费体验赶紧试试吧!\nInstall it and you can try it for free!";
		// All three spans run from the first "www" up to the first line break, which covers just
		// the download address on the first line.
		SpannableString spannableString = new  SpannableString(str);
		//添加下划线
		spannableString.setSpan(new UnderlineSpan(),str.indexOf("www"), str.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//添加字色
		spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), str.indexOf("www"), str.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//添加点击事件
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The page loads in the embedded view inside this screen, and onBackPressed hides
				// it again.
				webView.loadUrl("https://download.example/");
				webView.setVisibility(View.VISIBLE);
			}
		},str.indexOf("www"),str.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//使得Span可点击
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// Without the LinkMovementMethod set just above, the clickable span would not receive
		// clicks.
		message.setText(spannableString);

		// 54: refresh the payment record list
		Utils.sendMsg(mHandler, 54);
	}


	public static class MOnActListener extends OnSimpleActListener {
		public UserInfoActivity hostCls;

		public MOnActListener(UserInfoActivity hostCls) {
			this.hostCls = hostCls;
		}
		@Override
		public void onUpdate(File file, String ver) {
		}


		@Override
		public void onAct(boolean succ, String msg) {
		}

		@Override
		public void onImg(List<String> info) {
		}

		@Override
		public void onInfo(String msg, long sec) {

		}

		@Override
		public void onPay(boolean succ, String msg,String rechargeDays) {
			// After release the host is null, so late results are dropped.
			if (hostCls == null) return;
			// The three keys must match the ones read back in case 2 of MHandler.
			Bundle data = new Bundle();
			data.putBoolean("pay_val", succ);
			data.putString("pay_msg", msg);
			data.putString("rechargeDays", rechargeDays);
			// 2: payment result
			Utils.sendMsg(hostCls.mHandler, data, 2);
		}


		public void release() {
			hostCls = null;
		}
	}

	public static class MHandler extends Handler {
		public UserInfoActivity hostCls;

		public MHandler(UserInfoActivity host) {
			hostCls = host;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					CardDialog dialog = new CardDialog(hostCls, R.style.DialogMenu);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// The dialog is pinned to the top centre and pushed down by the
					// CardDialog_yOffset dimension; it cannot be cancelled by back or an outside
					// touch.
					dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					lp.y = (int)AppMain.res().getDimension(R.dimen.CardDialog_yOffset);// 新位置Y坐标
					dialogWindow.setAttributes(lp);
					dialog.setCancelable(false);
					dialog.setOnResultListener(new CardDialog.OnResultListener() {
						@Override
						public void onResult(String num, String psw, boolean flag) {
							if (flag) {
								AppMain.showToast(AppMain.res().getString(R.string.paying));

							}
							// Payment is sent when both fields are filled; with an empty field it
							// is still sent, unchanged, only when the session is not logged in.
							if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(psw))
								hostCls.exActer.pay(hostCls, num, psw);
							else if (!ExActer.Ins().isLoginOK()) {
								hostCls.exActer.pay(hostCls, num, psw);
							}
						}
					});
					dialog.show();
					break;
				}
				case 2: {
					Bundle data = msg.getData();
					boolean succ = data.getBoolean("pay_val", false);
					final String str;
					if (succ) {
						str = data.getString("pay_msg");
						String rechargeDays = data.getString("rechargeDays");
						// Code 5 carries the success text as the message object, which case 5
						// casts back to String for a toast.
						Utils.sendMsg(this,AppMain.res().getString(R.string.num_and_ps_right), 5);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String pay_time = simpleDateFormat.format(new Date());
						// Each success stores one entry keyed by the current time to the second,
						// so two successes in the same second keep only the later recharge days.
						SPUtils.getInstance("PAY_RANK").put(pay_time,rechargeDays);

						// 缴费后强制更新一次信息
						if (!ExActer.Ins().isLoginOK()){
							hostCls.exActer.startInitTask(hostCls, false);
						}
						// Code 54 redraws the record list so the new entry appears at once.
						Utils.sendMsg(this,54);
					} else {
						str = data.getString("pay_msg");

						new AlertDialog.Builder(hostCls)
								.setMessage(String.format("%s\n%s",
										AppMain.res().getString(R.string.card_pay_err), str))
								.setCancelable(false)
								.setNegativeButton(AppMain.res().getString(R.string.again_input),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {
												dialog.dismiss();
												// Retry reopens the card dialog through code 1.
												Utils.sendMsg(MHandler.this, 1);
											}
										})
								.setPositiveButton(AppMain.res().getString(R.string.exit),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {
												dialog.dismiss();
												if (!ExActer.Ins().isLoginOK()){
													hostCls.exActer.startInitTask(hostCls, false);
												}
											}
										})
								.create().show();
					}
					break;
				}

				case 5:
					AppMain.showToast((String) msg.obj);
					break;

				case 54:{
					Map<String, ?> map = SPUtils.getInstance("PAY_RANK").getAll();

					StringBuffer stringBuffer = new StringBuffer();
					// Each preference entry becomes one line of time, spaces, recharge days and
					// the day suffix; lines follow the map's own iteration order.
					for (String key : map.keySet()){
						System.out.println("key:" + key + " Value:" + map.get(key));
						stringBuffer.append(key + "     " + map.get(key) +"天"+"\n");
					}
					hostCls.pay_rank.setText(stringBuffer);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
