/*
 * Plays a live channel stream full-screen and lets the user switch channels with D-pad keys, typed
 * channel numbers, swipes or a popup kind/channel list. Player callbacks, login and speed
 * callbacks from the ExActer singleton, and UI events mostly post message codes to MHandler, which
 * does the actual work on the main thread: playing (ReqData), showing and hiding popups, and
 * number jumps. Channel state lives in CRLiveHelper, where "cur" indexes track the playing channel
 * and "sel" indexes track the list highlight; many paths copy cur into sel before the list opens.
 * Delayed HideChalList and HideBottomInfo messages act as auto-hide timers that user actions post
 * again. Playback starts only once login and the list are ready, via ListOk, onResume or
 * updateHeaders.
 */
package com.renbevia.crlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.datas.live.Chal;
import com.datas.live.ChalAdapter;
import com.datas.live.Kind;
import com.datas.live.KindAdapter;
import com.datas.live.ViewHolder;
import com.selvarel.ExActer;
import com.selvarel.helpers.CRLiveHelper;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.BaseActivity;
import com.renbevia.R;
import com.renbevia.databinding.BottomLayoutBinding;
import com.renbevia.databinding.CenterLoadLayoutBinding;
import com.renbevia.databinding.ListLayoutBinding;
import com.renbevia.databinding.LoginLayoutBinding;
import com.renbevia.databinding.MyAnimBinding;
import com.utils.AppMain;
import com.utils.GestureEvent;
import com.views.dialogs.CRPSDialog;

import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CRLiveAct
extends BaseActivity
implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	public static final String TAG = "LiveAct/Main";

	/**
	 * Digits typed on the remote build up here; TurnToDestChal parses the text and then clears it.
	 */
	public StringBuilder keyBuilder = new StringBuilder();

	public AudioManager audioManager;

	public ExActer acter;

	public UsrInfo usrInfo;


	/**
	 * Set true by onPrepared, onInfo and ChangeChalItemColor, and false at every ReqData;
	 * HideChalList reads it to decide whether to show the loading overlay again.
	 */
	public boolean isPlaying;
	
	/**
	 * Set in onStart from the base class's execStoped flag, then cleared by updateHeaders, which
	 * replays the channel once after a stop.
	 */
	public boolean needRePlay;

	public boolean loadList;

	/**
	 * Only the write lock is taken, by FavTask, so concurrent favourite toggles run one at a time.
	 */
	public ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	public MyAnimBinding binding;

	public LoginLayoutBinding loginLayoutBinding;

	public ListLayoutBinding listLayoutBinding;

	public BottomLayoutBinding bottomLayoutBinding;

	public CenterLoadLayoutBinding centerLoadLayoutBinding;

	public AlertDialog dialog;
	
	/**
	 * The hide flags record whether each popup is hidden (true) or showing, and show/hide code
	 * checks them instead of asking the window.
	 */
	public boolean listhide=true;
	public PopupWindow listWindow;

	public boolean centerhide=true;
	public AnimationDrawable centerAnim;
	public PopupWindow centerWindow;

	public boolean bottomhide = true;
	public PopupWindow bottomWindow;
	/**
	 * True until the first digit of an entry arrives; that digit schedules TurnToDestChal after 3
	 * s, and later digits only append.
	 */
	public boolean firstPressNumKey=true;

	public PopupWindow scrollTextWindow;
	/**
	 * The adapter last built for the channel column by a kind selection or by showChalList; a
	 * channel click updates its highlighted name.
	 */
	public ChalAdapter chalAdapter;
	
	public GestureDetectorCompat mDetector;
	/**
	 * Fling thresholds: a vertical travel of more than 50 pixels and a vertical speed above 10 are
	 * needed before a swipe changes the channel.
	 */
	public int verticalMinistance=50;
	public int minVelocity=10;

	public MHandler mHandler;

	public MOnPreparedListener mOnPreparedListener;
	public MOnErrorListener mOnErrorListener;
	public MOnInfoListener mOnInfoListener;
	public MOnCompletionListener mOnCompletionListener;

	/**
	 * Kept in fields so the stop hook can unregister them from acter and the destroy hook can
	 * release their activity reference.
	 */
	public MOnActListener mOnActListener;
	
	public MOnSpeedListener mOnSpeedListener;

	public CRLiveHelper liveHelper;

	/**
	 * Binding of the inflated login stub, set by the inflate listener in createWindow; ListOk
	 * hides its root.
	 */
	public ViewDataBinding loginBind;

	public CRPSDialog psDialog;
	/**
	 * Last result passed to handlePs.
	 */
	public boolean psOk;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 保持屏幕不灭屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created first because the listeners and the list popup's dismiss listener created below
		// all post to it.
		mHandler = new MHandler(this);
		acter = ExActer.Ins();
		usrInfo = UsrInfo.Ins();
		mOnActListener = new MOnActListener(this);
		mOnSpeedListener = new MOnSpeedListener(this);

		// Built through a public factory method, so a subclass can supply another helper.
		liveHelper = newLiveHelper();

		// Must run before the listener setup below, because it assigns binding and the list,
		// centre and bottom bindings that the setup uses.
		createWindow();

		binding.videoview.setOnPreparedListener(mOnPreparedListener = new MOnPreparedListener(this));
		binding.videoview.setOnErrorListener(mOnErrorListener = new MOnErrorListener(this));
		binding.videoview.setOnInfoListener(mOnInfoListener = new MOnInfoListener(this));
		binding.videoview.setOnCompletionListener(mOnCompletionListener = new MOnCompletionListener(this));

		mDetector = new GestureDetectorCompat(this,this);
		//Set the gesture detector as the double tap listener.  
		mDetector.setOnDoubleTapListener(this);  
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		centerLoadLayoutBinding.loadingImg.setImageResource(R.drawable.load_img_rotate_flower);
		// The cast needs the image resource to be a frame animation; showCenter and hideCenter
		// start and stop it.
		centerAnim = (AnimationDrawable)centerLoadLayoutBinding.loadingImg.getDrawable();

		// Highlight changes on the kind column; events while the column lacks focus are ignored,
		// so only user movement on the kind column changes the selected kind.
		listLayoutBinding.kindList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if(!listLayoutBinding.kindList.isFocused())
					return;
				
				if(liveHelper==null)
				{
					return;
				}
				// Moving to another kind rebuilds the channel column for it and resets the channel
				// highlight to 0, while the playing kind and channel stay as they are.
				if(pos!=liveHelper.getSelKindIndex())
				{
					liveHelper.setSelKindIndex(pos);
					liveHelper.setSelChalIndex(0);

					Kind kindET=liveHelper.getKindForIndex(pos);
					if(kindET==null)
					{
						return;
					}
					String kindKey=kindET.getName();

					List<Chal> chals=liveHelper.getKindChals(kindKey);

					liveHelper.setSelKindChalNum(chals.size());

					chalAdapter=new ChalAdapter(chals);
					// For the decoder pseudo-kind the marked row is the saved decoder instead of a
					// channel: dec_index 0 marks the hw_dec entry and any other value marks
					// sf_dec.
					if(!TextUtils.isEmpty(kindKey))
					{
						String name="";
						if(kindKey.equals(AppMain.res().getString(R.string.decoder)))
						{
							int type=AppAdapter.getInstance().getInt("dec_index");
							if(type==0)
								name=AppMain.res().getString(R.string.hw_dec);
							else
								name=AppMain.res().getString(R.string.sf_dec);
						}
						else
						{
							name=liveHelper.getCurPlayChalName();
						}
						chalAdapter.setCurName(name);
					}
					listLayoutBinding.chalList.setAdapter(chalAdapter);
				}
				// Each selection event, whether it changed the kind or not, posts another
				// HideChalList 10 s ahead to push the list's auto-hide back.
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		listLayoutBinding.kindList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
			{
				// Clicking the pay_kind entry closes the list at once; any other kind shows its
				// channels in a fresh adapter.
				ViewHolder holder=(ViewHolder)view.getTag();
				String str=holder.firstTextV.getText().toString().trim();
				if(!TextUtils.isEmpty(str)
				&&str.equals(AppMain.res().getString(R.string.pay_kind)))
				{
					Utils.sendMsg(mHandler, MHandler.HideChalList, 0);
				}
				else
				{
					if(pos!=liveHelper.getSelKindIndex())
					{
						liveHelper.setSelKindIndex(pos);
					}

					String selKindKey=liveHelper.getSelKindName();
					List<Chal> chals=liveHelper.getKindChals(selKindKey);
					liveHelper.setSelKindChalNum(chals.size());
					ChalAdapter adapter=new ChalAdapter(chals);
					listLayoutBinding.chalList.setAdapter(adapter);
					Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
				}
			}
		});
		
		// Scrolling either column postpones the auto-hide, but only once the channel list data is
		// ready.
		listLayoutBinding.kindList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int arg1,int arg2, int arg3)
			{
				if(!liveHelper.isListOk())
					return;
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				if(!liveHelper.isListOk())
					return;
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
			}

		});

		listLayoutBinding.kindList.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Key-up events are ignored, so each press is handled once, on key down.
				if(event.getAction()==KeyEvent.ACTION_UP)
				{
					return false;
				}
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
				switch(keyCode)
				{
					// Right moves focus to the channel column if it has rows, swapping the
					// selectors so the focused column shows the focus drawable; returning false
					// lets the list handle the key as well.
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					{
						int count=listLayoutBinding.chalList.getChildCount();
						if(count<=0)
							return false;
						listLayoutBinding.kindList.setSelector(R.drawable.bg_live_epg_selected);
						listLayoutBinding.chalList.setSelector(R.drawable.ic_live_focus);
						listLayoutBinding.chalList.requestFocus();
						// Posted so the selection is applied after the focus change: the playing
						// channel is chosen if the highlighted kind is the one playing, otherwise
						// the last highlighted channel.
						listLayoutBinding.chalList.post(new Runnable()
						{

							@Override
							public void run()
							{
								if(liveHelper.selAndPlayIsSameKind())
								{
									listLayoutBinding.chalList.setSelection(liveHelper.getCurChalIndex());
								}
								else
 									listLayoutBinding.chalList.setSelection(liveHelper.getSelChalIndex());
							}

						});
						
					}
					break;
					default:
					break;
				}
				return false;
			}

		});
		listLayoutBinding.chalList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				ViewHolder holder=(ViewHolder)v.getTag();
				String str=holder.firstTextV.getText().toString().trim();
				
				if(chalAdapter!=null)
					chalAdapter.setCurName(str);

				// Decoder entries are recognised by their label text rather than by kind.
				if(str.contains(AppMain.res().getString(R.string.hw_dec))
				   ||str.contains(AppMain.res().getString(R.string.sf_dec)))
				{
					CRLiveAct.showToast(String.format(AppMain.res().getString(R.string.change_dec), str));
					int savedPos=AppAdapter.getInstance().getInt("dec_index");

					if(savedPos!=position)
					{
						// The row that showed the old decoder is looked up as child savedPos, and
						// the mark icon (first view in its first child) is hidden. The clicked row
						// is then marked, the choice saved, applied by changeDec, and the channel
						// restarted through ReqData.
						View preSelView=listLayoutBinding.chalList.getChildAt(savedPos);
						if(preSelView!=null)
						{
							//获取type图片
							RelativeLayout relativeLayout=(RelativeLayout)preSelView;
							ViewGroup chalNameLayout=(ViewGroup)relativeLayout.getChildAt(0);
							View imgV=chalNameLayout.getChildAt(0);
							imgV.setVisibility(View.INVISIBLE);
						}
						//获取type图片
						ViewHolder holderV=(ViewHolder)v.getTag();
						holderV.firstImgV.setVisibility(View.VISIBLE);
						AppAdapter.getInstance().saveInt("dec_index", position);

						changeDec();
						Utils.sendMsg(mHandler, MHandler.ReqData);
					}
					MLog.d(TAG, "decIndex = "+savedPos);
				}
				else
				{

					List<Chal> chals=liveHelper.getKindChals(liveHelper.getSelKindName());
					// The channel count is set to the highlighted kind's size before the index
					// changes, so up/down wrap-around uses the new kind's count.
					liveHelper.setCurKindChalNum(chals.size());
					int firstVisPos=listLayoutBinding.chalList.getFirstVisiblePosition();
					
					// Converts the playing channel's adapter position into a visible child index.
					// With the channel at 12 and the first visible row at 8, the child index is 4.
					// If the channel is absent from this kind, indexOf gives -1 and the result is
					// negative, so no icon is cleared.
					int relativePos = chals.indexOf(liveHelper.getCurPlayChal()) - firstVisPos;

					liveHelper.setCurChalIndex(position);
					Chal chal=chals.get(position);
					// Clicking the channel that is already playing does not restart it.
					if(!chal.getName().equals(liveHelper.getCurPlayChalName()))
					{
						if(relativePos >= 0)
						{
							RelativeLayout preSelView=(RelativeLayout)listLayoutBinding.chalList.getChildAt(relativePos);
							if(preSelView!=null)
							{
								//获取type图片
								ViewGroup chalNameLayout=(ViewGroup)preSelView.getChildAt(0);
								View imgV=chalNameLayout.getChildAt(0);
								imgV.setVisibility(View.INVISIBLE);
							}
						}
						//获取type图片
						holder.firstImgV.setVisibility(View.VISIBLE);
						Utils.sendMsg(mHandler, MHandler.ReqData, 0);
					}
					//用户在其他类选台过后，就以当前播放类为准kind
					if(!liveHelper.selAndPlayIsSameKind())
					{
						// ReqData was only posted above; it runs after this click handler returns,
						// by which point the kind index below has been updated, so getCurChal
						// resolves the channel in the newly chosen kind.
						int selKindIndex=liveHelper.getSelKindIndex();
						liveHelper.setKindIndex(selKindIndex);
						//选择完台后，保存为当前kind
						AppAdapter.getInstance().saveStr("CUR-KIND",liveHelper.getCurKindName());
					}
				}
				// Any click closes the list without delay.
				Utils.sendMsg(mHandler, MHandler.HideChalList);
			}

		});
		listLayoutBinding.chalList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int pos, long id)
			{
				// As with the kind column, only highlight moves made while the channel column has
				// focus change the selected channel index.
				if(!listLayoutBinding.chalList.isFocused())
				{
					return;
				}
				liveHelper.setSelChalIndex(pos);
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		listLayoutBinding.chalList.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(event.getAction()==KeyEvent.ACTION_UP)
				{
					return false;
				}
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
				switch(keyCode)
				{
					// Left returns focus to the kind column and, after the focus change, reselects
					// the highlighted kind.
					case KeyEvent.KEYCODE_DPAD_LEFT:
					{
						listLayoutBinding.chalList.setSelector(R.drawable.bg_live_epg_selected);
						listLayoutBinding.kindList.setSelector(R.drawable.ic_live_focus);
						listLayoutBinding.kindList.requestFocus();
						listLayoutBinding.kindList.post(new Runnable()
						{
							@Override
							public void run()
							{
								listLayoutBinding.kindList.setSelection(liveHelper.getSelKindIndex());
							}
						});
					}
					break;
					default:
					break;
				}
				return false;
			}
		});

		listLayoutBinding.chalList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id)
			{
				// A long press toggles the favourite on a new thread; returning true consumes the
				// gesture, so no click follows.
				FavTask task=new FavTask(pos);
				task.start();
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
				return true;
			}

		});
		listLayoutBinding.chalList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int arg1,int arg2, int arg3)
			{
				if(!liveHelper.isListOk())
					return;
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				if(!liveHelper.isListOk())
					return;
				Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
			}

		});
		initListener();
		
		showPsDialog();
	}

    /**
     * Sets the data-bound content view, inflates the login stub, and creates the list, loading and
     * bottom-info popups from separately inflated layouts; none of the popups is shown here.
     */
    private void createWindow()
    {
		LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
		binding = DataBindingUtil.setContentView(this, R.layout.my_anim);
		// The listener is attached before inflate so that loginBind is assigned during the inflate
		// call.
		binding.loginUiV.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				loginBind = DataBindingUtil.bind(inflated);
			}
		});
		binding.loginUiV.getViewStub().inflate();
		listLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.list_layout, null, false);
		centerLoadLayoutBinding=DataBindingUtil.inflate(inflater, R.layout.center_load_layout, null, false);
		bottomLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.bottom_layout, null, false);
		loginLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.login_layout,
																   null, false);


		listWindow = new PopupWindow(listLayoutBinding.getRoot(),
									 ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// The list popup takes focus so the D-pad drives its two columns.
		listWindow.setFocusable(true);
		listWindow.setTouchable(true);
		listWindow.setOutsideTouchable(false);
		listWindow.setBackgroundDrawable(new BitmapDrawable());
		// Closing the popup by any route posts HideChalList, so flags and selection indexes are
		// reset through the handler.
		listWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				MLog.d(TAG, "onDismiss");
				Utils.sendMsg(mHandler, MHandler.HideChalList, 0);
			}
		});

		// The loading and bottom popups are not focusable, so key events stay with the activity.
		centerWindow = new PopupWindow(centerLoadLayoutBinding.getRoot(),
									   ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		centerWindow.setTouchable(true);
		centerWindow.setOutsideTouchable(false);

		bottomWindow = new PopupWindow(bottomLayoutBinding.getRoot(),
									   ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomWindow.setTouchable(true);
		bottomWindow.setOutsideTouchable(false);
    }

	private void initListener()
	{
		// Registers the login and speed listeners. This runs from onCreate and again from every
		// onStart, and the stop hook removes them.
		if (null != acter)
		{
			acter.addActListener(mOnActListener);
			acter.addSpeedListener(mOnSpeedListener);
		}
	}

	/**
	 * Stores the result, and on true replays the login outcome through mOnActListener with empty
	 * info, so the list scan or the failure exit runs as if login had just finished.
	 */
	public void handlePs(boolean isTrue)
	{
		psOk = isTrue;
		if(!psOk)
			return;
		mOnActListener.onAct(acter.isLoginOK(), "");
	}

	/**
	 * Static nested class holding an explicit activity reference that release clears; speed text
	 * goes to the handler in a bundle under "speed".
	 */
	public static class MOnSpeedListener
			implements OnSpeedListener
	{
		public CRLiveAct mainActivity;
		public MOnSpeedListener(CRLiveAct act)
		{
			mainActivity = act;
		}

		@Override
		public void onSpeed(String speed)
		{
			if (null == mainActivity)
				return;

			Bundle b = new Bundle();
			b.putString("speed", speed);

			Utils.sendMsg(mainActivity.mHandler, b, MHandler.ShowSpeed);
		}
		public void  release(){
			mainActivity = null;
		}
	}

	public static class MOnActListener
			extends OnSimpleActListener
	{
		public CRLiveAct hostCls;

		public MOnActListener(CRLiveAct hostCls) {
			this.hostCls = hostCls;
		}

		/**
		 * A failed login posts ActResult_Login_Fail carrying info, which makes the activity exit.
		 * A successful one refreshes the player headers and then starts a channel list scan.
		 */
		@Override
		public void onAct(boolean isOk, String info)
		{
			if (null == hostCls)
				return;
			if(!isOk)
			{
				Bundle b= new Bundle();
				b.putString("INFO_KEY",info);
				Utils.sendMsg(hostCls.mHandler,
							b,
							MHandler.ActResult_Login_Fail);
				return;
			}

			hostCls.updateHeaders();

			hostCls.liveHelper.scanChalList(true);
		}

		@Override
		public void onToken()
		{
			MLog.d(TAG, "onToken");
			if (null == hostCls)
				return;
			hostCls.updateHeaders();
		}

		/**
		 * After data loading ends, a ready list posts ListOk; otherwise ListFail is posted with a
		 * tip built from the device MAC and two "-" placeholders.
		 */
		@Override
		public void onGetDataOver()
		{
			MLog.d(TAG, "onGetDataOver");
			if (null == hostCls
					||null==hostCls.liveHelper)
				return;

			if(hostCls.liveHelper.isListOk())
				Utils.sendMsg(hostCls.mHandler, MHandler.ListOk);
			else
			{
				String tip= AppMain.res().getString(R.string.list_err_tips,
													UsrInfo.Ins().getUsrMAC(),
													"-",
													"-");

				Utils.sendMsg(hostCls.mHandler, tip, MHandler.ListFail);
			}
		}

		public void release(){
			this.hostCls = null;
		}
	}

	/** The channel list of this screen: the CR list (cr.json). */
	public CRLiveHelper newLiveHelper()
	{
		return new CRLiveHelper();
	}

	/** The headers the player sends: user id and token, and the X-Api-key of the CR list. */
	public Map<String,String> innerHeaders()
	{
		return acter.reqInnerHeaders(this, true);
	}

	/**
	 * Pushes fresh request headers into the video view. If needRePlay is set, the flag is cleared
	 * and the current channel is replayed only when the list is ready; the flag is cleared even
	 * when the list is not ready.
	 */
	private void updateHeaders()
	{
		if (null == acter
				||null==binding
				||null==binding.videoview)
		{
			return;
		}

		Map<String,String> headers = innerHeaders();
		if (null == headers)
			return;

		binding.videoview.updateHeader(headers);

		if(needRePlay)
		{
			needRePlay=false;
			if(null!=liveHelper
					&&liveHelper.isListOk())
			{
				Utils.sendMsg(mHandler, MHandler.ReqData);
			}
		}
	}

	/**
	 * An empty or null url does nothing. A url starting with "http" (which includes https) is used
	 * as is; any other url is treated as a path and prefixed with the current data host.
	 */
	private void startPlay(String url)
	{
		if(!TextUtils.isEmpty(url))
		{
			if(!url.startsWith("http"))
			{
				url= String.format("%s%s",
								   HostUtil.Ins().getCurDataHost(),
								   url);
			}

			MLog.d(TAG,"startPlay "+url);
			binding.videoview.setVideoPath(url);
			binding.videoview.start();


		}
	}
	private void stopPlayer()
	{
		binding.videoview.stopPlayback();
	}

	private void releasePlayer()
	{
		stopPlayer();
		binding.videoview.release(true);
		binding.videoview.stopBackgroundPlay();
	}
	
	/**
	 * Lowers the music stream by one step and shows the system volume UI.
	 */
	private void turnDownVol()
	{
		int min = 0;
		int volume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume >= min)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
										 volume - 1, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Raises the music stream by one step and shows the system volume UI.
	 */
	private void turnUpVol()
	{
		int max = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume <= max)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
										 volume + 1, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Destroy hook: releases the video view and helper, breaks the act/speed listener and handler
	 * links back to the activity, and empties the handler queue so no delayed message runs
	 * afterwards.
	 */
	@Override
	public void execExDestroy()
	{
		super.execExDestroy();
		MLog.d(TAG,"execExDestroy");
		binding.videoview.release();

		if(null!=liveHelper)
		{
			liveHelper.release();
			liveHelper=null;
		}
		if(null!=mOnActListener)
		{
			mOnActListener.release();
			mOnActListener=null;
		}
		if(null!=mOnSpeedListener)
		{
			mOnSpeedListener.release();
			mOnSpeedListener=null;
		}
		if(null!=mHandler)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler.release();
			mHandler=null;
		}

		acter = null;
		centerWindow=null;
	}

	/**
	 * Stop hook: unregisters the listeners, stops speed updates, drops every pending message
	 * (auto-hide timers, replays, number jumps), hides the overlays and stops playback.
	 */
	@Override
	public void execExStop()
	{
		super.execExStop();
		MLog.d(TAG,"execExStop");
		acter.delActListener(mOnActListener);
		acter.delSpeedListener(mOnSpeedListener);
		acter.stopUpdateSpeed();
		mHandler.removeCallbacksAndMessages(null);
		hideCenter();
		hideChalList();

		stopPlayer();
	}

	@Override
	public void onBackPressed()
	{
		// Runs the stop and destroy hooks before the inherited back handling; the login-failure
		// message also leaves through here.
		execStop();
		execDestroy();
		super.onBackPressed();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning to the foreground replays the current channel, but only when login and the
		// list are both ready.
		if(acter.isLoginOK()
				&&liveHelper.isListOk())
		{
			Utils.sendMsg(mHandler, MHandler.ReqData);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		// Read before super.onStart, so it records whether the stop hook ran since the last start;
		// listeners are then registered again.
		needRePlay = execStoped;
		super.onStart();
		MLog.d(TAG,"onStart");
		initListener();

	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the gesture detector, which acts only on single taps and flings.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		MLog.d(TAG,"onKeyDown");
		// Until the helper exists and the list is ready, keys get only the inherited handling.
		if(null==liveHelper)
		{
			return super.onKeyDown(keyCode, event);
		}
		if (!liveHelper.isListOk())
		{
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			//远程控制左右声音
			if(listhide)
				turnDownVol();
			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				if(listhide)
					turnUpVol();
			}
			return true;
			default:
			break;
		}

		int chalIndex=-1;
		// A digit key appends to keyBuilder and shows the typed number. Pressing 1 then 2 within 3
		// s gives "12", which TurnToDestChal handles as index 11.
		if (KeyEvent.KEYCODE_0<=keyCode && KeyEvent.KEYCODE_9>=keyCode){
            keyBuilder.append(keyCode-KeyEvent.KEYCODE_0);
            if (!binding.inputId.isShown()){
                binding.inputId.setVisibility(View.VISIBLE);
            }
            binding.inputId.setText(keyBuilder);
            Utils.sendMsg(mHandler, MHandler.HideChalList);
            if (firstPressNumKey){
                firstPressNumKey = false;
                Utils.sendMsg(mHandler, MHandler.TurnToDestChal,3000);
            }

            return super.onKeyDown(keyCode, event) ;
        }
		switch(keyCode){
			// Up moves to the next channel with wrap-around: with 20 channels, index 19 goes to 0.
			// Only the index and bottom info change here; playback starts on key up.
			case KeyEvent.KEYCODE_DPAD_UP:
			if(liveHelper.isListOk()) {
				chalIndex=liveHelper.getCurChalIndex()+1;
				if(chalIndex>=liveHelper.getCurKindChalNum())
				{
					chalIndex=0;
				}
				liveHelper.setCurChalIndex(chalIndex);//setSelectionFromTop
				Utils.sendMsg(mHandler, MHandler.UpdateBottom);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			if(liveHelper.isListOk()) {
				// Down moves to the previous channel: index 0 wraps to count-1 (19 when there are
				// 20 channels).
				chalIndex=liveHelper.getCurChalIndex()-1;
				if(chalIndex<0)
				{
					chalIndex=liveHelper.getCurKindChalNum()-1;
				}
				liveHelper.setCurChalIndex(chalIndex);//setSelectionFromTop
				Utils.sendMsg(mHandler, MHandler.UpdateBottom);
			}
			break;
			// Centre/Enter hides the overlays, copies the playing kind and channel into the sel
			// indexes, and opens the list.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			if(!bottomhide) { Utils.sendMsg(mHandler, MHandler.HideBottomInfo); }
			if(!centerhide) { Utils.sendMsg(mHandler, MHandler.HideCenter); }
			liveHelper.setSelKindIndex(liveHelper.getKindIndex());
			liveHelper.setSelChalIndex(liveHelper.getCurChalIndex());
			Utils.sendMsg(mHandler, MHandler.ShowChalList);
			break;

			default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		MLog.d(TAG,"onKeyUp");
		if(null==liveHelper)
		{
			return super.onKeyUp(keyCode, event);
		}
		if (!liveHelper.isListOk())
		{
			return super.onKeyUp(keyCode, event);
		}

		// While the channel list is showing, the key belongs to the list.
		if(listLayoutBinding.chalList.isShown())
			return super.onKeyUp(keyCode, event);

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Holding up/down repeats onKeyDown and moves the index several times; only the
				// release posts ReqData, so a single play starts for the final channel.
				Utils.sendMsg(mHandler, MHandler.ReqData);
				break;
		}

		return super.onKeyUp(keyCode, event);
	}

	public static class MOnPreparedListener
			implements IMediaPlayer.OnPreparedListener
	{
		public CRLiveAct hostCls;

		public MOnPreparedListener(CRLiveAct hostCls) {
			this.hostCls = hostCls;
		}
		@Override
		public void onPrepared(IMediaPlayer mp)
		{
			if (null == hostCls)
				return;

			hostCls.isPlaying=true;
			Utils.removeMsg(hostCls.mHandler, MHandler.ReqData);
			Utils.removeMsg(hostCls.mHandler, MHandler.TryChangeHost);
			Utils.sendMsg(hostCls.mHandler, MHandler.ChangeChalItemColor);
			Utils.sendMsg(hostCls.mHandler, MHandler.HideCenter);
		}

		public void release(){
			hostCls = null;
		}
	}

	public static class MOnErrorListener
			implements IMediaPlayer.OnErrorListener
	{
		public CRLiveAct hostCls;

		public MOnErrorListener(CRLiveAct hostCls) {
			this.hostCls = hostCls;
		}

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra)
		{
			if (null == hostCls)
				return false;
			HostUtil.Ins().switchNextDataHost();

			Utils.sendMsg(hostCls.mHandler, MHandler.ReqData, 3000);

			return false;
		}
		public void  release(){
			hostCls = null;
		}
	}

	public static class MOnInfoListener
			implements IMediaPlayer.OnInfoListener
	{
		public CRLiveAct hostCls;

		public MOnInfoListener(CRLiveAct hostCls) {
			this.hostCls = hostCls;
		}
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra)
		{
			if (null == hostCls)
				return false;

			Utils.removeMsg(hostCls.mHandler, MHandler.ReqData);
			Utils.removeMsg(hostCls.mHandler, MHandler.HideCenter);
			Utils.removeMsg(hostCls.mHandler, MHandler.ShowCenter);
			if(what==IMediaPlayer.MEDIA_INFO_BUFFERING_START)
			{
				Utils.sendMsg(hostCls.mHandler, MHandler.ShowCenter);
			}
			else
			{
				hostCls.isPlaying=true;
				Utils.sendMsg(hostCls.mHandler, MHandler.HideCenter);
			}
			return false;
		}
		public void  release(){
			hostCls = null;
		}
	}

	public static class MOnCompletionListener
			implements IMediaPlayer.OnCompletionListener
	{
		public CRLiveAct hostCls;

		public MOnCompletionListener(CRLiveAct hostCls) {
			this.hostCls = hostCls;
		}

		@Override
		public void onCompletion(IMediaPlayer mp)
		{
			MLog.d(TAG,"onCompletion");
			if (null == hostCls)
				return;
			Utils.sendMsg(hostCls.mHandler, MHandler.ReqData);
		}

		public void  release(){
			hostCls = null;
		}
	}

	/**
	 * Message codes are private but can be used by the outer class, since it encloses this one.
	 * Created in onCreate with no explicit looper, the handler runs on the main thread, where
	 * handleMessage reaches into the activity's fields directly.
	 */
	static public class MHandler
			extends Handler
	{
		public CRLiveAct mainActivity;

		private static final int ShowToast=5;

		private static final int ReqData=9;
		private static final int TryChangeHost=10;
		private static final int ChangeChalItemColor=11;
		private static final int ShowSpeed=12;
		private static final int ListOk=13;
		private static final int ListFail=14;
		private static final int HideChalList=15;
		private static final int HideBottomInfo=16;
		private static final int HideCenter=17;
		private static final int UpdateBottom=18;
		private static final int ShowCenter=19;
		private static final int TurnToDestChal=20;
		private static final int ShowChalList=21;
		private static final int InitCtrls=22;
		private static final int ActResult_Login_Fail = 37;

		public MHandler(CRLiveAct hostCls) {
			this.mainActivity = hostCls;
		}

		@Override
		public void handleMessage(Message msg)
		{
			MLog.d(TAG,"handleMessage "+msg.what);
			switch(msg.what)
			{
				case ReqData:
				{
					// Starts speed updates here only if neither overlay is showing; ShowCenter,
					// posted below, starts them anyway. With no current channel, nothing is
					// played.
					mainActivity.isPlaying=false;
					if(mainActivity.centerhide&&mainActivity.bottomhide)
					{
						mainActivity.acter.startUpdateSpeed();
					}
					Chal chal = mainActivity.liveHelper.getCurChal();
					if(null == chal)
						return;

					Utils.sendMsg(mainActivity.mHandler, ShowCenter);
					Utils.sendMsg(mainActivity.mHandler, UpdateBottom);

					// Saves the channel name so HideChalList can find the channel again after a
					// kind reset.
					AppAdapter.getInstance().saveStr("CUR-CHAL", chal.getName());

					mainActivity.startPlay(chal.getUrl());
				}
				break;
				case TryChangeHost:
				{
					// Moves to the next data host and replays the current channel.
					HostUtil.Ins().switchNextDataHost();
					Utils.sendMsg(mainActivity.mHandler, MHandler.ReqData);
				}
				break;

				case ChangeChalItemColor:
				{
					mainActivity.isPlaying=true;
					// The bottom bar stays up for 3 s after playback begins.
					Utils.sendMsg(mainActivity.mHandler, MHandler.HideBottomInfo,3000);
					Utils.sendMsg(mainActivity.mHandler, MHandler.HideCenter);
				}
				break;
				case MHandler.ShowSpeed:
				{
					Bundle bund = msg.getData();
					String speed = bund.getString("speed");
					// The speed shows in whichever overlay is visible; if neither is, it is
					// dropped.
					if(!mainActivity.bottomhide)
						mainActivity.bottomLayoutBinding.bottomSpeedV.setText(speed);
					if(!mainActivity.centerhide)
						mainActivity.centerLoadLayoutBinding.bufferSpeed.setText(speed);
				}
				break;
				case MHandler.ListOk:
				{
					// Checks readiness again at handling time, then hides the login view, applies
					// the saved decoder, reveals the video and plays.
					if(mainActivity.liveHelper.isListOk()&&ExActer.Ins().isLoginOK())
					{
						if(null!=mainActivity.binding.loginUiV.getRoot()){
							mainActivity.loginBind.getRoot().setVisibility(View.INVISIBLE);
						}
						Utils.sendMsg(mainActivity.mHandler,MHandler.InitCtrls);
						mainActivity.changeDec();
						mainActivity.binding.videoview.setVisibility(View.VISIBLE);
						Utils.sendMsg(mainActivity.mHandler, MHandler.ReqData);
					}
				}
				break;

				case MHandler.ShowToast:
				{
					mainActivity.showToast(msg.obj.toString());
				}
				break;

				case MHandler.HideChalList:
				{
					mainActivity.hideChalList();

					// An empty current kind resets to kind 0. The saved CUR-CHAL name is looked up
					// by indexOf on a Chal that carries only that name; if it is not found, index
					// 0 is used.
					if(mainActivity.liveHelper.getCurKindChalNum()==0)
					{
						mainActivity.liveHelper.setKindIndex(0);
						String curKindKey= mainActivity.liveHelper.getCurKindName();
						List<Chal> chals = mainActivity.liveHelper.getKindChals(curKindKey);

						int chalTotal=chals.size();

						mainActivity.liveHelper.setCurKindChalNum(chalTotal);

						String savedName=AppAdapter.getInstance().getStr("CUR-CHAL");
						Chal tmpChal=new Chal();
						tmpChal.setName(savedName);
						int tmpIndex=chals.indexOf(tmpChal);
						mainActivity.liveHelper.setCurChalIndex(tmpIndex>=0 ? tmpIndex:0);
					}

					// The highlight is synced to the playing channel so the next list opening
					// starts there.
					mainActivity.liveHelper.setSelChalIndex(mainActivity.liveHelper.getCurChalIndex());
					mainActivity.liveHelper.setSelKindIndex(mainActivity.liveHelper.getKindIndex());

					MLog.d(TAG,"isPlaying = " + mainActivity.isPlaying);
					// If nothing is playing, the loading overlay and bottom info come back once
					// the list closes.
					if(!mainActivity.isPlaying)
					{
						Utils.sendMsg(mainActivity.mHandler, MHandler.ShowCenter);
						Utils.sendMsg(mainActivity.mHandler, MHandler.UpdateBottom);
					}
				}
				break;
				case MHandler.HideBottomInfo:
				{
					// Speed updates stop only if the loading overlay is hidden too, since both
					// overlays show the speed.
					if(mainActivity.centerhide)
					{
						mainActivity.acter.stopUpdateSpeed();
					}

					if(!mainActivity.bottomhide)
						mainActivity.bottomWindow.dismiss();
					mainActivity.bottomhide = true;
				}
				break;
				case MHandler.ShowCenter:
				{
					mainActivity.showCenter();
				}
				break;
				case MHandler.HideCenter:
				{
					mainActivity.hideCenter();
				}
				break;
				case MHandler.UpdateBottom:
				{
					mainActivity.showBottomInfo();
				}
				break;
				case TurnToDestChal:
				{
					mainActivity.firstPressNumKey = true;
					int chalId=-1;
					try
					{
						// 输入的台号从1开始，转为索引
						chalId = Integer.valueOf(mainActivity.keyBuilder.toString())-1;
					}
					catch (Exception e)
					{
					}
					// The number is checked against the total channel count and applied as an
					// index in kind 0. An empty, non-numeric or overflowing entry such as
					// "99999999999" fails to parse, leaves -1, and gives an error toast.
					int totalCount = mainActivity.liveHelper.getChalTotalNum();
					if(chalId>=0 &&chalId<totalCount)
					{
						mainActivity.liveHelper.setCurKindChalNum(totalCount);
						mainActivity.liveHelper.setKindIndex(0);
						mainActivity.liveHelper.setSelKindIndex(0);
						AppAdapter.getInstance().saveStr("CUR-KIND",
								mainActivity.liveHelper.getCurKindName());
						mainActivity.liveHelper.setCurChalIndex(chalId);
						mainActivity.liveHelper.setSelChalIndex(chalId);

						Utils.sendMsg(mainActivity.mHandler, MHandler.UpdateBottom);
						Utils.sendMsg(mainActivity.mHandler, MHandler.ReqData);
					}
					else
					{
						mainActivity.showToast(AppMain.res().getString(R.string.err_chal_id));
					}
					// The entry is cleared whether or not the jump succeeded.
					mainActivity.keyBuilder.setLength(0);
					mainActivity.binding.inputId.setVisibility(View.GONE);
				}
				break;
				case ShowChalList:
				{
					if(mainActivity.liveHelper.isListOk())
					{
						mainActivity.showChalList();
					}
				}
				break;
				case ActResult_Login_Fail:
				{
					final Intent data = new Intent();
					data.putExtra("INFO_KEY",
								  msg.getData().getString("INFO_KEY"));
					// -1 is the value of Activity.RESULT_OK; the failure text goes back in
					// INFO_KEY, and the activity then closes through onBackPressed.
					mainActivity.setResult(-1, data);

					mainActivity.onBackPressed();
				}
				break;
				default:
				break;
			}
		}
		public void  release(){
			mainActivity = null;
		}
	}

	/**
	 * Any stored decoder index other than 0 or 1, for example 5, is reset to 0 and saved before
	 * the video view is switched to it.
	 */
	public void changeDec()
	{
		int index = AppAdapter.getInstance().getInt("dec_index");
		if(index!=0 && index!=1)
		{
			index = 0;
			AppAdapter.getInstance().saveInt("dec_index", index);
		}

		binding.videoview.changeDec(index);
	}
	
	/**
	 * Static and built on the application context, so the handler and FavTask can call it; shows a
	 * custom layout at the top centre, offset by show_toast_yOffset.
	 */
	public static void showToast(String tipStr) {

		View   mScrollTextLayout = LayoutInflater.from(AppMain.ctx()).inflate(R.layout.toast_layout, null);
        ((TextView)mScrollTextLayout.findViewById(R.id.toast_text)).setText(tipStr);
        int offsetY = (int) AppMain.res().getDimension(R.dimen.show_toast_yOffset);
		Toast toast = new Toast(AppMain.ctx());
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mScrollTextLayout);
		toast.show();
    }

	private void hideChalList()
	{
		listhide = true;
		// Cancels the pending auto-hide so it does not fire again after the list is closed.
		mHandler.removeMessages(MHandler.HideChalList);
		listWindow.dismiss();
	}

	private void showCenter()
	{
		MLog.d(TAG,"showCenter");
		// Does nothing while the list is open or the overlay is already showing.
		if(!listhide || !centerhide)
			return;
		acter.startUpdateSpeed();
		if (!centerAnim.isRunning())
		{
			centerAnim.start();
		}

		if (centerhide)
		{
			// 显示悬浮窗
			centerWindow.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
		}
		centerhide = false;
	}
	
	private void hideCenter()
	{
		// Speed updates stop only if the bottom bar is hidden as well.
		if(bottomhide)
			acter.stopUpdateSpeed();
		if (centerAnim.isRunning())
		{
			centerAnim.stop();
		}
		if (!centerhide)
		{
			centerWindow.dismiss();
		}
		centerhide = true;
	}
	
	/**
	 * Shown at the end of onCreate as a full-screen dialog that cannot be cancelled; its dismiss
	 * listener clears the field.
	 */
	public void showPsDialog()
	{
		psDialog=new CRPSDialog(this, R.style.PS_DIALOG_STYLE);
		psDialog.setCancelable(false);
		psDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0)
			{
				psDialog.setOnDismissListener(null);
				psDialog=null;
			}
		});
		psDialog.show();
		Window window=psDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	/**
	 * Rebuilds the kind adapter and the playing kind's channel adapter each time the list opens,
	 * and arms a 10 s auto-hide.
	 */
	private void showChalList()
	{
		listWindow.setFocusable(true);
		listWindow.showAtLocation(binding.getRoot(), Gravity.LEFT, 0, 0);
		listhide = false;
		mHandler.removeMessages(MHandler.HideChalList);
		Utils.sendMsg(mHandler, MHandler.HideChalList, 10*1000);
		listLayoutBinding.kindList.setSelector(R.drawable.bg_live_epg_selected);
		listLayoutBinding.chalList.setSelector(R.drawable.ic_live_focus);

		KindAdapter kindAdapter=new KindAdapter();
		listLayoutBinding.kindList.setAdapter(kindAdapter);
		kindAdapter.setDatas(liveHelper.getKindKeys());

		String curKindKey= liveHelper.getCurKindName();
		List<Chal> chals = liveHelper.getKindChals(curKindKey);

		liveHelper.setCurKindChalNum(chals.size());

		chalAdapter=new ChalAdapter(chals);
		chalAdapter.setCurName(liveHelper.getCurPlayChalName());
		listLayoutBinding.chalList.setAdapter(chalAdapter);
		// Focus and selection are posted so they are applied after the new adapter is laid out;
		// the playing channel gets the highlight.
		listLayoutBinding.chalList.post(new Runnable()
		{

			@Override
			public void run()
			{
				listLayoutBinding.chalList.setFocusable(true);
				listLayoutBinding.chalList.setFocusableInTouchMode(true);
				listLayoutBinding.chalList.requestFocus();
				listLayoutBinding.chalList.setSelection(liveHelper.getCurChalIndex());
			}

		});
	}

	
	public void showBottomInfo()
	{
		// Never shown over the open list. Fills in the current channel's id and name, starts speed
		// updates, and hides itself 10 s later.
		if(!listhide)
		{
			return;
		}

		acter.startUpdateSpeed();
		Chal chal=liveHelper.getCurChal();
		if(null!=chal)
		{
			bottomLayoutBinding.bottomChalIdV.setText(String.valueOf(chal.getId()));
			bottomLayoutBinding.bottomChalNameV.setText(chal.getName());
		}
		
		if (listhide)
		{
			bottomWindow.showAtLocation(binding.getRoot(),
										Gravity.BOTTOM, 0, 0);
		}
		bottomhide = false;
		Utils.sendMsg(mHandler, MHandler.HideBottomInfo, 10*1000);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		MLog.d(TAG, "onSingleTapConfirmed "+e.getAction());
		// A tap opens the list only when the list is ready and login succeeded; the sel indexes
		// follow the playing channel, and both overlays are hidden.
		if(!liveHelper.isListOk()
		   ||null==acter
		   ||!ExActer.Ins().isLoginOK()
				)
			return false;
		liveHelper.setSelChalIndex(liveHelper.getCurChalIndex());
		liveHelper.setSelKindIndex(liveHelper.getKindIndex());
		showChalList();

		Utils.sendMsg(mHandler, MHandler.HideCenter);
		Utils.sendMsg(mHandler, MHandler.HideBottomInfo);

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings act only when the list is ready and closed, and the method then returns true for
		// every direction.
		boolean chalListOk = liveHelper.isListOk();

		if (!chalListOk)
			return false;
		if (!listhide)
			return false;
		
		switch (GestureEvent.getEventDirection(e1,e2))
		{
			case 1:
			case 2:
			case 8:
			{
				// Directions 1, 2 and 8 need an upward travel: a start at y 600 and an end at y
				// 500 give 100 > 50, which selects the next channel, with wrap to 0. Unlike the
				// up/down keys, a fling plays the channel at once.
				if(e1.getY() - e2.getY() > verticalMinistance
				   && Math.abs(velocityY) > minVelocity
				   && listhide
				   && liveHelper.isListOk())
				{
					int chalIndex=liveHelper.getCurChalIndex()+1;
					if(chalIndex>=liveHelper.getCurKindChalNum())
					{
						chalIndex=0;
					}
					liveHelper.setCurChalIndex(chalIndex);//setSelectionFromTop
					showBottomInfo();
					Utils.sendMsg(mHandler, MHandler.ReqData, 0);
				}
			}
			break;
			case 4:
			case 5:
			case 6:
			{
				// Directions 4, 5 and 6 need a downward travel over 50 pixels and select the
				// previous channel, wrapping from 0 to the last.
				if (e2.getY()-e1.getY()>verticalMinistance
					&&Math.abs(velocityY)>minVelocity
					&&listhide
					&&liveHelper.isListOk())
				{
					int chalIndex=liveHelper.getCurChalIndex()-1;
					if(chalIndex<0)
					{
						chalIndex=liveHelper.getCurKindChalNum()-1;
					}
					liveHelper.setCurChalIndex(chalIndex);//setSelectionFromTop
					showBottomInfo();
					Utils.sendMsg(mHandler, MHandler.ReqData, 0);
				}
			}
			break;
			// Direction 7 lowers the volume and direction 3 raises it.
			case 7:
			turnDownVol();
			break;
			case 3:
			turnUpVol();
			break;
		}
		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Edits the list and refreshes the channel adapter on the UI thread, and blocks the caller
	 * until that is done. countDown sits in finally so a failing edit cannot leave the caller
	 * waiting; an interrupt during await is thrown to the caller.
	 */
	private void editOnUi(final List<Chal> list, final Chal chal, final boolean add) throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(add)
						list.add(chal);
					else
						list.remove(chal);
					if(listLayoutBinding.chalList.getAdapter() instanceof BaseAdapter)
						((BaseAdapter)listLayoutBinding.chalList.getAdapter()).notifyDataSetChanged();
				}
				finally
				{
					done.countDown();
				}
			}
		});
		done.await();
	}

	/**
	 * Toggles whether the channel at position in the highlighted kind is a favourite. Favourites
	 * are stored by name in FAV-LIST, and the sc_tv kind's channel list is edited in place; the
	 * whole toggle runs under the write lock.
	 */
	public class FavTask extends Thread
	{
		public int position=-1;
		public FavTask(int pos) {
			position=pos;
		}
		@Override
		public void run()
		{
			readWriteLock.writeLock().lock();
			try
			{
				// 选择kind
				String kindKey = liveHelper.getSelKindName();

				List<Chal> chals = liveHelper.getKindChals(kindKey);
				if(null==chals)
					return;
				final Chal dstChal=chals.get(position);
				List<String> favKinds=(List<String>) AppAdapter.getInstance().getObj("FAV-LIST");
				if(null==favKinds)
				{
					favKinds=new ArrayList<String>();
				}
				Kind kind = new Kind();
				kind.setName(AppMain.res().getString(R.string.sc_tv));
				int favKindIndex = liveHelper.getKindKeyIndex(kind);
				List<Chal> scTVList = liveHelper.getKindChals(AppMain.res().getString(R.string.sc_tv));
				// A name already in the list is removed; otherwise it is added. Either way a toast
				// reports the change on the UI thread.
				if(favKinds.indexOf(dstChal.getName())>=0)
				{
					favKinds.remove(dstChal.getName());
					editOnUi(scTVList, dstChal, false);
					// When the favourites are the kind playing, the playing position follows the
					// playing channel in the shortened list, or goes to its start if it was removed.
					if(liveHelper.getKindIndex()==favKindIndex)
					{
						liveHelper.setCurKindChalNum(scTVList.size());
						liveHelper.setCurChalIndex(Math.max(0, scTVList.indexOf(liveHelper.getCurPlayChal())));
					}
					CRLiveAct.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showToast(AppMain.toSer(dstChal.getName(), AppMain.res().getString(R.string.fav_del)));
						}

					});
				}
				else
				{
					favKinds.add(dstChal.getName());
					editOnUi(scTVList, dstChal, true);
					CRLiveAct.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showToast(AppMain.toSer(dstChal.getName(), AppMain.res().getString(R.string.fav_add)));
						}

					});
				}
				AppAdapter.getInstance().saveObj("FAV-LIST", favKinds);

				// 选择kind
				int selKindIndex = liveHelper.getSelKindIndex();
				MLog.d(TAG, "AppMain.selKindIndex = "+selKindIndex);
				MLog.d(TAG, "favKindIndex = "+favKindIndex);
				int curKindTotal = scTVList.size();
				// When the favourites kind is highlighted, the counts and channel highlight are
				// updated to the new size. The visible column is then rebuilt, but only while the
				// list is open.
				if(selKindIndex==favKindIndex)
				{
					liveHelper.setCurKindChalNum(curKindTotal);
					liveHelper.setSelKindChalNum(curKindTotal);
					if((liveHelper.getSelChalIndex()>=curKindTotal)&&curKindTotal!=0)
					{
						liveHelper.setSelChalIndex(curKindTotal-1);
					}
					else
						liveHelper.setSelChalIndex(0);

					CRLiveAct.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							if(!listhide)
							{
								List<Chal> chals=liveHelper.getKindChals(liveHelper.getSelKindName());
								ChalAdapter adapter=new ChalAdapter(chals);
								listLayoutBinding.chalList.setAdapter(adapter);
								listLayoutBinding.chalList.post(new Runnable()
								{

									@Override
									public void run()
									{

										listLayoutBinding.chalList.setSelection(liveHelper.getSelChalIndex());
									}

								});
								// If the favourites are now empty, focus moves back to the kind
								// column, and the empty channel column stops taking focus.
								if(liveHelper.getSelKindChalNum()==0
								   &&listLayoutBinding.kindLayout.isShown())
								{
									listLayoutBinding.kindList.setSelector(R.drawable.ic_live_focus);
									listLayoutBinding.kindList.setFocusable(true);
									listLayoutBinding.kindList.setFocusableInTouchMode(true);
									listLayoutBinding.kindList.requestFocus();
									listLayoutBinding.kindList.post(new Runnable()
									{
										@Override
										public void run()
										{
											listLayoutBinding.kindList.setSelection(liveHelper.getSelKindIndex());
										}
									});

									listLayoutBinding.chalList.setFocusable(false);
									listLayoutBinding.chalList.setFocusableInTouchMode(false);
									listLayoutBinding.chalList.setSelector(R.drawable.bg_live_epg_selected);
								}
							}
						}

					});

				}
				// The return still passes through finally, so the write lock is released on every
				// path; errors, including a bad position, are logged.
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MLog.e(TAG, "");
			}
			finally
			{
				try
				{
					readWriteLock.writeLock().unlock();
					MLog.d(TAG, "readWriteLock unlock");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MLog.e(TAG, "FavTask unlock err");
				}
			}
		}
	}
}
