package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.free.studio.lockscreen.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * A snow flake animation effect
 * 
 */
final public class SnowEffectView extends BaseEffectView {

    /**
     * Class defining a snow flake object
     * 
     */
    public final class Flake {

        /** The scale to draw image */
        float scale;

        /** The X and Y coordinates */
        float posX;
        float posY;

        /** The alpha to draw image */
        int alpha;

        /** Whether this is a spawned flake */
        boolean spawned;

        /** The bound for drawing the image */
        int boundX;
        int boundY;

        /** The X and Y velocities */
        float velX;
        float velY;

        /** The current phase */
        int phase;

        /** The age of flake, and its lifetime */
        int age;
        int lifetime;

        /** Whether the flake has settled down */
        boolean settled;
    }

    /** The bitmap to show */
    private Bitmap snowBitmap = null;

    /** The screen width and height */
    private int screenWidth;
    private int screenHeight;

    /** The random object to generate random numbers */
    private Random random = new Random();

    /** The flake count. Default is 80 */
    private int flakeCount = 80;

    /** The flakes */
    private ArrayList<Flake> flakes;

    /** The recycled flakes */
    private ArrayList<Flake> recycled;

    /** Whether animation is active */
    private boolean active;

    /** The fall speed */
    private int fallSpeed = 2;

    /** The fall speed range */
    private int speedRange = 5;

    /**
     * Default constructor
     * 
     * @param context app context
     */
    public SnowEffectView(Context context, int lockStyle) {
        // Create the array lists
        flakes = new ArrayList<Flake>();
        recycled = new ArrayList<Flake>();

        // Overrides the field default of 80. It must be set before initFlakes, whose loop creates
        // exactly this many flakes.
        flakeCount = 30;

        // Initialize the flakes
        initFlakes(context);
    }

    /**
     * Initialize the flakes according to flake count
     * 
     * @param context app context
     */
    private void initFlakes(Context context) {
        // A zero screen size makes nextInt(0) throw inside resetFlake. The catch swallows it and
        // leaves the list only partly filled.
        try {
            frameInterval = 20;

            // Get the flake bitmap
            snowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.winter_snow);

            // Get the screen size
            screenWidth = LockScreenUtils.getScreenWidth(context);
            screenHeight = LockScreenUtils.getScreenHeight(context);

            // It is now active
            active = true;

            for (int i = 0; i < flakeCount; i++) {
                // active was set just above, so velX here is a random 0 to 19 per frame.
                float velX = active ? random.nextInt(20) : 0;
                // With speedRange 5 this gives 10 + 0..4, so 10 to 14 per frame.
                float velY = (speedRange * 2) + random.nextInt(speedRange);
                resetFlake(null, velX, velY, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, boolean nextFrame, Paint paint) {
        try {
            // Draw the flakes
            if (null != snowBitmap) {
                // Iterate through all flakes
                for (Flake flake : flakes) {

                    // Captured before the move below, so the out-of-bound test uses the drawn
                    // position, not the updated one.
                    float x = flake.posX;
                    float y = flake.posY;

                    // save/restore undoes this flake's scale so it does not compound onto the next
                    // flake.
                    canvas.save();
                    // Position is drawn in scaled space: on screen it lands at posX * scale. For
                    // example, scale 0.5 and posX 2000 draws at 1000.
                    canvas.scale(flake.scale, flake.scale);
                    // alpha starts at 150 to 405, so values above 255 are clamped. A flake stays
                    // fully opaque until it has counted down below 255.
                    if (flake.alpha < 255) {
                        paint.setAlpha(flake.alpha);
                    }
                    else {
                        paint.setAlpha(255);
                    }
                    // Draw flake with remaining alpha
                    canvas.drawBitmap(snowBitmap, x, y, paint);
                    canvas.restore();

                    // Update the position of flake
                    if (nextFrame) {
                        // State only advances on a new frame, so a redraw without nextFrame shows
                        // the flakes unmoved.
                        flake.posX += flake.velX;
                        flake.posY += flake.velY;

                        // Whether the flake has settled down
                        if (!flake.settled) {
                            // age counts frames. Once age reaches lifetime (20 to 49), settled is
                            // set and age stops counting.
                            flake.age++;
                            // Determine if it has settled according to time
                            if (flake.age >= flake.lifetime) {
                                flake.velY += 0;
                                flake.settled = true;
                            }
                        }

                        // Decrease alpha
                        flake.alpha--;
                    }

                    // If alpha is negative or x / y is out of bound
                    if (((flake.alpha < 0) || (y >= flake.boundY) || (x >= flake.boundX))) {
                        // Spawn a new flake
                        if (flake.spawned) {
                            // Reused flakes drift sideways at fallSpeed (2) rather than the 0 to
                            // 19 of the initial flakes.
                            float velX = active ? fallSpeed : 0;
                            float velY = (speedRange * 2) + random.nextInt(speedRange);
                            // The same object is reused in place, so the list needs no change for
                            // it.
                            resetFlake(flake, velX, velY, false);
                        }
                        // Else mark it as having been recycled.
                        else {
                            recycled.add(flake);
                        }
                    }
                }

                // Remove the recycled flakes
                if (recycled.size() > 0) {
                    // Removal waits until after the loop, because removing from a list during a
                    // for-each throws ConcurrentModificationException.
                    flakes.removeAll(recycled);
                    recycled.clear();
                }
            }
        } catch (Exception e) {
            // Any exception ends the rest of this frame's flakes but not the next frame.
            e.printStackTrace();
        }
    }

    /**
     * Recycle flake object
     * 
     * @param flake the flake to be recycled
     * @param velX X direction velocity
     * @param velY Y direction velocity
     * @param spawn whether to create a new flake and add it to the list
     */
    private void resetFlake(Flake flake, float velX, float velY, boolean spawn) {
        // Create flake
        if (spawn) {
            // With spawn true the passed flake is ignored. With spawn false the caller must pass a
            // non-null flake.
            flake = new Flake();
        }

        // Random size
        flake.scale = random.nextFloat();
        // Scale is kept within 0.3 to 0.7, so random values outside that range pile up at the two
        // ends.
        if (flake.scale < 0.3f) {
            flake.scale = 0.3f;
        }
        else if (flake.scale > 0.7) {
            flake.scale = 0.7f;
        }

        // Flake properties
        flake.spawned = true;
        flake.velX = velX;
        flake.velY = velY;

        // Bounds are in scaled space so the flake spans the whole screen. For example, 1080 / 0.5
        // gives 2160.
        flake.boundX = (int) (screenWidth / flake.scale);
        flake.boundY = (int) (screenHeight / flake.scale);

        // Random initial position
        flake.posX = random.nextInt(flake.boundX);

        // New flakes are scattered over the whole height. Reused ones start 0 to 49 units above
        // the top and fall in.
        if (spawn) {
            flake.posY = random.nextInt(flake.boundY);
        }
        else {
            flake.posY = -random.nextInt(50);
        }

        // Flake reset properties
        flake.settled = false;
        flake.age = 0;
        flake.lifetime = random.nextInt(30) + 20;
        flake.phase = 0;

        // Random initial alpha
        flake.alpha = random.nextInt(256) + 150;

        // Add a newly created flake to the flakes list
        if (spawn) {
            // Only new flakes are appended; reused ones are already in the list.
            flakes.add(flake);
        }
    }

    @Override
    public void release() {
        try {
            snowBitmap.recycle();
            // draw checks snowBitmap before touching flakes, so clearing both turns draw into a
            // no-op.
            snowBitmap = null;
            flakes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
