/*
 * Sends text, links or images to social platforms through ShareSDK and shows the outcome to the
 * user. Each share method looks up one platform by name, fills a fresh ShareParams, attaches the
 * single shared MyPlatformActionListener and calls share. The result comes back later to
 * onComplete, onCancel or onError, which post to the activity's UI thread and show a Tips dialog
 * with a success, cancel or failure string. Methods ending in Path send a local image file and the
 * others send a URL or text; where a share type is set, link shares use 4 and image-file shares
 * use 2.
 */
package com.talviren.sleepdetector.ssdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talviren.sleepdetector.R;
import com.mob.MobSDK;

import java.util.HashMap;

public class ShareTypeManager {

	/**
	 * Holds the same activity as contextThis: this field posts callbacks to the UI thread, and
	 * contextThis supplies the strings and hosts the result dialog.
	 */
	private Activity context = null;

	/**
	 * One listener instance is reused for every platform, so all share results pass through the
	 * same three callbacks.
	 */
	private MyPlatformActionListener myPlatformActionListener = null;

	private Context contextThis;

	public ShareTypeManager(Activity activity) {
		context = activity;
		myPlatformActionListener = new MyPlatformActionListener();
		contextThis=activity;
		
	}

	/**
	 * name is a ShareSDK platform name such as QQ.NAME; filesPath is set as both the image path
	 * and the image URL.
	 */
	public void shareShow(String name,String str,String filesPath) {
		Platform sina = ShareSDK.getPlatform(name);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setImagePath(filesPath);
		sp.setImageUrl(filesPath);
		sp.setShareType(2);
		sina.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
		// 执行分享
		sina.share(sp);
	}

	/**
	 * Behaves like CommomDialog.dialog: this listener dismisses on confirm, and the dialog
	 * dismisses itself on cancel.
	 */
	public static void dialog(Context context, String content){
		CommomDialog commomDialog=new CommomDialog(context, R.style.mydialog,content
				,(dialog, confirm) -> {
			if (confirm){
				dialog.dismiss();
			}
		});
		commomDialog.setTitle("Tips").show();
	}


	/** 分享到好友 */
	public void shareHaoyou(String strUrl) {
		// The link travels only as titleUrl; text and title are both fixed to "Elrorel".
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("Elrorel");
		sp.setTitle("Elrorel");
		sp.setTitleUrl(strUrl);
		sp.setShareType(4); 
		qq.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
		qq.share(sp);
	}

	/** 分享到QQ空间 */
	public void shareQzone(String btnShaer, String strUrl) {
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(btnShaer);
		sp.setTitle("Elrorel");
		// The link is set both as url and as titleUrl, whereas shareHaoyou sets only titleUrl.
		sp.setUrl(strUrl);
		sp.setTitleUrl(strUrl);
		qzone.setPlatformActionListener(myPlatformActionListener);
		sp.setShareType(4);
		qzone.share(sp);

	}

	/** 分享到微信朋友圈 */
	public void shareMoments(String btnShaer, String strUrl) {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(btnShaer);
		sp.setTitle("Elrorel");
		// Only url carries the link here; no titleUrl is set, unlike shareQzone.
		sp.setUrl(strUrl);
		sp.setShareType(4);
		wechatMoments.setPlatformActionListener(myPlatformActionListener);
		wechatMoments.share(sp);
	}
    /** 分享到微信朋友圈 */
    public void shareMomentsPath(String btnShaer, String filepath) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(btnShaer);
        // The image comes from a local file, and this image share sets neither a title nor a link.
        sp.setImagePath(filepath);
        sp.setShareType(2);
        wechatMoments.setPlatformActionListener(myPlatformActionListener);
        wechatMoments.share(sp);
    }


    /** 分享到微信好友 */
	public void shareFavorite(String str, String strUrl) {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setTitle("Elrorel");
		// As in shareMoments, the link goes only into url.
		sp.setUrl(strUrl);
		
		sp.setShareType(4);
		wechat.setPlatformActionListener(myPlatformActionListener);
		wechat.share(sp);
	}
    /** 分享到微信好友 */
	public void shareFavoritePath(String str, String filePath) {
		Platform pengyou = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setTitle("Elrorel");
		sp.setImagePath(filePath);
		sp.setShareType(2);
		pengyou.setPlatformActionListener(myPlatformActionListener);
		pengyou.share(sp);
	}

	/** 新浪 **/
	public void shareSinaWB(String str, String imgUrl) {
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo gets no separate image or link field: imgUrl is appended straight onto the text,
		// so a text of "Look: " and an imgUrl of "u" become the single text "Look: u". No share
		// type is set, as in the other Weibo, Facebook and Twitter methods.
		sp.setText(str+imgUrl);
		sina.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																	// 执行分享
		sina.share(sp);
	}
	/** 新浪 **/
	public void shareSinaWBPath(String str, String filePath) {
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setImagePath(filePath);
		sina.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																	// 执行分享
		sina.share(sp);
	}
	/** FaceBook **/
	public void shareFB(String str, String imgUrl) {
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		// The image is sent as a URL here and as a local file path in shareFBPath.
		sp.setImageUrl(imgUrl);
		facebook.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																		// 执行分享
		facebook.share(sp);
	}

	/** FaceBook **/
	public void shareFBPath(String str, String filespath) {
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setImagePath(filespath);
		facebook.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																		// 执行分享
		facebook.share(sp);
	}

	/** 推特 **/
	public void shareTwitter(String str, String imgUrl) {
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setImageUrl(imgUrl);
		twitter.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																		// 执行分享
		twitter.share(sp);
	}
	
	/** 推特 **/
	public void shareTwitterPath(String str, String filepath) {
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(str);
		sp.setImagePath(filepath);
		
		twitter.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
																		// 执行分享
		twitter.share(sp);
	}

	/** 分享到好友 */
	public void shareHaoyouPath(String filepath) {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		// Only an image is sent, with no text or title.
		sp.setImagePath(filepath);
		sp.setShareType(2);
		qq.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
		qq.share(sp);
	}
	
	/**
	 * As an inner class it can reach the manager's activity fields, and each callback posts its
	 * work through runOnUiThread before touching any view.
	 */
	class MyPlatformActionListener implements PlatformActionListener {

		// 成功的回调

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> hashMap) {
			// The dialog is a view and must be created on the UI thread, so the success message is
			// posted there rather than shown on the callback's thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if (contextThis!=null){
					dialog(contextThis,contextThis. getString(R.string.Share_Success));
				}else {
					Toast.makeText(MobSDK.getContext(), R.string.Share_Success, Toast.LENGTH_SHORT).show();
				}
				}
			});

		}

		// 取消

		@Override
		public void onCancel(Platform platform, int action) {
			// Like the other two callbacks, this shows the dialog on the activity's UI thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (contextThis!=null){
						dialog(contextThis,contextThis. getString(R.string.Share_Cancel));
					}else {
						Toast.makeText(MobSDK.getContext(), R.string.Share_Cancel, Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

		// 失败的回调

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// The error is only printed as a stack trace; the user sees the generic failure
			// string, not the throwable's message.
			throwable.printStackTrace();
			throwable.toString();

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (contextThis!=null){
						dialog(contextThis,contextThis. getString(R.string.Share_Faild));
					}else {
						Toast.makeText(MobSDK.getContext(), R.string.Share_Faild, Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

	}
}
