/*
 * Draws up to two lines of bold red text near the bottom-left corner of a bitmap and returns a new
 * bitmap, leaving the input unchanged. Font size and margins scale with the image. The text size
 * is one twenty-fifth of the height with a floor of 18, and the margins are one fiftieth of the
 * width and of the height. The top line sits one and a half text heights above the bottom margin.
 */
package com.velsato.ABCInfra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

public class Watermarker 
{
	private static String tag  = "WatermarkUtility";
    
    private int textColor      = Color.RED;
    private int baseTextSize   = 50;   //default value for textSize
    private boolean underlined = false;
    
    /**
     * Both points are overwritten with the computed positions on every draw, so these starting
     * values never decide where text goes.
     */
    private Point upperPosition = new Point(10,20);
    private Point lowerPosition = new Point(10,50);
    private int textSize = 50;

    private Bitmap drawWatermark(Bitmap bitmap,String top, Point pTop, String bottom, Point pBottom) 
    {
		// create a copy of the bitmap
        Bitmap watermarkedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        
        Canvas canvas = new Canvas(watermarkedBitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        Paint paint = new Paint();
        
        // apply the style to the text
        paint.setColor(textColor);
        
        // calculating an ideal font size
        textSize = (int)(bitmap.getHeight()/25.0);

        // A 1000-pixel-high image gives size 40; a 300-pixel image gives 12, which is raised to
        // 18.
        if(textSize < 18) 
            textSize = 18;            
        
        paint.setTextSize(textSize);
        paint.setUnderlineText(underlined);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true); // improves accuracy of paint

        int margin = 0;

        // For a 1000 x 1000 image with size 40, margin and bottomMargin are both 20. The top
        // baseline is at 1000 - (20 + 60) = 920 and the bottom baseline at 980. The y values are
        // text baselines, so descenders reach into the bottom margin.
        margin = bitmap.getWidth()/50;
        int bottomMargin = bitmap.getHeight()/50;

        if(top != "" && pTop != null) 
        {
            pTop.x = margin;
            pTop.y = (int)(watermarkedBitmap.getHeight() - (bottomMargin + 1.5 * textSize));
 
            // draw watermark text
            canvas.drawText(top, pTop.x, pTop.y, paint);
        }

        if(bottom != "" && pBottom != null)
        {
            pBottom.x = margin;
            pBottom.y = watermarkedBitmap.getHeight() - bottomMargin;

            canvas.drawText(bottom, pBottom.x, pBottom.y, paint);
        }
        
        return watermarkedBitmap; // return modified watermarkedBitmap
    }
    
    public Bitmap addWatermark(Bitmap bitmap, String top, String bottom) 
    {
        return drawWatermark(bitmap, top, upperPosition, bottom, lowerPosition);
    }
}
