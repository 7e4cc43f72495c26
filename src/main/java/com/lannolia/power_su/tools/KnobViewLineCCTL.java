/*
 * A circular knob view that draws a grey background ring, a colored arc from 135° covering the
 * current sweep, a ring of tick lines with the lit ticks recolored, and a small triangle marking
 * the last lit tick. Touch drags become angle deltas through getAngle, and rotateWheel keeps the
 * running totalDegree within 0..270, copies it into sweepAngle, redraws and notifies both listener
 * types. Progress is sweepAngle divided by ratio (270 / mMax). setMax must therefore run before
 * setProgress so that ratio and the tick step mDegree match the range. onMeasure sets the square
 * size and every radius, and onSizeChanged then builds the arc rectangle once, which onDraw needs.
 */
package com.lannolia.power_su.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lannolia.power_su.R;

public class KnobViewLineCCTL extends View {
	private Context mContext;
	private AttributeSet mAttrs;

	private Bitmap imageOriginal;
	private float pic_radius;
	/**
	 * Scale-and-rotate matrix; scaled once in onMeasure and rotated by each accepted drag step.
	 */
	private Matrix matrix;// 矩阵对象
	/**
	 * Guards the one-time postScale in onMeasure, since onMeasure can run many times.
	 */
	private boolean bool_matrix = false;

	private Paint paint;
	// 轮廓的宽度
	private int progressWidth = 10;
	private int progressBgWidth = 10;

	private Paint progressPaint;
	private Paint progressPaint2;

	private Paint progressBgPaint;

	private int shadowWidth = 40;

	private Drawable thumb;// 手指触摸到的滑动的图片
	private int thumbHalfWidth;// 滑动图片的宽度的一半

	private Drawable mBgDrawable = null;

	int drawableWidth = 0;// 背景图片的宽
	int drawableHeight = 0;// 背景图片的高

	// 整个View的中心位置
	private float centerX;
	private float centerY;
	// 押钮的半径
	private float drawableRadius = 0;

	private Paint paintAT;

	private Paint paintTL;

	// 每个进度值对应的角度
	private float ratio = 0;

	// 当前的旋转角度
	private int rotationDegrees = 0;
	// 最大的数值
	private int mMax = 100;
	// 当前的进度
	private int mprogress = 0;
	// 半径
	private float radius;
	// 内圆的半径
	private float InsideRadius = 0;

	private float OutsideRadius = 0;

	private float TL_inside_point_radius = 0;
	private float TL_outside_point_radius = 0;
	private float AT_outside_point_radius = 0;

	// 内圆的线宽度
	private float inside_line_width = 0;
	private float inside_point_radius = 0;
	private float outside_point_radius = 0;
	// 内圆的小点颜色
	private int inside_point_color = 0;
	// 内圆的颜色
	private int inside_cir_color = 0;
	// 外圆的小点颜色按下时
	private int outside_point_color_press = 0;
	// 外圆的小点颜色正常时
	private int outside_point_color_normal = 0;
	// 外圆的线颜色按下时
	private int outside_line_color_press = 0;
	// 外圆的线颜色正常时
	private int outside_line_color_normal = 0;

	private Paint PaintInsidePoint;
	private Paint PaintInsideCir;
	private Paint PaintOutsidePointPress;
	private Paint PaintOutsidePointNormal;

	private Drawable left;
	private Drawable right;
	private OnProgressChangeListener mProListener;

	/**
	 * Number of tick lines around the ring; setMax sets mDegree = 360 / AnglePart, so 90 parts
	 * gives a 4° spacing and one full circle.
	 */
	private float AnglePart = 90;

	private float AngleStart = 135;
	private float AngleMax = 270;
	/**
	 * Evaluated at field initialisation: 135 + 270 = 405.
	 */
	private float AngleEnd = AngleStart + AngleMax;

	/**
	 * Angle between neighbouring ticks; stays 0 until setMax runs.
	 */
	private float mDegree = 0;

	private RectF rect;
	private RectF arcRect;

	private RotateChangeListener listener;

	private static final float PROGRESS_RATIO = 0.08f;

	private static final float PROG_RATIO = 0.7f;

	/**
	 * Accumulated rotation in degrees; rotateWheel keeps it within 0..270 and passes it to
	 * RotateChangeListener.
	 */
	private float totalDegree;
	/**
	 * Length of the drawn arc from START_ANGLE; getProgress derives the progress from it.
	 */
	private float sweepAngle = 0;

	/**
	 * Side of the square view; isTouchWheel accepts touches within min / 2 of the centre.
	 */
	private int min;

	private static final float START_ANGLE = 135;
	private static final float MAX_SWEEP_ANGLE = 270;

	/**
	 * Zero until the first onSizeChanged; this lets onSizeChanged run its setup once and makes
	 * setAngle return before notifying. getAngle also uses half of it as the centre.
	 */
	private int wheelWidth;
	private int wheelHeight;

	private boolean touchable = true;

	/**
	 * mAttrs must be stored before init, because initView reads the styled attributes from it.
	 */
	public KnobViewLineCCTL(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		init(context);
		// 使用软件绘制层
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Holds a single listener; a new call replaces the previous one.
	 */
	public void setRotateChangeListener(RotateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度和宽度一样
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Example: a spec of 300x300 gives min 300. The int min / 2 = 150 then gives radius 90,
		// pic_radius 105, InsideRadius 75, tick radii 105 and 124.5, AT radius 139.5 and
		// OutsideRadius 147.
		min = Math.min(width, height);
		setMeasuredDimension(min, min);
		// 圆心的坐标: the centre of the measured square
		centerX = min / 2f;
		centerY = min / 2f;
		// 半径=宽/2
		drawableRadius = min / 2;
		// outer circle
		OutsideRadius = min / 2f - 3;
		// thumb point radius:
		radius = (float) (min / 2 * 0.6);
		thumbRadius = (float) (min / 2 * 0.6);
		pic_radius = min / 2 * 0.7f;
		// inside circle radius:
		InsideRadius = (float) (min / 2 * 0.5);
		TL_inside_point_radius = (float) (min / 2 * 0.7);
		TL_outside_point_radius = (float) (min / 2 * 0.83);
		AT_outside_point_radius = (float) (min / 2 * 0.93);
		drawableWidth = drawableHeight = min;
		if (!bool_matrix) {
			bool_matrix = true;// 只需缩放一次，多次缩放后图片会失真
			// step 2　：缩放
			matrix.postScale((pic_radius * 2) / min, (pic_radius * 2) / min);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change, while the wheel size is still 0, so later resizes
		// keep the first rectangles.
		if (0 == wheelHeight || 0 == wheelWidth) {
			wheelHeight = min;
			wheelWidth = min;
			progressPaint.setStrokeWidth(progressWidth);
			progressPaint2.setStrokeWidth(progressWidth);

			if (null != listener) {
				listener.onRoateChange(totalDegree, true);
			}
			arcRect = new RectF(centerX - radius, centerY - radius, centerX
					+ radius, centerY + radius);
			// rect reaches shadowWidth beyond the arc radius on every side.
			float r2 = radius + shadowWidth;
			rect = new RectF(centerX - r2, centerY - r2, centerX + r2, centerY
					+ r2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画圆
		canvas.drawCircle(centerX, centerY, OutsideRadius, paint);

		// A full 360° sweep in the background colour lies under the progress arc drawn next.
		canvas.drawArc(arcRect, START_ANGLE, 360, false, progressBgPaint);
		drawProgress(canvas);
		// calculatePointerPosition returns offsets from the origin, so the tick and triangle
		// drawing needs the origin at the centre.
		canvas.translate(centerX, centerY);
		// Draw line:
		drawTLinePbg(canvas);
		drawTLineProgress(canvas);
	}

	private void drawTLinePbg(Canvas canvas) {
		// 315° in calculatePointerPosition's convention is the lower-left, and subtracting mDegree
		// moves clockwise on screen. This matches drawArc's 135° start.
		float startAngel = AngleStart + 180;
		paintTL.setColor(mContext.getResources().getColor(
				R.color.mastervolume_seekbar_progress_bg_color));
		for (int i = 0; i < AnglePart; i++) {
			float[] pointOutside = calculatePointerPosition(startAngel,
					TL_outside_point_radius);
			float[] pointInside = calculatePointerPosition(startAngel,
					TL_inside_point_radius);
			startAngel = startAngel - mDegree;
			canvas.drawLine(pointInside[0], pointInside[1], pointOutside[0],
					pointOutside[1], paintTL);
		}
	}

	private void drawTLineProgress(Canvas canvas) {
		float startAngel = AngleStart + 180;
		paintTL.setColor(mContext.getResources().getColor(
				R.color.mastervolume_seekbar_progress_color));
		// Lights the ticks the arc covers, one per mDegree of sweepAngle and the one at its start;
		// example: a 168° sweep at a 4° step lights 43 ticks. Progress 0 still lights one tick.
		int process_step = (int) (sweepAngle / mDegree) + 1;
		if (process_step == 0) {
			process_step = 1;
		}
		for (int i = 0; i < process_step; i++) {
			float[] pointOutside = calculatePointerPosition(startAngel,
					TL_outside_point_radius);
			float[] pointInside = calculatePointerPosition(startAngel,
					TL_inside_point_radius);
			startAngel = startAngel - mDegree;
			canvas.drawLine(pointInside[0], pointInside[1], pointOutside[0],
					pointOutside[1], paintTL);
		}
		paintAT.setColor(mContext.getResources().getColor(
				R.color.mastervolume_seekbar_progress_color));
		// Angle of the last lit tick. The triangle's tip sits at AT_outside_point_radius and its
		// base spans ±2° at the larger OutsideRadius, so it points inward.
		startAngel = AngleStart + 180 - mDegree * (process_step - 1);
		Path path = new Path();
		float[] pointOutsidex = calculatePointerPosition(startAngel,
				AT_outside_point_radius);
		path.moveTo(pointOutsidex[0], pointOutsidex[1]);

		// first point
		float[] pointOutside1 = calculatePointerPosition(startAngel - 2,
				OutsideRadius);
		path.lineTo(pointOutside1[0], pointOutside1[1]);

		// second point
		float[] pointOutside2 = calculatePointerPosition(startAngel + 2,
				OutsideRadius);
		path.lineTo(pointOutside2[0], pointOutside2[1]);
		// close our path.
		path.close();
		canvas.drawPath(path, paintAT);
	}

	private void drawProgress(Canvas canvas) {
		// Both paints take their colour from color_main and get their stroke width in
		// onSizeChanged. The arc's length follows sweepAngle in degrees.
		canvas.drawArc(arcRect, START_ANGLE, sweepAngle, false, progressPaint);
		canvas.drawArc(arcRect, START_ANGLE, sweepAngle, false, progressPaint2);
	}

	private void drawFullCir(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, thumbRadius, PaintInsideCir);
	}

	/**
	 * 绘制背景样式
	 * 
	 * @param canvas
	 */
	private void drawDrawBg(Canvas canvas) {
		// 绘制背景样式
		mBgDrawable.setBounds((int) (centerX - OutsideRadius),
				(int) (centerY - OutsideRadius),
				(int) (centerX + OutsideRadius),
				(int) (centerY + OutsideRadius));
		// 旋转Canvas
		canvas.rotate((mprogress) * 3, centerX, centerY);

		// 保存旋转角度
		rotationDegrees = mprogress;
		// 绘制图片
		mBgDrawable.draw(canvas);
	}

	/**
	 * 绘制滑动的图片
	 * 
	 * @param canvas
	 */
	private void drawDrawables(Canvas canvas) {
		// Delegates to drawThumb.
		drawThumb(canvas);
	}

	private float thumbRadius;

	/**
	 * thumb
	 * 
	 * @param canvas
	 */
	@SuppressWarnings("unused")
	private void drawThumb(Canvas canvas) {
		// Uses drawArc's convention (0° at the right, clockwise), so the thumb lands at the arc's
		// end point on the thumbRadius circle.
		double th = Math.toRadians(START_ANGLE + sweepAngle);
		// 得到位置坐标
		double iconX = centerX + thumbRadius * Math.cos(th);
		double iconY = centerY + thumbRadius * Math.sin(th);
		// The thumb bounds are centred on the origin, so translating puts its centre on the arc
		// end; save/restore keeps that translation out of later drawing.
		canvas.save();
		canvas.translate((float) iconX, (float) iconY);
		thumb.draw(canvas);
		canvas.restore();
	}

	private void drawOutsidePointPbg(Canvas canvas) {
		// Draw outside point:
		float startAngel = 325;
		// One dot per step from 325° at ratio degrees apart. For i up to and including mprogress,
		// a pressed dot is drawn over the normal one.
		for (int i = 0; i < mMax; i++) {
			float[] pointOutside = calculatePointerPosition((startAngel - i
					* ratio), OutsideRadius);
			// 绘制外圆的小点
			canvas.drawCircle(pointOutside[0], pointOutside[1],
					outside_point_radius, PaintOutsidePointNormal);
			if (i <= mprogress) {
				canvas.drawCircle(pointOutside[0], pointOutside[1],
						outside_point_radius, PaintOutsidePointPress);
			}

		}
	}

	/**
	 * Uses offsets from the origin like the tick drawing, so it expects a canvas already
	 * translated to the centre.
	 */
	private void drawInsidePoint(Canvas canvas) {
		// Draw inside Point:
		float[] pointInside = calculatePointerPosition((320 - sweepAngle),
				InsideRadius);
		// 绘制内圆的点
		canvas.drawCircle(pointInside[0], pointInside[1], inside_point_radius,
				PaintInsidePoint);
	}

	/**
	 * Sin gives x and cos gives y: 0° gives (0, r), straight down on screen, and 90° gives (r, 0),
	 * to the right, so lowering the angle moves clockwise.
	 */
	private float[] calculatePointerPosition(float angle, float radius) {
		float mPosX, mPosY;
		mPosX = (float) Math.sin(Math.PI * angle / 180) * radius;
		mPosY = (float) Math.cos(Math.PI * angle / 180) * radius;
		float[] pointerPoint = { mPosX, mPosY };
		return pointerPoint;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	private class WheelTouchListener implements OnTouchListener {
		private double startAngle;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A touch outside the circle returns false and the gesture is not consumed here.
				if (!isTouchWheel((int) event.getX(), (int) event.getY())) {
					return false;
				}
				// While touchable is false, ACTION_DOWN returns false before any start callback, as
				// no up event and so no stop callback follows.
				if (!touchable) {
					return false;
				}
				startAngle = getAngle(event.getX(), event.getY());
				if (null != listener) {
					listener.onRotateChangeStart(totalDegree);
				}
				if (null != mProListener) {
					mProListener.onStartTrackingTouch(KnobViewLineCCTL.this,
							getProgress());
				}
				break;

			case MotionEvent.ACTION_MOVE:

				double currentAngle = getAngle(event.getX(), event.getY());
				// getAngle counts counterclockwise, so a clockwise drag gives a positive delta.
				// Example: from 90° (top) to 80° gives +10.
				float sweepAngle = (float) (startAngle - currentAngle);
				rotateWheel(sweepAngle);
				startAngle = currentAngle;
				break;

			case MotionEvent.ACTION_UP:
				if (null != listener) {
					listener.onRotateChangeEnd(totalDegree);
				}
				if (null != mProListener) {
					mProListener.onStopTrackingTouch(KnobViewLineCCTL.this,
							getProgress());
				}
				break;
			}
			// Every event that gets here asks the parent not to intercept, so scrolling containers
			// don't take over the drag.
			requestDisallowInterceptTouchEvent();
			return true;
		}
	}

	private void rotateWheel(float sweepAngle) {
		float rawSweepAngle = sweepAngle;
		// Handles crossing the 0°/360° line; example: from 5° to 355° gives -350, corrected to
		// +10.
		if (sweepAngle > 300) {
			sweepAngle = sweepAngle - 360;
		} else if (sweepAngle < -300) {
			sweepAngle = sweepAngle + 360;
		}

		float x = totalDegree + sweepAngle;
		// A step that would leave 0..270 is dropped, not clamped. Example: at 268, a +5 step (273)
		// is ignored and the knob stays at 268.
		if (x > MAX_SWEEP_ANGLE || x < 0) {
			return;
		}
		// The matrix receives rawSweepAngle, the delta as it was before the ±360 correction.
		matrix.postRotate(rawSweepAngle, wheelWidth / 2, wheelHeight / 2);

		// x is already within 0..270 here, so the modulo and the negative correction leave it
		// unchanged.
		totalDegree = x % 360;
		if (totalDegree < 0) {
			totalDegree = totalDegree + 360;
		}
		// Mirrors the rotation into the drawn arc; getProgress then derives progress from it.
		this.sweepAngle = totalDegree;
		invalidate();
		if (null != listener) {
			listener.onRoateChange(totalDegree, true);
		}
		if (null != mProListener) {
			mProListener.onProgressChanged(this, true, getProgress());
		}
	}

	/**
	 * Receives raw degrees; onRoateChange is spelled as declared.
	 */
	public interface RotateChangeListener {
		public void onRoateChange(float totalDegree, boolean fromUser);

		public void onRotateChangeStart(float totalDegree);

		public void onRotateChangeEnd(float totalDegree);
	}

	private void setAngle(float angle) {
		setAngle(angle, false);
	}

	private void setAngle(float angle, boolean isNotify) {
		// Takes the absolute value modulo 360: -30 gives 30 and 400 gives 40.
		totalDegree = Math.abs(angle) % 360;
		if (0 == wheelWidth || 0 == wheelHeight) {
			return;
		}
		if (null != listener && isNotify) {
			listener.onRoateChange(totalDegree, false);
		}
		// The progress listener is told even when isNotify is false.
		if (null != mProListener) {
			mProListener.onProgressChanged(this, false, getProgress());
		}
	}

	private double getAngle(double xTouch, double yTouch) {
		// Moves the origin to the centre and flips y upward. The result is 0..360 counterclockwise
		// from the right; a touch straight above the centre gives asin(1) = 90. A touch exactly at
		// the centre divides 0 by 0 and yields NaN.
		double x = xTouch - (wheelWidth / 2d);
		double y = wheelHeight - yTouch - (wheelHeight / 2d);

		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		case 2:
			return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		case 3:
			// In quadrant 3 asin is negative, so 180 plus its magnitude gives 180..270.
			return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		default:
			// ignore, does not happen
			return 0;
		}
	}

	/**
	 * Points on an axis count toward quadrants 1 or 4 for x >= 0 and 2 for negative x.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	/**
	 * Keeps screen y pointing down and returns atan in -90..90, so opposite quadrants give the
	 * same value.
	 */
	private double getAngle2(double xTouch, double yTouch) {
		double x = xTouch - (wheelWidth / 2d);
		double y = yTouch - (wheelHeight / 2d);
		return Math.toDegrees(Math.atan(y / x));
	}

	private boolean isTouchWheel(int x, int y) {
		// Measures from getWidth / 2, getHeight / 2, which uses integer division.
		return (getTouchRadius(x, y) < (min / 2));
	}

	private double getTouchRadius(int x, int y) {
		return Math.hypot(x - getWidth() / 2, y - getHeight() / 2);
	}

	private void requestDisallowInterceptTouchEvent() {
		ViewParent p = getParent();
		if (p != null) {
			p.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void init(Context context) {
		// Reuses and resets an existing matrix instead of allocating a new one.
		if (matrix == null) {
			matrix = new Matrix();
		} else {
			matrix.reset();
		}
		
		setOnTouchListener(new WheelTouchListener());
		// initView must run before the point paints below, which use the colours it reads.
		initView();
		// 初始化滑动图片
		thumb = context.getResources().getDrawable(R.drawable.chs_thumb_normal);
		thumbHalfWidth = (int) context.getResources().getDimension(
				R.dimen.mainSeekbarthumbHalfWidth);// 图片宽度的一半
		// Centred on the origin so that drawThumb's translate positions the thumb by its centre.
		thumb.setBounds(-thumbHalfWidth, -thumbHalfWidth, thumbHalfWidth,
				thumbHalfWidth);

		// 画笔
		paint = new Paint();
		// 设置画笔为空心
		paint.setStyle(Paint.Style.STROKE);
		// 设置抗锯齿
		paint.setAntiAlias(true);
		// 设置轮廓宽度
		paint.setStrokeWidth(context.getResources().getDimension(
				R.dimen.mainSeekbarLineOutside_width));
		// 画笔颜色
		paint.setColor(context.getResources().getColor(
				R.color.mastervolume_seekbar_progress_bg_color));
		// =====================================================
		paintTL = new Paint();
		// 设置画笔为实心
		paintTL.setStyle(Paint.Style.FILL);
		// 设置抗锯齿
		paintTL.setAntiAlias(true);
		// 设置轮廓宽度
		paintTL.setStrokeWidth(context.getResources().getDimension(
				R.dimen.mainSeekbarLineT_width));
		// 画笔颜色
		paintTL.setColor(context.getResources().getColor(
				R.color.mastervolume_seekbar_progress_bg_color));
		// =====================================================
		paintAT = new Paint();
		// 设置画笔为实心
		paintAT.setStyle(Paint.Style.FILL);
		// 设置抗锯齿
		paintAT.setAntiAlias(true);
		// 设置轮廓宽度
		paintAT.setStrokeWidth(context.getResources().getDimension(
				R.dimen.mainSeekbarLineT_width));
		// 画笔颜色
		paintAT.setColor(context.getResources().getColor(
				R.color.mastervolume_seekbar_progress_color));

		// 初始化进度条画笔对象
		progressBgPaint = new Paint();
		progressBgPaint.setStyle(Paint.Style.STROKE);
		progressBgPaint.setColor(context.getResources().getColor(
				R.color.mastervolume_seekbar_progress_bg_color));
		progressBgPaint.setAntiAlias(true);
		progressBgPaint.setStrokeCap(Paint.Cap.ROUND);
		progressBgPaint.setStrokeWidth(context.getResources().getDimension(
				R.dimen.mainSeekbarProgressLineBgWidth_width));
		// 初始化进度条画笔对象
		progressPaint = new Paint();
		progressPaint.setColor(context.getResources().getColor(R.color.color_main));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

		progressPaint2 = new Paint();
		progressPaint2.setColor(context.getResources().getColor(R.color.color_main));
		progressPaint2.setStyle(Paint.Style.STROKE);
		progressPaint2.setAntiAlias(true);
		progressPaint2.setStrokeCap(Paint.Cap.ROUND);

		PaintInsidePoint = new Paint();
		PaintInsidePoint.setColor(inside_point_color);
		PaintInsidePoint.setAntiAlias(true);

		PaintInsideCir = new Paint();
		PaintInsideCir.setColor(inside_cir_color);
		PaintInsideCir.setAntiAlias(true);

		PaintOutsidePointPress = new Paint();
		PaintOutsidePointPress.setColor(outside_point_color_press);
		PaintOutsidePointPress.setAntiAlias(true);

		PaintOutsidePointNormal = new Paint();
		PaintOutsidePointNormal.setColor(outside_point_color_normal);
		PaintOutsidePointNormal.setAntiAlias(true);

		// 初始化背景图片
		mBgDrawable = context.getResources().getDrawable(
				R.drawable.chs_master_vol_indicator);

		// With the default mMax of 100, ratio is 2.7 degrees per step.
		ratio = AngleMax / mMax;

		// 画布刷新
		invalidate();
	}

	private void initView() {
		TypedArray a = mContext.obtainStyledAttributes(mAttrs,
				R.styleable.KNOB);
		inside_point_radius = a.getDimension(R.styleable.KNOB_inside_point_radius,
				4);
		outside_point_radius = a.getDimension(
				R.styleable.KNOB_outside_point_radius, 2);
		inside_cir_color = a.getColor(R.styleable.KNOB_inside_cir_color, mContext
				.getResources().getColor(android.R.color.darker_gray));
		inside_point_color = a.getColor(R.styleable.KNOB_inside_point_color,
				mContext.getResources().getColor(android.R.color.darker_gray));
		outside_point_color_press = a.getColor(
				R.styleable.KNOB_outside_point_color_press, mContext
						.getResources().getColor(android.R.color.darker_gray));
		outside_point_color_normal = a.getColor(
				R.styleable.KNOB_outside_point_color_normal, mContext
						.getResources().getColor(android.R.color.darker_gray));
		outside_line_color_press = a.getColor(
				R.styleable.KNOB_outside_line_color_press, mContext
						.getResources().getColor(android.R.color.darker_gray));
		outside_line_color_normal = a.getColor(
				R.styleable.KNOB_outside_line_color_normal, mContext
						.getResources().getColor(android.R.color.darker_gray));
		inside_line_width = a.getDimension(
				R.styleable.KNOB_inside_line_width, 2);
		progressWidth = (int) mContext.getResources().getDimension(
				R.dimen.mainSeekbarProgressLineWidth_width);
		progressBgWidth = (int) mContext.getResources().getDimension(
				R.dimen.mainSeekbarProgressLineBgWidth_width);

		// The TypedArray is recycled only after every value has been read.
		a.recycle();
	}

	public void setMax(int max) {
		// Stores one more than requested, so getMax returns max + 1. Example: setMax(100) gives
		// mMax 101, ratio 270 / 101 ≈ 2.67, and mDegree 4.
		mMax = max + 1;
		ratio = AngleMax / mMax;
		mDegree = (360 / AnglePart);
	}

	public void setProgress(int progress) {
		// No range check and no listener call. Example: with ratio 2.7, progress 50 gives
		// sweepAngle 135 and totalDegree 135.
		mprogress = progress;
		sweepAngle = mprogress * ratio;
		setProgressAngle(sweepAngle);
		invalidate();
	}

	private void setProgressAngle(float angle) {
		totalDegree = Math.abs(angle) % 360;
	}

	public int getProgress() {
		// Truncates; example: sweepAngle 100 with ratio 2.7 gives 37.03, so 37. This assignment is
		// what updates mprogress during a drag, and rotateWheel calls getProgress only when a
		// progress listener is set.
		mprogress = (int) (sweepAngle / ratio);
		return mprogress;
	}

	public int getMax() {
		return mMax;
	}

	public void setProgressChangeListener(OnProgressChangeListener listener) {
		this.mProListener = listener;
	}

	public interface OnProgressChangeListener {
		/**
		 * byUser is true from rotateWheel and false from setAngle.
		 */
		void onProgressChanged(KnobViewLineCCTL wheelView, boolean byUser,
				int progress);

		void onStartTrackingTouch(KnobViewLineCCTL wheelView, int progress);

		void onStopTrackingTouch(KnobViewLineCCTL wheelView, int progress);
	}
}
