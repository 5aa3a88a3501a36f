/*
 * Lock-screen player panel that is shown over the keyguard and mirrors and controls audio playback
 * through broadcasts. initView fills the title, author and cover from BleApplication's current
 * track and track list. The receiver updates them when ALBUMINFO_PLAYINDEX, ALBUMINFO_STOP or
 * ALBUMINFO_PLAY arrives, and the three buttons send ALBUMINFO_CTRL_* broadcasts back. playState
 * ties the play button icon to the action its next tap sends. The receiver registered in onCreate
 * is unregistered in onDestroy, and back is ignored, so a left swipe is the way to leave.
 */
package com.talviren.sleepdetector.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bean.TrackBean;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.SildingFinishLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

public class LockScreenActivity extends ActivityBase implements View.OnClickListener{
	private ImageView iv_lock_playlast;
	private ImageView iv_lock_playact;
	private ImageView iv_lock_playnext;
	private ImageView iv_lock_songheader;
	private TextView tv_lock_fmname;
	private TextView tv_lock_fmtype;
	private SildingFinishLayout slfView;
	private TrackList mTrackList;
    private int playIndex = 0;
    /**
     * State 1 means a tap on play sends stop and state 2 means it sends play. State 3, set after
     * previous or next, makes the play button ignore taps until a broadcast sets 1 or 2; 0 is only
     * the value after onDestroy.
     */
    private int playState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);
		// These flags let the window appear above the lock screen and ask for the keyguard to be
		// dismissed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_lockscreen);
		initView();
		// mReceiver is a field initializer, so it already exists here, and registering after
		// initView means its handlers only touch views that have already been looked up.
		registerReceiver(mReceiver, createfilter());
	}
	
    private IntentFilter createfilter(){
    	IntentFilter mfilter = new IntentFilter();
    	mfilter.addAction("ALBUMINFO_PLAYINDEX");
    	mfilter.addAction("ALBUMINFO_STOP");
    	mfilter.addAction("ALBUMINFO_PLAY");
    	return mfilter;
    }
    
    /**
     * Maps 1 to previous, 2 to stop, 3 to play and 4 to next; any other number sends nothing.
     */
    private void sendmBroadcast(int FLAG){
    	switch (FLAG) {
		case 1:
	    	sendBroadcast(new Intent().setAction("ALBUMINFO_CTRL_PLAYLAST"));
			break;
		case 2:
	    	sendBroadcast(new Intent().setAction("ALBUMINFO_CTRL_STOP"));
			break;
		case 3:
	    	sendBroadcast(new Intent().setAction("ALBUMINFO_CTRL_PLAY"));
			break;
		case 4:
	    	sendBroadcast(new Intent().setAction("ALBUMINFO_CTRL_PLAYNEXT"));
			break;
		default:
			break;
		}
    }
	
	private void initView() {
		slfView = (SildingFinishLayout) findViewById( R.id.slf_view );
		slfView.setOnSildingFinishListener(new OnSildingFinishListenerImplementation());
		slfView.setBackgroundColor(Color.BLUE);
		// Only the left swipe is enabled, and both listener callbacks finish the activity.
		slfView.setEnableLeftSildeEvent(true);
		slfView.setEnableRightSildeEvent(false);
		ImageView ivSlidIcon = (ImageView) findViewById(R.id.iv_lock_nextslide);
		ivSlidIcon.setImageResource(R.drawable.slide_anim);
		// The cast requires slide_anim to inflate as an AnimationDrawable, or it throws
		// ClassCastException.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable)ivSlidIcon.getDrawable();
		mAnimationDrawable.start();
		TrackBean mTrackBean = BleApplication.getmTrackBean();
		ImageView iv_lock_bg2= (ImageView) findViewById( R.id.iv_lock_bg2 );
		iv_lock_bg2.setAlpha(0.95f);
		tv_lock_fmname = (TextView) findViewById( R.id.tv_lock_fmname );
		tv_lock_fmtype = (TextView) findViewById( R.id.tv_lock_fmtype );
		iv_lock_songheader = (ImageView) findViewById( R.id.iv_lock_songheader );
		iv_lock_playnext = (ImageView) findViewById( R.id.iv_lock_playnext );
		iv_lock_playact = (ImageView) findViewById( R.id.iv_lock_playact );
		iv_lock_playlast = (ImageView) findViewById( R.id.iv_lock_playlast );
		// The button starts in state 1, so the first tap sends stop.
		iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
        playState = 1;
		mTrackList = BleApplication.getmTrackList();
		iv_lock_playact.setOnClickListener(this);
		iv_lock_playlast.setOnClickListener(this);
		iv_lock_playnext.setOnClickListener(this);
		updataView(mTrackBean);
	}
	
	private void updataView(TrackBean mTrackBean) {
		// With no current track, the labels and cover keep their layout defaults.
		if (mTrackBean == null) return;
		// The empty-string prefix turns a null author or name into the text "null" instead of
		// throwing.
		tv_lock_fmtype.setText(""+mTrackBean.getTrackauther());
		tv_lock_fmname.setText(""+mTrackBean.getTrackname());
		// The cover is requested as a 295dp square in pixels, as converted by dp2px.
		ImageSize mImageSize = new ImageSize(dp2px(295), dp2px(295));
		ImageLoader.getInstance().loadImage(mTrackBean.getTrackurl(), mImageSize, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap is skipped, and failed or cancelled loads leave the previous cover
				// in place.
				if (loadedImage != null) {
					iv_lock_songheader.setImageBitmap(DpToPxUtils.toRoundCornerImage(loadedImage, 5));
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	private int dp2px(int dp) {// dip转换成px
		// applyDimension multiplies by the display density and the cast truncates, so 295dp at
		// density 1.5 gives 442 px rather than 442.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }
	
	/**
	 * 实现滑动事件接口
	 * 
	 */
	private final class OnSildingFinishListenerImplementation implements SildingFinishLayout.OnSildingFinishListener {

		@Override
		public void onSildingForward() {
			finish();
		}

		@Override
		public void onSildingBack() {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registerReceiver call in onCreate, so the activity
		// stops receiving once it is destroyed.
		playState = 0;
		playIndex = 0;
		if (mReceiver != null ) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = null;
		super.onDestroy();
	}
	
    /**
     * All three actions from createfilter land here. The play index comes from the broadcast and
     * the list from BleApplication, not from fields set at creation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent	intent) {
			if (intent.getAction().equals("ALBUMINFO_PLAYINDEX")) {
				playIndex = intent.getIntExtra("playIndex", 0);
				playState = 1;
				mTrackList = BleApplication.getmTrackList();
				// With no list or no track at playIndex, the icon and the track text stay as they were.
				if (mTrackList == null || playIndex < 0 || playIndex >= mTrackList.getTracks().size()) return;
					iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
		        // A fresh TrackBean is built from the track at playIndex so that updataView reuses
		        // the same text and cover-loading path as the initial track.
		        TrackBean mTrackBean = new TrackBean();
		        	mTrackBean.setTrackauther(""+mTrackList.getTracks().get(playIndex).getAnnouncer().getNickname());
		        	mTrackBean.setTrackname(""+mTrackList.getTracks().get(playIndex).getTrackTitle());
		        	mTrackBean.setTrackurl(""+mTrackList.getTracks().get(playIndex).getCoverUrlLarge());
		        updataView(mTrackBean);
				} else if (intent.getAction().equals("ALBUMINFO_STOP")) {
					iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_played);
			        playState = 2;
				} else if (intent.getAction().equals("ALBUMINFO_PLAY")) {
					// Playback resumed: state 1 makes the next tap send stop.
					iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
			        playState = 1;
				}
		}
	};
	
	/**
	 * Left empty so the back key cannot close the lock screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onClick(View clickedView) {
		// Previous and next set state 3 and show the played icon until the player reports back
		// with a broadcast.
		switch  (clickedView.getId()) {
	    case R.id.iv_lock_playlast:
	    	playState = 3;
	    	iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_played);
	    	sendmBroadcast(1);
			break;
	    	case R.id.iv_lock_playnext:
	    	playState = 3;
	    	iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_played);
	    	sendmBroadcast(4);
			break;
	    	case R.id.iv_lock_playact:
	    		// Play toggles between states 1 and 2 and changes the icon before sending stop or
	    		// play, so the icon moves ahead of any confirmation from the player.
	    		switch (playState) {
				case 1:
					
			    	playState = 2;
			    	iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_played);
			    	sendmBroadcast(2);
					break;
					case 2:
					
			    	playState = 1;
					iv_lock_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
			    	sendmBroadcast(3);
					break;
				// In state 3 a tap does nothing, so taps between a skip and the next broadcast
				// send no command.
				case 3:
					
					break;
				default:
					break;
				}
			
			
			break;
		default:
			break;
		}
	}
}
