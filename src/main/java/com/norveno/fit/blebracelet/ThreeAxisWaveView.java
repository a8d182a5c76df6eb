/*
 * Draws a live chart of three-axis samples as red, blue and green lines over a background bitmap,
 * with a vertical axis at x=40 and a zero line at half height. setData appends a sample to a ring
 * buffer sized to the view's width and asks for a redraw, and onDraw replays the whole buffer
 * oldest first. Both lock on that buffer, which only onSizeChanged creates, so setData must not
 * run before the view has been sized. The vertical scale grows whenever a sample exceeds the
 * current maximum and never shrinks.
 */
package com.norveno.fit.blebracelet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norveno.fit.R;

public class ThreeAxisWaveView extends View {

    private ThreeDataBuf dataBuf;
    public float baseLine = 0;
    private Context mContext;

    private Bitmap bgBmp = null;
    private Paint mPaintBg = null;

    Bitmap acce_red;
    Bitmap acce_blue;
    Bitmap acce_green;
    private Paint mPaintX;
    private Paint mPaintY;
    private Paint mPaintZ;
    private Paint mPaintBack;
    private Paint mPaintMark;

    private float viewWidth;
    private float viewHeight;

    /**
     * Value shown at the top and bottom of the chart; it starts at 30 and is raised by setData.
     */
    private int maxAcce = 30;

    /**
     * Last drawn point of each axis as x,y pairs: indexes 0-1 for X, 2-3 for Y, 4-5 for Z.
     */
    private float[] oldX_Y = new float[6];
    
    /**
     * Horizontal pixels per sample.
     */
    private float rateX = 5;
    /**
     * Vertical pixels per unit value: half the view height divided by maxAcce.
     */
    private float rateY;
    private int n;

    public ThreeAxisWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        acce_red = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.acce_red);
        acce_blue= BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.acce_blue);
        acce_green= BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.acce_green);

        mPaintX = new Paint();
        mPaintX.setColor(Color.RED);
        mPaintX.setStrokeWidth(2);
        mPaintX.setAntiAlias(true);
        mPaintY = new Paint();
        mPaintY.setColor(Color.BLUE);
        mPaintY.setStrokeWidth(2);
        mPaintY.setAntiAlias(true);
        mPaintZ = new Paint();
        mPaintZ.setColor(Color.GREEN);
        mPaintZ.setStrokeWidth(2);
        mPaintZ.setAntiAlias(true);

        mPaintBack = new Paint();
        mPaintBack.setColor(Color.WHITE);
        mPaintBack.setStrokeWidth(2);
        mPaintBack.setTextSize(20);
        mPaintBack.setAntiAlias(true);

        mPaintMark = new Paint();
        mPaintMark.setColor(Color.WHITE);
        mPaintMark.setStrokeWidth(2);
        mPaintMark.setAntiAlias(true);
        // Sets the legend letters to the height of the colour icons so the two line up.
        int fontHeight = acce_red.getHeight();
        mPaintMark.setTextSize(fontHeight);

        bgBmp = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.background_threewave);
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
    }

    /**
     * For sample 0 it only seeds the start points at x=40; each later sample draws a segment from
     * the previous point to x=40+counter*5, y=baseLine-value*rateY. Example: height 400 and
     * maxAcce 30 give rateY of about 6.67, so value 15 at counter 3 lands at x=55, y=100.
     */
    void SimpleDraw(Canvas canvas, float[] data, int counter) {
       	if (counter != 0) {
    		float y;
            float x = 40+counter*rateX;

            y = baseLine - data[0] * rateY;
       	    canvas.drawLine(oldX_Y[0], oldX_Y[1], x, y, mPaintX);
       	    oldX_Y[0] = x;
       	    oldX_Y[1] = y;

            y = baseLine - data[1] * rateY;
       	    canvas.drawLine(oldX_Y[2], oldX_Y[3], x, y, mPaintY);
       	    oldX_Y[2] = x;
       	    oldX_Y[3] = y;

            y = baseLine - data[2] * rateY;
       	    canvas.drawLine(oldX_Y[4], oldX_Y[5], x, y, mPaintZ);
       	    oldX_Y[4] = x;
       	    oldX_Y[5] = y;
       	}
       	else {
    		// Walks the x,y pairs, so pair i/2 takes its height from axis value data[i/2].
    		for (int i = 0; i < oldX_Y.length; i+=2) {
    			oldX_Y[i] = 40;
    			oldX_Y[i+1] = baseLine - data[i/2] * rateY;
    		}
    	}
    }
    
    /**
     * Recycles only the background; the three legend bitmaps are left as they are.
     */
    public void destroy() {
        if (bgBmp != null && !bgBmp.isRecycled()) {
            bgBmp.recycle();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holds the buffer lock for the whole pass so setData cannot change the samples mid-draw.
        synchronized(dataBuf) {
            canvas.drawBitmap(bgBmp, 0, 0, mPaintBg);
            
            canvas.drawLine(40, 3, 40, viewHeight, mPaintBack);
            canvas.drawLine(40, 0.5f*viewHeight, viewWidth, 0.5f*viewHeight, mPaintBack);
            canvas.drawText("0",
                    10,
                    0.5f*viewHeight - 5,
                    mPaintBack);
            // The top and bottom labels show the current maxAcce, so they follow any rescale made
            // in setData.
            canvas.drawText(String.valueOf(maxAcce),
                    10,
                    20, mPaintBack);
            canvas.drawText("-"+maxAcce,
                    10,
                    viewHeight - 10, mPaintBack);
            
            // The legend icons sit 100, 70 and 40 pixels from the right edge, each moved up by
            // acce_red's height.
            canvas.drawBitmap(acce_red, viewWidth-100, viewHeight-20-acce_red.getHeight(), null);
            canvas.drawText("X", viewWidth-100+acce_red.getWidth(), viewHeight-20, mPaintMark);
            canvas.drawBitmap(acce_blue, viewWidth-70, viewHeight-20-acce_red.getHeight(), null);
            canvas.drawText("Y", viewWidth-70+acce_blue.getWidth(), viewHeight-20, mPaintMark);
            canvas.drawBitmap(acce_green, viewWidth-40, viewHeight-20-acce_red.getHeight(), null);
            canvas.drawText("Z", viewWidth-40+acce_green.getWidth(), viewHeight-20, mPaintMark);

        	// Draws samples oldest first, so the newest sample is always at the right end.
        	for (int i = 0; i < dataBuf.getLength(); i++) {
        		SimpleDraw(canvas, dataBuf.getData(i), i);
        	}
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        baseLine = 0.5f*viewHeight;
        // Number of slots that span the plot width; for a width of 540, (500/5)+2 = 102 slots hold
        // 101 samples, and the last one lands at x=540.
        n = (int)((viewWidth-40) / rateX) + 2;
        // A resize replaces the buffer, so all earlier samples are dropped.
        dataBuf = new ThreeDataBuf(n);
        rateY = (float) (0.5*viewHeight) / maxAcce;
        // Stretches the background to the view size so onDraw can draw it at 0,0.
        bgBmp = Bitmap.createScaledBitmap(bgBmp, w, h, true);
     }
    
	/**
	 * Expects at least three values (X, Y, Z); values beyond the third are ignored.
	 */
	public void setData(float[] data) {
        synchronized(dataBuf) {

            dataBuf.setData(data);

            // Example: a value of 42.7 with maxAcce 30 sets maxAcce to 43 and recomputes rateY,
            // and the Y and Z checks then compare against 43.
            if (Math.abs(data[0]) > maxAcce) {
                maxAcce = (int) Math.abs(data[0])+1;
                rateY = (float) (0.5*viewHeight) / maxAcce;
            }
            if (Math.abs(data[1]) > maxAcce) {
                maxAcce = (int) Math.abs(data[1])+1;
                rateY = (float) (0.5*viewHeight) / maxAcce;
            }
            if (Math.abs(data[2]) > maxAcce) {
                maxAcce = (int) Math.abs(data[2])+1;
                rateY = (float) (0.5*viewHeight) / maxAcce;
            }

            // invalidate must be called on the UI thread, so this method belongs on that thread.
            invalidate();
        }
	}
}
