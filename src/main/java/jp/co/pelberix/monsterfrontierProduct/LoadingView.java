/*
 * Fills the view with translucent black and animates a loading image near the top-right corner.
 * Sixteen bitmaps are decoded once in the constructor. LoadingAnimationHandler advances frameIndex
 * every 60 ms and invalidates the view, and onDraw draws frames[frameIndex-1]. onAttachedToWindow
 * starts that message loop, and onDetachedFromWindow clears attached so the handler stops
 * rescheduling.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class LoadingView extends View {
	private Paint paint = new Paint();
	// アニメーション用の画像素材の配列
	private Bitmap[] frames = new Bitmap[16];
	/**
	 * onDraw clamps this to 1..16 before indexing, so index 0 shows the first bitmap and 5 shows
	 * frames[4].
	 */
	int frameIndex = 0;

	// Default Values.
	private int screenWidth;
	private int screenHeight;
	private int frameWidth;
	private int frameHeight;

	// AnimationHandler
	private Handler _handler = new LoadingAnimationHandler(this);
	boolean attached;

	@SuppressWarnings("deprecation")
	public LoadingView(Context context) {
		super(context);

		// 画像を配列に設定
		Resources r = this.getContext().getResources();
		frames[0] = BitmapFactory.decodeResource(r, R.drawable.loading_01);
		frames[1] = BitmapFactory.decodeResource(r, R.drawable.loading_02);
		frames[2] = BitmapFactory.decodeResource(r, R.drawable.loading_03);
		frames[3] = BitmapFactory.decodeResource(r, R.drawable.loading_04);
		frames[4] = BitmapFactory.decodeResource(r, R.drawable.loading_05);
		frames[5] = BitmapFactory.decodeResource(r, R.drawable.loading_06);
		frames[6] = BitmapFactory.decodeResource(r, R.drawable.loading_07);
		frames[7] = BitmapFactory.decodeResource(r, R.drawable.loading_08);
		frames[8] = BitmapFactory.decodeResource(r, R.drawable.loading_09);
		frames[9] = BitmapFactory.decodeResource(r, R.drawable.loading_10);
		frames[10] = BitmapFactory.decodeResource(r, R.drawable.loading_11);
		frames[11] = BitmapFactory.decodeResource(r, R.drawable.loading_12);
		frames[12] = BitmapFactory.decodeResource(r, R.drawable.loading_13);
		frames[13] = BitmapFactory.decodeResource(r, R.drawable.loading_14);
		frames[14] = BitmapFactory.decodeResource(r, R.drawable.loading_15);
		frames[15] = BitmapFactory.decodeResource(r, R.drawable.loading_16);

		// スクリーンサイズを取得して変数に格納
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		screenWidth  = disp.getWidth();
		screenHeight = disp.getHeight();

		// 画像の表示位置を設定
		frameWidth  = 100;
		frameHeight = 100;
		setMeasuredDimension(50, 50);
	}

	@Override
	protected void onAttachedToWindow() {
		attached = true;
		// 最初のメッセージ
		_handler.sendEmptyMessageDelayed(0, 60L);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The handler checks attached on its next message and stops without sending another.
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 描画
		canvas.drawColor(Color.argb(150, 0, 0, 0));

		// 最適化、念のため前後
		if (frameIndex == 0) {
			frameIndex = 1;
		}
		if (frameIndex >= 16) {
			frameIndex = 16;
		}

		try {
			canvas.drawBitmap(frames[frameIndex-1], screenWidth - frameWidth - 20, 10.0F, paint);
		} catch(Exception e) {
			if( e != null ){
				Log.e(getClass().getName(), e.getMessage());
			}
		}
	}
}
