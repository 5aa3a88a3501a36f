/*
 * Plays albums through the Ximalaya open SDK, picked from a horizontal album strip, for one of
 * three categories chosen by the "player_type" extra. onCreate loads that category's picture,
 * album-id and title arrays. It starts the SDK at once on Wi-Fi or after the user confirms a
 * dialog, builds the strip, registers a control receiver and starts LockScreenService. Once the
 * player connects, the first album's tracks load and play, and the status listener keeps
 * xmPlay_status, the controls, cover art and the application-wide track state current while
 * broadcasting each change. Other components steer playback through the ALBUMINFO_CTRL_*
 * broadcasts, and onDestroy stops playback and releases the SDK, receiver and service.
 */
package com.talviren.sleepdetector.module.attention;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bean.AlbumBean;
import com.talviren.sleepdetector.bean.TrackBean;
import com.talviren.sleepdetector.bean.TrackListBean;
import com.talviren.sleepdetector.service.LockScreenService;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.HorizontalListView;
import com.talviren.sleepdetector.view.HorizontalListViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the click listener for the play-mode, playlist, play/pause, next and previous controls,
 * all dispatched by view id in onClick.
 */
public class FindXmPlayerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "20171017";
    /**
     * Album titles for the current category; its length sets how many real entries the strip gets,
     * so this_urlarr and id_arr are read at the same positions.
     */
    String []text_arr;
    /**
     * Points at one of the three picture arrays below, chosen in getBasicArr; initView indexes it
     * with every title position, so it needs at least as many entries as text_arr.
     */
    int []this_urlarr;
    /**
     * Album ids for the current category, indexed by strip position; entry 0 is the album fetched
     * right after the player connects.
     */
    String []id_arr;
    /**
     * Passed to CommonRequest.init together with this activity in initXimalaya.
     */
    private final String XIMALAYA_KEY="YOUR_XIMALAYA_APP_SECRET";

    /**
     * Album pictures used when player_type is 3, eleven entries.
     */
    int []shuqian_urlarr={R.mipmap.pic_shuiqian2,R.mipmap.pic_shuiqian3,R.mipmap.pic_shuiqian4,
            R.mipmap.pic_shuiqian5,R.mipmap.pic_shuiqian6,R.mipmap.pic_shuiqian7,R.mipmap.pic_shuiqian8,
            R.mipmap.pic_shuiqian9,R.mipmap.pic_shuiqian10,R.mipmap.pic_shuiqian11,R.mipmap.pic_shuiqian12};
    /**
     * Album pictures used when player_type is 2, eleven entries.
     */
    int []xinqing_urlarr={R.mipmap.pic_xinqin1,R.mipmap.pic_xinqin2,R.mipmap.pic_xinqin3,
            R.mipmap.pic_xinqin4,R.mipmap.pic_xinqin5,R.mipmap.pic_xinqin6,R.mipmap.pic_xinqin7,
            R.mipmap.pic_xinqin9,R.mipmap.pic_xinqin10,R.mipmap.pic_xinqin11,R.mipmap.pic_xinqin12};
    /**
     * Album pictures used when player_type is 1 (the default extra), fourteen entries.
     */
    int []zhumian_urlarr={R.mipmap.fangsong1,R.mipmap.fangsong2,R.mipmap.fangsong3,
            R.mipmap.fangsong4,R.mipmap.fangsong5,R.mipmap.fangsong6,R.mipmap.fangsong7,
            R.mipmap.fangsong8,R.mipmap.fangsong10,R.mipmap.fangsong11,R.mipmap.fangsong12,
            R.mipmap.fangsong13,R.mipmap.fangsong14,R.mipmap.fangsong15};
    /**
     * Backs the strip adapter: one bean per title plus one trailing empty bean, whose position the
     * item click handler ignores.
     */
    List<AlbumBean> AlbumBeanList=new ArrayList<>();
    HorizontalListView mHorizontalScrollView;
    private HorizontalListViewAdapter mAdapter;
    /**
     * Strip position of the album whose tracks are loaded or loading; starts at 0 to match the
     * first album fetched in onConnected.
     */
    private int mHorizontalListViewSelect=0;
    /**
     * Kept so onDestroy can stop the same LockScreenService that onCreate started.
     */
    private Intent mIntent;
    private ImageButton imgbtn_playtype;
    //喜马拉雅参数
    private CommonRequest mXimalaya;
    /**
     * Stays null until initXimalaya runs, which off Wi-Fi waits for the dialog's play button;
     * setXmPlayersetPlayMode checks for null before using it.
     */
    private XmPlayerManager xmPlayerManager;
    /**
     * Playback state set by the listener: 0 before the player connects, 1 connected, stopped or
     * failed, 2 paused, 3 playing, 4 a sound finished. Seeking, next and previous need a value
     * above 1, and the play button acts only on 2 or 3.
     */
    private int xmPlay_status=0;
    /**
     * Cached copy of the stored "XMPLAYER_PLAYMODE" value (0 list loop, 1 random, 2 single loop)
     * that the play-mode button cycles through.
     */
    private int xmPlayType=0;
    /**
     * Position in mTrackList of the sound now playing, set by parseDataId or an incoming PLAYINDEX
     * broadcast, and sent along to AlbumInfoActivity.
     */
    private int playIndex=0;
    /**
     * Applies playback commands that arrive as the five ALBUMINFO_CTRL_* broadcasts listed in
     * createfilter, mirroring the on-screen controls.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(STRING_XMPLAY_CTRL_PLAYINDEX))
            {
                // A missing "playIndex" extra falls back to 0, the first track of the loaded list.
                playIndex=intent.getIntExtra("playIndex",0);
                xmPlayerManager.play(playIndex);
            }
            else if (intent.getAction().equals(STRING_XMPLAY_CTRL_STOP))
            {
                xmPlayerManager.pause();
            }else if (intent.getAction().equals(STRING_XMPLAY_CTRL_PLAY))
            {
                xmPlayerManager.play();
            }else if(intent.getAction().equals(STRING_XMPLAY_CTRL_PLAYNEXT))
            {
                // Below 2 nothing has played yet or the player is stopped, so next is ignored.
                if (xmPlay_status>1)
                {
                    if (xmPlayerManager.hasNextSound())
                    {
                        xmPlayerManager.playNext();
                    }else{
                        // The end of the list only blocks skipping outside random mode (stored
                        // value 1), where playNext is still called to pick another sound;
                        // otherwise the end-of-list toast is shown.
                        int xmPlayType= UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");
                        if (xmPlayType==1)
                        {
                            xmPlayerManager.playNext();
                        }else {
                            Toast.makeText(getApplicationContext(),R.string.text_findxm_endfm,Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }else if (intent.getAction().equals(STRING_XMPLAY_CTRL_PLAYLAST))
            {
                // Same guard as the next command: ignored until something has played or been
                // paused.
                if (xmPlay_status>1)
                {
                    if (xmPlayerManager.hasPreSound())
                    {
                        xmPlayerManager.playPre();
                    }else{
                        // At the first sound, random mode still calls playPre; list and single
                        // loop show the first-track toast instead.
                        int xmPlayType= UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");
                        if (xmPlayType==1)
                        {
                            xmPlayerManager.playPre();
                        }else {
                            Toast.makeText(getApplicationContext(),R.string.text_findxm_fristfm,Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };
    //sendbroadcast
    private static final String STRING_XMPLAY_STOP="ALBUMINFO_STOP";
    /**
     * Outgoing actions, sent by sendmBroadcast whenever the listener changes state, so other
     * screens can follow playback.
     */
    private static final String STRING_XMPLAY_PLAY="ALBUMINFO_PLAY";
    private static final String STRING_XMPLAY_PLAYINDEX="ALBUMINFO_PLAYINDEX";

    //receive
    private static final String STRING_XMPLAY_CTRL_STOP="ALBUMINFO_CTRL_STOP";
    private static final String STRING_XMPLAY_CTRL_PLAY="ALBUMINFO_CTRL_PLAY";
    private static final String STRING_XMPLAY_CTRL_PLAYNEXT="ALBUMINFO_CTRL_PLAYNEXT";
    private static final String STRING_XMPLAY_CTRL_PLAYLAST="ALBUMINFO_CTRL_PLAYLAST";
    /**
     * Carries the "playIndex" int extra; the receiver plays that position in the loaded list.
     */
    private static final String STRING_XMPLAY_CTRL_PLAYINDEX="ALBUMINFO_CTRL_PLAYINDEX";

    /**
     * Builds the filter for the five control actions that mReceiver handles; onCreate registers
     * with it and onDestroy unregisters.
     */
    private IntentFilter createfilter()
    {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(STRING_XMPLAY_CTRL_PLAYINDEX);
        intentFilter.addAction(STRING_XMPLAY_CTRL_STOP);
        intentFilter.addAction(STRING_XMPLAY_CTRL_PLAY);
        intentFilter.addAction(STRING_XMPLAY_CTRL_PLAYNEXT);
        intentFilter.addAction(STRING_XMPLAY_CTRL_PLAYLAST);
        return intentFilter;
    }
    /**
     * True from a tap on a new album until its getData request answers, success or error; while
     * set, a second tap on that album does not open its track list.
     */
    private boolean isGettingList=false;
    //获取模块种类
    private int player_type;
    private LayoutInflater mInflater;
    private ImageView iv_findxmplay_songheader ,iv_bgpic1,iv_playact,iv_playnext,iv_playlast;
    private SeekBar seekBar_fmplayer;
    private TextView tv_fmname,tv_fmtype,tv_fm_playtime,tv_fm_totaltime,tv_title;
    /**
     * Last track page fetched; also handed to BleApplication so other screens can read it, and
     * cleared there in onDestroy.
     */
    private TrackList mTrackList;

    /**
     * The order matters: getBasicArr fills id_arr before checkNetType can start the player, whose
     * connect callback reads id_arr[0]; initView reads text_arr and this_urlarr and assigns
     * imgbtn_playtype, which setXmPlayersetPlayMode sets icons on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater=getLayoutInflater();
        WindowUtils.setTranslucentWindow(this);
        //根据不同的fm取到不同的数组，
        setContentView(R.layout.activity_findxmplayer);
        Intent intent=getIntent();
        player_type=intent.getIntExtra("player_type",1);
        getBasicArr();
        checkNetType();
        //获取播放的状态；是单曲循环还是列表循环
        xmPlayType=UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");

        initView();
        registerReceiver(mReceiver,createfilter());
        mIntent = new Intent(this, LockScreenService.class);
        startService(mIntent);


    }

    /**
     * Starts the SDK immediately only when the active network is Wi-Fi. With no active network or
     * any other type it shows the Wi-Fi dialog, building it once and re-showing the same instance
     * on later calls if it is hidden.
     */
    private void checkNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            initXimalaya();
        } else {
            if (wifiSettingDialog == null) {
                wifiSettingDialog = showWifiSettingDialog();
                wifiSettingDialog.show();
            } else {
                if (wifiSettingDialog != null && !wifiSettingDialog.isShowing()) {
                    wifiSettingDialog.show();
                }
            }
        }
    }
    /**
     * Created lazily by checkNetType and kept so repeated checks reuse one dialog instead of
     * stacking new ones.
     */
    Dialog wifiSettingDialog;
    /**
     * Builds the non-cancelable network warning dialog; its back button finishes the activity and
     * its play button dismisses it and starts the SDK over the current connection. Also stores the
     * dialog in wifiSettingDialog before returning it.
     */
    private Dialog showWifiSettingDialog()
    {
        wifiSettingDialog=new Dialog(this, R.style.no_title);
        RelativeLayout dialog_layout=new RelativeLayout(this);
        View mViewDialog=mInflater.inflate(R.layout.dialog_showwifisetting,dialog_layout,true);
        mViewDialog.findViewById(R.id.btn_btn_dialogwifisetting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked before dismissing, then the activity is finished either way.
                if (wifiSettingDialog.isShowing())
                {
                    wifiSettingDialog.dismiss();
                }
                finish();
            }
        });
        mViewDialog.findViewById(R.id.btn_dialogwifisetting_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiSettingDialog.dismiss();
                initXimalaya();
            }
        });
        // Neither an outside tap nor the back key can dismiss the dialog, so the user has to pick
        // back (finish the activity) or play (start the player).
        wifiSettingDialog.setCanceledOnTouchOutside(false);
        wifiSettingDialog.setCancelable(false);
        wifiSettingDialog.setContentView(mViewDialog);
        return  wifiSettingDialog;
    }
    /**
     * Points the three category arrays at the pictures and string resources for player_type. Any
     * value other than 1, 2 or 3 matches no case and leaves all three null, and initView depends
     * on them being set.
     */
    private void getBasicArr() {
        switch (player_type)
        {
            case 1:
                this_urlarr=zhumian_urlarr;
                id_arr=getResources().getStringArray(R.array.zhumian_id);
                text_arr=getResources().getStringArray(R.array.zhumian_text);
                break;
            case 2:
                this_urlarr=xinqing_urlarr;
                id_arr=getResources().getStringArray(R.array.xinqing_id);
                text_arr=getResources().getStringArray(R.array.xinqing_text);
                break;
            case 3:
                this_urlarr=shuqian_urlarr;
                id_arr=getResources().getStringArray(R.array.shuiqian_id);
                text_arr=getResources().getStringArray(R.array.shuiqian_text);
                break;
        }
    }


    /**
     * Initializes the request API and the player singletons and registers the status listener. The
     * rest waits for the connect callback, because the player cannot be configured or fed a list
     * before it is connected.
     */
    private void initXimalaya() {
        mXimalaya=CommonRequest.getInstanse();
        mXimalaya.init(this,XIMALAYA_KEY);
        xmPlayerManager=XmPlayerManager.getInstance(this);
        xmPlayerManager.init();
        xmPlayerManager.addPlayerStatusListener(mIXmPlayerStatusListener);
        xmPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                // The listener removes itself so a later reconnect does not refetch the first
                // album and restart playback.
                xmPlayerManager.removeOnConnectedListerner(this);
                // Track requests return up to 50 tracks per page, and getData and getFirstData
                // only ask for page 1, so a loaded album holds at most 50 tracks.
                mXimalaya.setDefaultPagesize(50);
                setXmPlayersetPlayMode();
                // Marks the player as connected but idle; playback controls stay disabled until
                // onPlayStart or onPlayPause moves this above 1.
                xmPlay_status=1;
                // The first album of the category plays automatically, so opening the screen
                // starts audio without a tap.
                if (id_arr!=null&&id_arr.length>0)
                {
                    getFirstData(id_arr[0]);
                }
            }
        });
    }

    /**
     * Reads the stored mode (0 list loop, 1 random, 2 single loop) and applies it to the player
     * and the mode button icon; a stored value outside 0 to 2 changes neither.
     */
    private void setXmPlayersetPlayMode() {
        // Needed because the mode button can be pressed before the player exists, for example
        // while the Wi-Fi dialog is up.
        if(xmPlayerManager==null)
        {
            return;
        }
        int xmPlayType= UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");
        switch (xmPlayType){
            case 0:
                xmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
                imgbtn_playtype.setImageResource(R.mipmap.icon_xunhuan_play);
                break;
            case 1:
                xmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                imgbtn_playtype.setImageResource(R.mipmap.icon_suiji_play);
                break;
            case 2:
                xmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
                imgbtn_playtype.setImageResource(R.mipmap.icon_danqu_play);
                break;
        }
    }

    /**
     * Fetches page 1 of an album in ascending order for a tap on a new album and starts it at the
     * first track. Both callbacks clear isGettingList so the album can be opened again once the
     * answer is in.
     */
    private void getData(String album_id) {
        Map<String,String> params=new HashMap<>();
        params.put("album_id", album_id);
        params.put("sort", "asc");
        params.put("page", "1");
        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                isGettingList=false;
                mTrackList=trackList;
                BleApplication.setmTrackList(trackList);
                List<Track> tracks=trackList.getTracks();
                // Replaces the whole play list, so the previous album stops and playIndex is
                // recomputed in onSoundSwitch from the new list.
                xmPlayerManager.playList(tracks,0);
            }

            @Override
            public void onError(int i, String s) {
                isGettingList=false;
            }
        });
    }
    /**
     * Fetches page 1 of the first album right after connection. Only for player_type 1 does it
     * start at a random track: with 5 tracks max is 4, nextInt(4) gives 0 to 3, and playback
     * starts there. Other types and lists of one track start at 0.
     */
    private void getFirstData(String album_id) {
        Map<String,String> params=new HashMap<>();
        params.put("album_id", album_id);
        params.put("sort", "asc");
        params.put("page", "1");
        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                Logger.d(TAG,"trackList: "+trackList.toString());
                // Also stored so parseDataId and the playlist screens have a list before any album
                // tap.
                mTrackList=trackList;
                BleApplication.setmTrackList(trackList);
                if (player_type==1)
                {
                    if (mTrackList.getTracks().size()>1)
                    {
                        int max=mTrackList.getTracks().size()-1;
                        Random random=new Random();
                        int index= random.nextInt(max);
                        xmPlayerManager.playList(trackList,index);
                    }else {
                        xmPlayerManager.playList(trackList,0);
                    }
                }else {
                    xmPlayerManager.playList(trackList,0);
                }
            }

            @Override
            public void onError(int i, String s) {

                Logger.e(TAG,"onError: "+s.toString());
            }
        });
    }
    /**
     * Builds the album strip and its tap handling, finds the player widgets and wires their
     * listeners, then sets the title for the category.
     */
    private void initView() {
        mHorizontalScrollView= (HorizontalListView) findViewById(R.id.myHorizontalScrollView);

        // Clears any beans from an earlier build so the strip is not filled twice.
        if (AlbumBeanList!=null&&AlbumBeanList.size()>0)
        {
            AlbumBeanList.clear();
        }
        for (int i = 0; i < text_arr.length; i++) {
            AlbumBean mAlbumBean=new AlbumBean();
            mAlbumBean.setPic_Url(this_urlarr[i]);
            mAlbumBean.setTitle(text_arr[i]);
            AlbumBeanList.add(mAlbumBean);
        }
        // The trailing bean has no picture or title; its position is the one the tap handler
        // returns early on.
        if (AlbumBeanList.size()>0)
        {
            AlbumBean mAlbumBean=new AlbumBean();
            AlbumBeanList.add(mAlbumBean);
        }

        mAdapter=new HorizontalListViewAdapter(this,AlbumBeanList);
        mHorizontalScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores the trailing placeholder entry: with 14 albums the list has 15 beans and
                // position 14 does nothing.
                if (position==AlbumBeanList.size()-1)
                {
                    return;
                }

                // A tap on the album already selected opens its track list instead of reloading
                // it, but not while that album's fetch is still running.
                if (position==mHorizontalListViewSelect)
                {
                    if (isGettingList)
                    {
                        return;
                    }
                    if (mTrackList!=null&&mTrackList.getTracks().size()>0)
                    {
                        List<TrackBean> trackBeen = new ArrayList<TrackBean>();
                        for (int i = 0;i< mTrackList.getTracks().size();i++)
                        {
                            TrackBean mTrackBean=new TrackBean();
                            mTrackBean.setTrackauther(""+mTrackList.getTracks().get(i).getAnnouncer().getNickname());
                            mTrackBean.setTracktotaltime(""+ TimeUtils.formatTrackTime(mTrackList.getTracks().get(i).getDuration()));
                            mTrackBean.setTrackname(""+mTrackList.getTracks().get(i).getTrackTitle());
                            mTrackBean.setTrackurl(""+mTrackList.getTracks().get(i).getCoverUrlLarge());
                            mTrackBean.setDataid(mTrackList.getTracks().get(i).getDataId());
                            trackBeen.add(mTrackBean);
                        }
                        TrackListBean mTrackListBean = new TrackListBean();
                        mTrackListBean.setTracktitle(mTrackList.getAlbumTitle());
                        mTrackListBean.setTrackinfo(mTrackList.getAlbumIntro());
                        // Uses the update time of the first track as the album's update date; the
                        // surrounding size check keeps get(0) on a non-empty list.
                        mTrackListBean.setTracktime(getString(R.string.text_findxm_updatatime)+TimeUtils.getDateToString(mTrackList.getTracks().get(0).getUpdatedAt()));
                        mTrackListBean.setTracklist(trackBeen);
                        // Sends the strip picture of the tapped album, which is the loaded one
                        // because this branch only runs for the selected position.
                        mTrackListBean.setThisPicUrl(this_urlarr[position]);
                        startActivity(
                                new Intent(FindXmPlayerActivity.this,AlbumInfoActivity.class).
                                        putExtra("tracklist",mTrackListBean).putExtra("playIndex",playIndex).
                                        putExtra("xmPlay_status",xmPlay_status)
                        );
                    }
                    return;
                }

                // Set before the request so a second tap on the new album does nothing until
                // getData answers.
                isGettingList=true;
                mHorizontalListViewSelect=position;
                mAdapter.updateListView(position);
                // Guards against a strip position with no album id; the selection and highlight
                // still move to it.
                if (id_arr.length>position)
                {
                    getData(id_arr[position]);
                }

            }
        });
        mHorizontalScrollView.setAdapter(mAdapter);

        iv_findxmplay_songheader=(ImageView) findViewById(R.id.iv_findxmplay_songheader);
        imgbtn_playtype= (ImageButton) findViewById(R.id.imgbtn_findxmplay_playtype);
        ImageButton imgbtn_playlist=(ImageButton) findViewById(R.id.imgbtn_findxmplay_playlist);
        imgbtn_playtype.setOnClickListener(this);
        imgbtn_playlist.setOnClickListener(this);
        ImageView iv_alpha=(ImageView) findViewById(R.id.iv_findxmplay_bg2);
        iv_alpha.setAlpha(0.95f);
        iv_bgpic1=(ImageView) findViewById(R.id.iv_findxmplay_bg1);
        seekBar_fmplayer= (SeekBar) findViewById(R.id.seekBar_fmplayer);
        // A range of 1000 gives progress in tenths of a percent, turned back into a fraction on
        // release and set from play progress in onPlayProgress.
        seekBar_fmplayer.setMax(1000);
        seekBar_fmplayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only happens once something has played or been paused; the release
                // position is ignored otherwise.
                if (xmPlay_status>1)
                {
                    // Converts the thumb to a fraction: progress 250 of max 1000 seeks to 0.25 of
                    // the track.
                    xmPlayerManager.seekToByPercent((float)seekBar.getProgress()/(float)seekBar.getMax());
                }
            }
        });
        tv_fmname= (TextView) findViewById(R.id.tv_findxmplay_fmname);
        tv_fmtype= (TextView) findViewById(R.id.tv_findxmplay_fmtype);
        tv_fm_playtime= (TextView) findViewById(R.id.tv_findxmplay_currtime);
        tv_fm_totaltime= (TextView) findViewById(R.id.tv_findxmplay_totaltime);
        tv_title= (TextView) findViewById(R.id.tv_findxmplay_title);
        iv_playact= (ImageView) findViewById(R.id.iv_findxmplay_playact);
        iv_playnext= (ImageView) findViewById(R.id.iv_findxmplay_playnext);
        iv_playlast= (ImageView) findViewById(R.id.iv_findxmplay_playlast);
        iv_playact.setOnClickListener(this);
        iv_playlast.setOnClickListener(this);
        iv_playnext.setOnClickListener(this);
        findViewById(R.id.imgbtn_findxmplay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Picks the screen title for the same player_type that getBasicArr used.
        switch (player_type)
        {
            case 1:
                tv_title.setText(R.string.text_find_bannertab1);
                break;
            case 2:
                tv_title.setText(R.string.text_find_bannertab2);
                break;
            case 3:
                tv_title.setText(R.string.text_find_bannertab3);

                break;
        }


    }
//    控制播放状态广播
    private void sendmBroadcast(int i)
    {
        switch (i)
        {
            case 1:
                sendBroadcast(new Intent().setAction(STRING_XMPLAY_PLAYINDEX).putExtra("playIndex",playIndex));
                break;
            case 2:
                sendBroadcast(new Intent().setAction(STRING_XMPLAY_STOP));
                break;
            case 3:
                sendBroadcast(new Intent().setAction(STRING_XMPLAY_PLAY));

                break;
        }
    }

    /**
     * Receives player events, keeps xmPlay_status and the play button icon in sync, records
     * whether audio is working in BleApplication, and rebroadcasts each change through
     * sendmBroadcast.
     */
    private IXmPlayerStatusListener mIXmPlayerStatusListener=new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            Logger.d("20170922","onPlayStart: ");
            // Any start that is not a resume from pause (status 2) rewinds to 0 and calls play
            // again, so a newly started sound begins at its start while a resumed one keeps its
            // position.
            if (xmPlay_status!=2)
            {
                xmPlayerManager.seekTo(0);
                xmPlayerManager.play();
            }
            xmPlay_status=3;
            iv_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
            BleApplication.getApplication().setIsFmModuleWorking(true);
            sendmBroadcast(3);
        }

        @Override
        public void onPlayPause() {

            Logger.d("20170922","onPlayPause: ");
            xmPlay_status=2;
            iv_playact.setImageResource(R.mipmap.icon_xmplay_played);
            BleApplication.getApplication().setIsFmModuleWorking(false);
            sendmBroadcast(2);
        }

        @Override
        public void onPlayStop() {

            Logger.d("20170922","onPlayStop: ");
            // Stop falls back to status 1, which disables seek, next and previous until playback
            // starts again.
            xmPlay_status=1;
            iv_playact.setImageResource(R.mipmap.icon_xmplay_played);
            BleApplication.getApplication().setIsFmModuleWorking(false);
            sendmBroadcast(2);
        }

        @Override
        public void onSoundPlayComplete() {
            Logger.d("20170922","onSoundPlayComplete: ");
            // Status 4 is still above 1, so next, previous and seeking keep working after a sound
            // finishes, but the play button ignores it because it only acts on 2 or 3.
            xmPlay_status=4;
            iv_playact.setImageResource(R.mipmap.icon_xmplay_played);
            sendmBroadcast(2);
        }

        @Override
        public void onSoundPrepared() {

        }

        // Refreshes the name, album and cover from the sound now current rather than the callback
        // arguments. The fields read depend on whether it is a Track, a Schedule or a Radio; only
        // a Track gets an album name, a data id and a TrackBean stored in BleApplication.
        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            PlayableModel mPlayableModel=xmPlayerManager.getCurrSound();
            String title=null;
            if ( mPlayableModel!= null  )
            {
                String coverUrl="";
                String type=null;
                long  dataid=0;
                if (mPlayableModel instanceof Track ) {
                    Track track = (Track) mPlayableModel;
                    title=track.getTrackTitle();
                    type=track.getAlbum().getAlbumTitle();
                    coverUrl=track.getCoverUrlLarge();
                    dataid=track.getDataId();
                    TrackBean mTrackBean = new TrackBean();
                    mTrackBean.setTrackauther(""+track.getAnnouncer().getNickname());
                    mTrackBean.setTrackname(""+track.getTrackTitle());
                    mTrackBean.setTrackurl(""+track.getCoverUrlLarge());
                    BleApplication.getApplication().setmTrackBean(mTrackBean);
                } else if (mPlayableModel instanceof Schedule) {
                    Schedule radio = (Schedule) mPlayableModel;
                    title=radio.getRelatedProgram().getProgramName();
                    coverUrl =radio.getRelatedProgram().getBackPicUrl();
                } else if(mPlayableModel instanceof Radio){
                    Radio radio = (Radio) mPlayableModel;
                    title=radio.getRadioName();
                    coverUrl=radio.getCoverUrlLarge();
                }else {
                    coverUrl=null;
                }
                tv_fmname.setText(""+title);
                tv_fmtype.setText(""+ type);
                // Only an unknown model type leaves coverUrl null, and then the previous cover
                // stays on screen.
                if (coverUrl!=null)
                {
                    setImageMethodtoHead(coverUrl);
                }
                //设置fmdataId,状态等等
                parseDataId(dataid);

            }
        }
        // Finds the loaded track with this data id and makes it playIndex, then broadcasts the
        // index. When several tracks match, the last one wins; when none match, playIndex keeps
        // its old value but is still broadcast.
        private void parseDataId(long dataId){
            // -1 and a missing list both skip the search and the broadcast.
            if(dataId==-1||mTrackList==null)
                return;
            for (int i = 0; i <mTrackList.getTracks().size() ; i++) {
                if(mTrackList.getTracks().get(i).getDataId()==dataId)
                {
                   playIndex=i;
                }
            }
            sendmBroadcast(1);
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {

        }

        // Updates the time labels and the seek bar from position and duration; for 30000 of 120000
        // the bar is set to 30000*1000/120000 = 250.
        @Override
        public void onPlayProgress(int i, int i1) {
            tv_fm_playtime.setText(TimeUtils.formatTime(i));
            tv_fm_totaltime.setText(TimeUtils.formatTime(i1));

            Logger.d("20170922","onPlayProgress: "+i1);
            // Skips the division when the duration is still 0, leaving the bar where it was while
            // the labels are updated.
            if (i1==0)
            {
                return;
            }
            seekBar_fmplayer.setProgress((int)(i*1000f/(float)i1));
        }

        @Override
        public boolean onError(XmPlayerException e) {

            Logger.e("20170922","onError: "+e.getMessage());
            // A player error is treated like a stop: controls drop back to status 1 and listeners
            // receive STOP.
            xmPlay_status=1;
            iv_playact.setImageResource(R.mipmap.icon_xmplay_played);
            sendmBroadcast(2);
            BleApplication.getApplication().setIsFmModuleWorking(false);
            return false;
        }
    };





    /**
     * Loads the cover at 147 by 147 dp and shows a rounded copy in the header and the full bitmap
     * as the background; a failed or cancelled load leaves both images as they were.
     */
    private void setImageMethodtoHead(String coverUrl) {
        ImageSize imageSize=new ImageSize(dp2px(147),dp2px(147));
        ImageLoader.getInstance().loadImage(coverUrl, imageSize , new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage!=null)
                    {
                        iv_findxmplay_songheader.setImageBitmap(DpToPxUtils.toRoundBitmap(loadedImage));
                        iv_bgpic1.setImageBitmap(loadedImage);
                    }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private int dp2px(int i) {
        // Scales by display density: at density 2.0, 147 dp becomes 294 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,i,getResources().getDisplayMetrics());
    }

    /**
     * Tears down in reverse of setup: the player is only stopped if it was created, then the SDK
     * singletons are released, the control receiver is unregistered, the lock-screen service is
     * stopped and the shared track state in BleApplication is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xmPlayerManager!=null)
        {
            xmPlayerManager.removePlayerStatusListener(mIXmPlayerStatusListener);
            xmPlayerManager.stop();
        }
        XmPlayerManager.release();
        CommonRequest.release();
        unregisterReceiver(mReceiver);
        stopService(mIntent);
        mIntent = null;
        BleApplication.getApplication().setIsFmModuleWorking(false);
        BleApplication.getApplication().setmTrackBean(null);
        BleApplication.setmTrackList(null);
    }

    /**
     * Handles the play-mode, playlist, play/pause, next and previous controls by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgbtn_findxmplay_playtype:
                // Cycles the stored mode 0 to 1 to 2 and back to 0; each step saves the new value,
                // sets the icon and applies it to the player if it exists.
                switch (xmPlayType)
                {
                    case 0:
                        xmPlayType=xmPlayType+1;
                        UtilSharedPreference.saveInt(getApplicationContext(),"XMPLAYER_PLAYMODE",xmPlayType);
                        imgbtn_playtype.setImageResource(R.mipmap.icon_suiji_play);
                        setXmPlayersetPlayMode();
                        break;
                    case 1:
                        xmPlayType=xmPlayType+1;
                        UtilSharedPreference.saveInt(getApplicationContext(),"XMPLAYER_PLAYMODE",xmPlayType);
                        imgbtn_playtype.setImageResource(R.mipmap.icon_danqu_play);
                        setXmPlayersetPlayMode();
                        break;
                    case 2:
                        xmPlayType=0;
                        UtilSharedPreference.saveInt(getApplicationContext(),"XMPLAYER_PLAYMODE",xmPlayType);
                        imgbtn_playtype.setImageResource(R.mipmap.icon_xunhuan_play);
                        setXmPlayersetPlayMode();
                        break;
                }
                break;
            case R.id.imgbtn_findxmplay_playlist:
                // Opens the playlist screen with the same data as a second tap on the selected
                // album, using the picture of the selected strip position; an empty or missing
                // list shows a toast instead.
                if (mTrackList!=null&&mTrackList.getTracks().size()>0)
                {
                    List<TrackBean> trackBeen = new ArrayList<TrackBean>();
                    for (int i = 0;i< mTrackList.getTracks().size();i++)
                    {
                        TrackBean mTrackBean=new TrackBean();
                        mTrackBean.setTrackauther(""+mTrackList.getTracks().get(i).getAnnouncer().getNickname());
                        mTrackBean.setTracktotaltime(""+ TimeUtils.formatTrackTime(mTrackList.getTracks().get(i).getDuration()));
                        mTrackBean.setTrackname(""+mTrackList.getTracks().get(i).getTrackTitle());
                        mTrackBean.setTrackurl(""+mTrackList.getTracks().get(i).getCoverUrlLarge());
                        mTrackBean.setDataid(mTrackList.getTracks().get(i).getDataId());
                        trackBeen.add(mTrackBean);
                    }
                    TrackListBean mTrackListBean = new TrackListBean();
                    mTrackListBean.setTracktitle(mTrackList.getAlbumTitle());
                    mTrackListBean.setTrackinfo(mTrackList.getAlbumIntro());
                    mTrackListBean.setTracktime(getString(R.string.text_findxm_updatatime)+TimeUtils.getDateToString(mTrackList.getTracks().get(0).getUpdatedAt()));
                    mTrackListBean.setTracklist(trackBeen);
                    mTrackListBean.setThisPicUrl(this_urlarr[mHorizontalListViewSelect]);
                    startActivity(
                            new Intent(FindXmPlayerActivity.this,AlbumInfoActivity.class).
                                    putExtra("tracklist",mTrackListBean).putExtra("playIndex",playIndex).
                                    putExtra("xmPlay_status",xmPlay_status)
                    );
                }else {
                    Toast.makeText(getApplicationContext(),"专辑列表为空，请稍后再试",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.iv_findxmplay_playact:
                // Toggles only between playing (3) and paused (2); in any other state, such as
                // before the first play or after a stop, the button does nothing.
                if (xmPlay_status==3)
                {
                    xmPlayerManager.pause();
                    iv_playact.setImageResource(R.mipmap.icon_xmplay_played);
                }else if (xmPlay_status==2)
                {
                    xmPlayerManager.play();
                    iv_playact.setImageResource(R.mipmap.icon_xmplay_stoped);
                }
                break;
            case R.id.iv_findxmplay_playnext:
                // Same next logic as the broadcast receiver: skipping past the last sound is only
                // attempted in random mode.
                if (xmPlay_status>1)
                {
                    if (xmPlayerManager.hasNextSound())
                    {
                        xmPlayerManager.playNext();
                    }else{
                        int xmPlayType= UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");
                        if (xmPlayType==1)
                        {
                            xmPlayerManager.playNext();
                        }else {
                            Toast.makeText(getApplicationContext(),R.string.text_findxm_endfm,Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.iv_findxmplay_playlast:
                // Same previous logic as the broadcast receiver: at the first sound only random
                // mode calls playPre.
                if (xmPlay_status>1)
                {
                    if (xmPlayerManager.hasPreSound())
                    {
                        xmPlayerManager.playPre();
                    }else{
                        int xmPlayType= UtilSharedPreference.getIntValue(getApplicationContext(),"XMPLAYER_PLAYMODE");
                        if (xmPlayType==1)
                        {
                            xmPlayerManager.playPre();
                        }else {
                            Toast.makeText(getApplicationContext(),R.string.text_findxm_fristfm,Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }
}
