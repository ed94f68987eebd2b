/*
 * Network image view that clips its own drawing to a rounded rectangle the size of the view. The
 * corner radius is 10 dp, converted to pixels on every draw.
 */
package cn.lanrorel.zkb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角网络图片（头像）
 */
public class RoundImageView extends NetworkImageView {

	/**
	 * Reused across draws and reset each time, so onDraw creates no objects.
	 */
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On a screen with density 2.0 this gives 10 × 2 = 20 px.
		float radius = 10 * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// save and restore bracket the clip so it ends with this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}

}
