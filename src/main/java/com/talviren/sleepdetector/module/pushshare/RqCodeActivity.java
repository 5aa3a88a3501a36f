/*
 * Shows the logged-in user's QR code screen. Once the code's ImageView has a measured size, the
 * user's id is encoded with ZXing into a black-and-white bitmap of exactly that size, and
 * mergeBitmap draws a logo, scaled, over its centre. onResume fills in the nickname, falling back
 * to a default string, and loads the head picture through Universal Image Loader. It shows a
 * default drawable instead when there is no URL or no login. initView must run after
 * setContentView, because it looks up the views that the other methods write to.
 */
package com.talviren.sleepdetector.module.pushshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Hashtable;

public class RqCodeActivity extends ActivityBase {

	private final String tag = "RqCodeActivity";
	private TextView nameTv;
	ImageView avatarImg;
	ImageView qrCodeImg;

	/**
	 * Returns a new RGB_565 bitmap the size of backBitmap, with frontBitmap drawn scaled and
	 * centred on it. A null or zero-sized back image gives null, a null or zero-sized front image
	 * gives backBitmap itself, and any exception while drawing also gives null.
	 */
	private static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
		if (backBitmap != null) {
			if (frontBitmap == null) {
				return backBitmap;
			}

			int backBitmapWidth = backBitmap.getWidth();
			int backBitmapHeight = backBitmap.getHeight();
			int frontBitmapWidth = frontBitmap.getWidth();
			int frontBitmapHeight = frontBitmap.getHeight();

			if (backBitmapWidth == 0 || backBitmapHeight == 0) return null;//背景为空，直接返回null
			if (frontBitmapWidth == 0 || frontBitmapHeight == 0) return backBitmap;//卡通图片为空，直接返回背景

			// The ratio makes the front image a quarter of the back width: a 400-px back and a
			// 100-px logo give 400 / 4 / 100 = 1.0, while a 200-px logo gives 0.5.
			float ratio = backBitmap.getWidth() * 1.0F;
			ratio = ratio / 4;
			ratio = ratio/frontBitmapWidth;

			//创建一个新的和SRC长度宽度一样的位图
			Bitmap bitmap = Bitmap
					.createBitmap(backBitmapWidth, backBitmapHeight, Bitmap.Config.RGB_565);
			try {
				Canvas canvas = new Canvas(bitmap);

				//在 0，0坐标开始画入src
				canvas.drawBitmap(backBitmap, 0, 0, null);

				// The canvas is scaled about the back image's centre, and the front image is then
				// drawn at the offset that centres it unscaled, so it stays centred at its scaled
				// size.
				canvas.scale(ratio, ratio, backBitmapWidth / 2, backBitmapHeight / 2);

				//画入要合并的图片
				canvas.drawBitmap(frontBitmap, (backBitmapWidth - frontBitmapWidth) / 2,
						(backBitmapHeight - frontBitmapHeight) / 2, null);


				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			} catch (Exception e) {
				e.getStackTrace();
				bitmap = null;
			}

			return bitmap;
		}
		return null;
	}


	/**
	 * Looks up the views used later, sets the title text and makes the back button finish the
	 * screen; it needs the layout already set.
	 */
	private void initView() {
		avatarImg = (ImageView) findViewById(R.id.rq_head_img);
		nameTv = (TextView) findViewById(R.id.nickname_tv);
		qrCodeImg = (ImageView) findViewById(R.id.iv_rq_code);
		TextView titleTv = (TextView)findViewById(R.id.top_title_text);
		titleTv.setText(getString(R.string.bottom_tab_qrcode));
		titleTv.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Encodes str at exactly width by height pixels and shows it with the logo merged in. A null
	 * or empty string leaves the image as it was, and encoding errors are only printed.
	 */
	final void createQrCode(String str, int width, int height) {
		try {
			if (str == null || "".equals(str) || str.length() < 1) {
				return;
			}
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
			hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H keeps the most redundancy, which matters here because mergeBitmap covers the
			// code's centre with the logo.
			hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hashtable);
			// Pixels are row-major, so module (x, y) goes to index y * width + x; x = 3, y = 2 in
			// a 100-wide image lands at 203. Set modules become opaque black and the rest opaque
			// white.
			int[] pixelArray = new int[width * height];
			/* 二维矩阵转为一维像素数组(一直横着排) */
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixelArray[y * width + x] = 0xff000000;
					} else {
						pixelArray[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
			// The logo is decoded at its resource size; mergeBitmap rescales it to a quarter of
			// the code's width.
			Bitmap head = BitmapFactory.decodeResource(getResources(), R.drawable.qr_icon_logo);
			Bitmap add = mergeBitmap(bitmap, head);
			qrCodeImg.setImageBitmap(add);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);
		setContentView(R.layout.activity_rq_code);
		initView();
		if (UserManager.getInstance(getApplicationContext()).isLogined()) {
			final String idString = UserManager.getInstance(getApplicationContext()).getUserDto().getId() + "";
			// Encoding waits for a pre-draw callback because the measured size, which fixes the
			// bitmap's size, is only known after layout. The listener stays registered, so each
			// draw pass re-encodes at the current size.
			qrCodeImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					int width = qrCodeImg.getMeasuredWidth();
					int height = qrCodeImg.getMeasuredHeight();
					createQrCode("" + idString, width, height);
					// Returning true lets the pending draw go ahead.
					return true;
				}
			});
		}
	}

	/**
	 * Runs on every resume and re-reads the logged-in user each time. With no login, only the
	 * default head picture is set and the name text is left as laid out.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (UserManager.getInstance(getApplicationContext()).isLogined()) {
			UserDto userDto = UserManager.getInstance(getApplicationContext()).getUserDto();
			String nickname = userDto.getNickName();
			if (TextUtils.isEmpty(nickname)) {
				nickname = getString(R.string.null_nickname);
			}
			if (!TextUtils.isEmpty(userDto.getBirthday()) && userDto.getBirthday().length() == 10) {
				try {
					nameTv.setText(nickname);
				} catch (Exception e) {
					nameTv.setText(nickname);
					e.printStackTrace();
				}
			} else {
				nameTv.setText(nickname);
			}

			String headImgUrl = userDto.getHeadImg();
			if (TextUtils.isEmpty(headImgUrl)) {
				avatarImg.setImageResource(R.drawable.drawer_menu_head);
			} else {
				// The loaded bitmap is set straight on avatarImg; a failed or cancelled load
				// leaves whatever image the view already had.
				ImageLoader.getInstance().loadImage(headImgUrl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						avatarImg.setImageBitmap(bitmap);
					}


					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
			}
		} else {
			avatarImg.setImageResource(R.drawable.drawer_menu_head);
		}
	}
}
