package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.free.studio.lockscreen.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Random;

/**
 * Twinkle effect over a fixed array of stars. Each star pulses in size and is re-placed in its own
 * slot when its life runs out.
 */
final public class TwinkleStarView extends BaseEffectView {

    public final class Star {
        /** The X and Y coordinates */
        float posX;
        float posY;

        /** The bound for drawing the image */
        int boundY;
        
        private float pulse;

        private float size;

        boolean growing;

        float scale;
        
        float life;
    }

    /** The bitmap to show */
    private Bitmap starBitmap = null;

    /** The screen width and height */
    private int screenWidth;
    private int screenHeight;
    
    private int offsetX;
    private int offsetY;

    /** The random object to generate random numbers */
    private Random random = new Random();

    /** The star count. Default is 80 */
    private int starCount = 80;

    /** The stars */
    private Star[] stars;

    /**
     * Default constructor
     * 
     * @param context app context
     */
    public TwinkleStarView(Context context, int lockStyle) {
        // Overrides the default of 80. It must come before the array is sized from it.
        starCount = 70;

        stars = new Star[starCount];

        initStars(context);
    }

    /**
     * Initialize the stars according to star count
     * 
     * @param context app context
     */
    private void initStars(Context context) {

        try {
            frameInterval = 40;

            // Get the star bitmap
            starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);

            // Get the screen size
            screenWidth = LockScreenUtils.getScreenWidth(context);
            screenHeight = LockScreenUtils.getScreenHeight(context);
            
            // Half-size negative offsets centre the bitmap on the translated point, so the scaling
            // below grows around the star's centre.
            offsetX = -starBitmap.getWidth() / 2;
            offsetY = -starBitmap.getHeight() / 2;

            for (int i = 0; i < starCount; i++) {
                resetStar(i, 0.0f, 0.0f, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, boolean nextFrame, Paint paint) {
        try {
            // Draw the stars
            for (int i = 0; i < starCount; i++) {
                
                float x = stars[i].posX;
                float y = stars[i].posY;

                canvas.save();
                // The clamp runs before drawing so a 0.05 step past the limit is never drawn. For
                // example, 0.98 + 0.05 = 1.03 is drawn as 1.0, and the star then shrinks.
                if (stars[i].pulse >= 1.0f) {
                    stars[i].pulse = 1.0f;
                    stars[i].growing = false;
                }
                else if (stars[i].pulse < 0.1f) {
                    stars[i].pulse = 0.1f;
                    stars[i].growing = true;
                }
                
                canvas.translate(x, y);
                canvas.scale(stars[i].pulse, stars[i].pulse);
                // The two scales multiply. For example, pulse 0.5 with scale 0.8 draws at 0.4
                // size.
                canvas.scale(stars[i].scale, stars[i].scale);
                canvas.drawBitmap(starBitmap, offsetX , offsetY, paint);
                canvas.restore();
                
                if (nextFrame) {
                    if (stars[i].growing) {
                        stars[i].pulse += 0.05f;
                    }
                    else {
                        stars[i].pulse -= 0.05f;
                    }

                    // life starts at 0.3 to 1.0, so a star lasts about 300 to 1000 frames.
                    stars[i].life -= 0.001f;
                }
                // Checked on every draw, but life only changes on a new frame.
                if (stars[i].life <= 0) {
                    resetStar(i, 0.0f, 0.0f, false);
                }
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        try {
            // The null and isRecycled checks let release run more than once.
            if (null != starBitmap && !starBitmap.isRecycled()) {
                starBitmap.recycle();
                starBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycle star object
     * 
     * @param index the index of the star to be reset
     * @param velX X direction velocity
     * @param velY Y direction velocity
     * @param spawn whether to create a new star
     */
    private void resetStar(int index, float velX, float velY, boolean spawn) {
        // Create star
        Star star;
        if (spawn) {
            star = new Star();
        }
        else {
            // Reuses the existing object in place; only spawn creates a new one.
            star = stars[index];
        }

        // Initial pulse
        star.size = random.nextFloat();
        // Floor of 0.1 matches the pulse minimum in draw and keeps the boundY division finite.
        if (star.size < 0.1f) {
            star.size = 0.1f;
        }
        else if (star.size > 1.0f) {
            star.size = 1.0f;
        }
        
        // Floor of 0.3 gives every star at least about 300 frames.
        star.life = random.nextFloat();
        if (star.life < 0.3f) {
            star.life = 0.3f;
        }
        
        star.pulse = star.size;
        
        // Random size
        star.scale = random.nextFloat();
        // Scale is kept within 0.5 to 1.0.
        if (star.scale < 0.5f) {
            star.scale = 0.5f;
        }
        
        star.growing = true;

        // For example, screenHeight 1920 with size 0.5 gives boundY 3840, so posY is 0 to 3839.
        star.boundY = (int) (screenHeight / star.size);

        // Random initial position
        star.posX = random.nextInt(screenWidth);
        star.posY = random.nextInt(star.boundY);

        // Needed for the spawn case; for reuse it stores the same object again.
        stars[index] = star;
    }
}
