/*
 * Shows an album's track list and a bottom player bar, and mirrors playback that is driven
 * elsewhere through broadcasts. onCreate reads a TrackListBean, the starting index and a playback
 * status from the intent, builds the views in initView, and then registers mReceiver. Incoming
 * ALBUMINFO_PLAYINDEX, ALBUMINFO_STOP and ALBUMINFO_PLAY intents update the list, the bottom bar
 * and the play icon. Taps on rows and on the play and next buttons go out as ALBUMINFO_CTRL_*
 * broadcasts through sendmBroadcast. playIndex is shared by both directions and must index the
 * track list whenever setBottomViewHeader runs.
 */
package com.talviren.sleepdetector.module.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.adapter.TrackListAdapter;
import com.talviren.sleepdetector.bean.TrackBean;
import com.talviren.sleepdetector.bean.TrackListBean;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumInfoActivity extends ActivityBase {

	private ListView lv_albuminfo_content;
	private TrackListAdapter mTrackListAdapter;
	private TrackListBean trackListBean;
	private ScrollView mScrollView;
	private TextView tv_albuminfo_bottom_auther, tv_albuminfo_bottom_name, tv_titlealbum_name,
			tv_albuminfo_texttitle, tv_albuminfo_textcontent, tv_albuminfo_updatatime;
	private ImageView iv_albuminfo_bottom_headpic, iv_albuminfo_bottom_play, iv_albuminfo_bottom_next;
	/**
	 * Index of the current track in trackListBean's list. It is set from the intent, from row taps
	 * and from ALBUMINFO_PLAYINDEX broadcasts.
	 */
	private int playIndex;
	/**
	 * 3=播放中，其他为未播放
	 */
	private int xmPlay_status = 0;
	/**
	 * True while the play button shows the stop image. It decides whether a tap sends a stop or a
	 * play command.
	 */
	private boolean playStatus;
	private List<Track> tracks;

	// ############################播放监听↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓##############################
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ALBUMINFO_PLAYINDEX")) {
				// A broadcast without the playIndex extra selects track 0.
				playIndex = intent.getIntExtra("playIndex", 0);
				mTrackListAdapter.updataView(playIndex);
				setBottomViewHeader();
			} else if (intent.getAction().equals("ALBUMINFO_STOP")) {
				updataPlayView(0);
			} else if (intent.getAction().equals("ALBUMINFO_PLAY")) {
				updataPlayView(1);
			}
		}

	};

	// ############################播放监听↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑##############################
	private IntentFilter createfilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ALBUMINFO_PLAYINDEX");
		filter.addAction("ALBUMINFO_STOP");
		filter.addAction("ALBUMINFO_PLAY");
		return filter;
	}

	/**
	 * An argument of 0 sets the paused state and the play icon; 1 sets the playing state and the
	 * stop icon. Any other value changes nothing.
	 */
	private void updataPlayView(int play) {
		switch (play) {
		case 0:
			playStatus = false;
			iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_play);
			break;
		case 1:
			playStatus = true;
			iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_stop);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);

		setContentView(R.layout.activity_albuminfo);
		trackListBean = (TrackListBean) getIntent().getSerializableExtra("tracklist");
		playIndex = getIntent().getIntExtra("playIndex", 0);
		xmPlay_status = getIntent().getIntExtra("xmPlay_status", 0);
		// initView runs before the receiver is registered, so mTrackListAdapter and the views
		// exist before any broadcast can reach onReceive.
		initView();
		// 注册播放状态广播
		registerReceiver(mReceiver, createfilter());

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Mode 1 asks to play the track at playIndex, 2 to stop, 3 to play and 4 to skip to the next
	 * track. Any other mode sends nothing.
	 */
	private void sendmBroadcast(int mode) {
		switch (mode) {
		case 1:
			sendBroadcast(
					new Intent().setAction("ALBUMINFO_CTRL_PLAYINDEX").putExtra("playIndex", playIndex));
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

	/**
	 * 初始化控件
	 */
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scview_albuminfo);
		ImageView iv_albuminfo_bgphoto = (ImageView) findViewById(R.id.iv_albuminfo_bgphoto);
		iv_albuminfo_bgphoto.setImageResource(trackListBean.getThisPicUrl());

		tv_albuminfo_bottom_auther = (TextView) findViewById(R.id.tv_albuminfo_bottom_auther);
		tv_albuminfo_bottom_name = (TextView) findViewById(R.id.tv_albuminfo_bottom_name);
		iv_albuminfo_bottom_play = (ImageView) findViewById(R.id.iv_albuminfo_bottom_play);
		iv_albuminfo_bottom_next = (ImageView) findViewById(R.id.iv_albuminfo_bottom_next);
		if (xmPlay_status == 3) {
			playStatus = true;
			iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_stop);
		} else {
			playStatus = false;
			iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_play);
		}
		iv_albuminfo_bottom_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playStatus is not flipped here; only the icon changes. The flag follows later,
				// once updataPlayView handles an ALBUMINFO_STOP or ALBUMINFO_PLAY broadcast.
				if (playStatus) {
					sendmBroadcast(2);
					iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_play);
				} else {
					sendmBroadcast(3);
					iv_albuminfo_bottom_play.setImageResource(R.mipmap.icobtn_xminfo_stop);
				}
			}
		});
		iv_albuminfo_bottom_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendmBroadcast(4);
			}
		});
		lv_albuminfo_content = (ListView) findViewById(R.id.lv_albuminfo_content);
		lv_albuminfo_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row position becomes the track index and is sent as
				// ALBUMINFO_CTRL_PLAYINDEX. The adapter and the bottom bar are then refreshed
				// locally, without waiting for a broadcast.
				playIndex = position;
				sendmBroadcast(1);
				mTrackListAdapter.updataView(position);
				setBottomViewHeader();
			}
		});

		// The adapter gets playIndex here at construction, and again through updataView whenever
		// the index changes.
		mTrackListAdapter = new TrackListAdapter(getApplicationContext(), trackListBean.getTracklist(),
				playIndex);
		lv_albuminfo_content.setAdapter(mTrackListAdapter);

		// 按全部条目高度撑开ListView，使其在ScrollView中完整显示
		int totalHeight = 30;
		// Each row is created and measured, and its height is added to a 30 px starting value.
		for (int i = 0; i < mTrackListAdapter.getCount(); i++) {
			View listItem = mTrackListAdapter.getView(i, null, lv_albuminfo_content);
			// A width spec of 0 means UNSPECIFIED with size 0, so each row is measured at its
			// natural size in both directions.
			listItem.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv_albuminfo_content.getLayoutParams();
		// Divider heights are added only between rows. For example, three rows of 100 px with a 2
		// px divider give 30 + 300 + 2 × 2 = 334 px.
		params.height = totalHeight + (lv_albuminfo_content.getDividerHeight() * (mTrackListAdapter.getCount() - 1));
		lv_albuminfo_content.setLayoutParams(params);

		mScrollView.smoothScrollTo(0, 20);
		findViewById(R.id.imgbtn_albuminfo_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_titlealbum_name = (TextView) findViewById(R.id.tv_albuminfo_title);
		// Concatenating with a string turns each value into text, so a null field appears as the
		// word null.
		tv_titlealbum_name.setText("" + trackListBean.getTracktitle());
		tv_albuminfo_texttitle = (TextView) findViewById(R.id.tv_albuminfo_texttitle);
		tv_albuminfo_texttitle.setText("" + trackListBean.getTracktitle());
		tv_albuminfo_textcontent = (TextView) findViewById(R.id.tv_albuminfo_textcontent);
		tv_albuminfo_textcontent.setText("" + trackListBean.getTrackinfo());
		tv_albuminfo_updatatime = (TextView) findViewById(R.id.tv_albuminfo_updatatime);
		tv_albuminfo_updatatime.setText("" + trackListBean.getTracktime());
		iv_albuminfo_bottom_headpic = (ImageView) findViewById(R.id.iv_albuminfo_bottom_headpic);
		setBottomViewHeader();
	}

	private void setBottomViewHeader() {
		// get(playIndex) throws IndexOutOfBoundsException when playIndex is outside the list,
		// including when the list is empty. Each element is cast to TrackBean, so the list must
		// hold TrackBean objects.
		tv_albuminfo_bottom_name.setText(((TrackBean) trackListBean.getTracklist().get(playIndex)).getTrackname());
		tv_albuminfo_bottom_auther.setText(((TrackBean) trackListBean.getTracklist().get(playIndex)).getTrackauther());
		// The picture is requested at 36 dp square, converted to pixels for the current screen.
		ImageSize targetSize = new ImageSize(dp2px(36), dp2px(36));
		ImageLoader.getInstance().loadImage(((TrackBean) trackListBean.getTracklist().get(playIndex)).getTrackurl(),
				targetSize, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// A null bitmap leaves the previous picture in place, as does a failed
						// load, whose callback does nothing.
						if (bitmap != null) {
							iv_albuminfo_bottom_headpic.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});

	}

	/**
	 * Converts dp to pixels using the screen density, and the cast truncates the result. For
	 * example, 36 dp gives 72 px at density 2.0 and 54 px at density 1.5.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
