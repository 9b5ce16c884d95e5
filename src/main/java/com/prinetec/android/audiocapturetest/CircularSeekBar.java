/*
 * The view keeps progress as a plain int against max and draws from its own size on every onDraw.
 * setProgress and setMax only store the value and invalidate, with no clamping and no listener
 * call. Only touches reach the listener: start tracking on down, stop tracking on up or cancel,
 * and onProgressChanged with fromUser true each time a down or move sets a progress from the touch
 * angle.
 */
package com.prinetec.android.audiocapturetest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: the circle, the progress arc clockwise from the top, and a pointer at its
 * end. A touch or drag sets the progress from its angle.
 */
public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar seekBar);

		void onStopTrackingTouch(CircularSeekBar seekBar);
	}

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleRect = new RectF();
	private int max = 100;
	private int progress;
	private OnCircularSeekBarChangeListener listener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		// Stroke width is 6 dp in pixels; at density 2 it is 12 px.
		circlePaint.setStrokeWidth(6 * density);
		circlePaint.setColor(Color.GRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(6 * density);
		progressPaint.setColor(Color.rgb(0x00, 0x79, 0x6B));
		pointerPaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pointerRadius = circlePaint.getStrokeWidth() * 1.5f;
		// The circle is inset by the pointer radius so the pointer dot stays inside the view; a
		// 200 by 300 view with a 12 px stroke gets a pointer radius of 18 and a circle radius of
		// 82.
		float radius = Math.min(getWidth(), getHeight()) / 2f - pointerRadius;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		// A max of zero or less draws no arc instead of dividing by zero; progress 25 of 100
		// sweeps 90 degrees.
		float sweep = max > 0 ? 360f * progress / max : 0;
		// Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
		canvas.drawArc(circleRect, -90, sweep, false, progressPaint);
		double angle = Math.toRadians(sweep);
		// Sine for x and minus cosine for y put zero degrees at the top, going clockwise; at 90
		// degrees the pointer sits at (cx + radius, cy).
		canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)),
				pointerRadius, pointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) listener.onStartTrackingTouch(this);
			setProgressFromTouch(event);
			// Returning true on down claims the gesture, so the move and up events come back here.
			return true;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) listener.onStopTrackingTouch(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Clockwise from the top: the right of the circle is a quarter of max, the bottom half. */
	private void setProgressFromTouch(MotionEvent event) {
		// atan2 of the x offset and the upward y offset gives degrees from the top, clockwise,
		// between -180 and 180, and left-half angles are shifted up by 360. A touch straight left
		// of center gives -90, then 270, then 75 of max 100; a touch just left of the top rounds
		// to max.
		double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		if (degrees < 0) degrees += 360;
		setProgress((int) Math.round(degrees / 360 * max));
		if (listener != null) listener.onProgressChanged(this, progress, true);
	}
}
