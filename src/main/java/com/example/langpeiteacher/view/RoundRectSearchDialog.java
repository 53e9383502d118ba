/*
 * Draws a grey rounded-rectangle outline on a white background at fixed pixel coordinates,
 * whatever size the view is measured at.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角矩形的自定义view
 * 
 *
 */
public class RoundRectSearchDialog extends View{

	public RoundRectSearchDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A fresh Paint is built on every draw. The stroke style means only the outline is
		// painted, 5 px wide.
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);//绘制空心图形
		
		canvas.drawColor(Color.rgb(0xff, 0xff, 0xff));// 设置背景颜色
		p.setStrokeWidth(5);// 设置空心边框宽度 
        p.setColor(Color.rgb(0xd0, 0xd0, 0xd0));
		p.setAntiAlias(true);// 设置画笔的锯齿效果
        // The bounds are absolute pixels from the view's top-left corner: 950 px wide and 120 px
        // tall, starting 50 px in. Anything beyond the view's size is clipped.
        RectF borderRect = new RectF(50, 0, 1000, 120);// 设置矩形范围
        canvas.drawRoundRect(borderRect, 40, 400, p);
	}

}
