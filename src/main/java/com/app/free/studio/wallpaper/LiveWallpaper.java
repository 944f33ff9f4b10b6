/*
 * Shows one still image as the live wallpaper, stretched to fill the surface. The engine
 * constructor picks the image: a cropped gallery path, else the gallery path, else a bundled
 * resource chosen by a saved index, and it falls back to the bundled resource when the gallery
 * route throws. The decoded bitmap goes into the service field, so each new engine replaces it,
 * and the service's onDestroy recycles it. Drawing happens only in onSurfaceChanged: it sets
 * srcRect to the whole bitmap and dstRect to the whole surface, then paints one frame.
 */
package com.app.free.studio.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.settings.IosWallpaper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaper extends WallpaperService {

    /** The screen width and height */
    private int screenWidth;
    private int screenHeight;

    /**
     * Drawing from srcRect to dstRect stretches each axis on its own, so aspect ratio is not kept;
     * a 720x1280 bitmap on a 1080x1920 surface is scaled by 1.5 in both directions.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private Bitmap wallpaper;

    @Override
    public void onCreate() {
        super.onCreate();
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks for null and for an already recycled bitmap, so a bitmap the engine never loaded
        // is not touched.
        try {
            if (null != wallpaper && !wallpaper.isRecycled()) {
                wallpaper.recycle();
                wallpaper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Wallpaper engine class to handle lock screen creation, events and etc.
     * 
     */
    final class WallpaperEngine extends Engine {

        private Paint paint;

        /**
         * The default constructor
         */
        public WallpaperEngine() {
            InputStream is = null;
            paint = new Paint();
            // SRC mode writes the bitmap's pixels, alpha included, straight over the surface
            // instead of blending them with what was drawn before.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            // Index into the bundled wallpapers; an index outside wallpaperIds throws in both
            // attempts below and leaves wallpaper null.
            int wallpaperIndex = LockScreenUtils.getInt(LiveWallpaper.this, "key_set_wallpaper", 0);
            // An empty string means no gallery image is set; the cropped path is checked first, so
            // it wins over the uncropped one.
            String path = LockScreenUtils.getString(LiveWallpaper.this, "key_gallery_wallpaper_crop", "");
            if ("".equals(path)) {
                path = LockScreenUtils.getString(LiveWallpaper.this, "key_gallery_wallpaper", "");
            }
            try {
                if ("".equals(path)) {
                    is = LiveWallpaper.this.getResources().openRawResource(IosWallpaper.wallpaperIds[wallpaperIndex]);
                    wallpaper = BitmapFactory.decodeStream(is);
                }
                else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A bounds-only pass reads the image size without allocating pixels, which
                    // calculateSampleSize needs.
                    opts.inJustDecodeBounds = true;
                    // This first stream is read only for opts.outWidth and opts.outHeight and is
                    // then closed, so the real decode opens the file again.
                    FileInputStream boundsStream = new FileInputStream(path);
                    BitmapFactory.decodeStream(boundsStream, null, opts);
                    boundsStream.close();

                    // The target size is the screen size
                    int dstWidth = LockScreenUtils.getScreenWidth(LiveWallpaper.this);
                    int dstHeight = LockScreenUtils.getScreenHeight(LiveWallpaper.this);
                    // Account for scaling (if necessary)
                    opts.inSampleSize = LockScreenUtils.calculateSampleSize(opts, dstWidth, dstHeight);

                    // Decode image, but with scaling
                    opts.inJustDecodeBounds = false;
                    FileInputStream imageStream = new FileInputStream(path);
                    Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, opts);
                    imageStream.close();

                    if (bmp != null) {
                        // Scales down only when sampling still leaves the image wider or taller
                        // than the screen; smaller images are stretched later by drawBitmap.
                        if (bmp.getWidth() > dstWidth || bmp.getHeight() > dstHeight) {
                            bmp = LockScreenUtils.scaleBitmap(bmp, LockScreenUtils.getScreenWidth(LiveWallpaper.this),
                                    LockScreenUtils.getScreenHeight(LiveWallpaper.this));
                        }
                    }
                    if (null != bmp) {
                        // Any bitmap already held is recycled before the new one replaces it.
                        if (null != wallpaper && !wallpaper.isRecycled()) {
                            wallpaper.recycle();
                            wallpaper = null;
                            wallpaper = bmp;
                            System.gc();
                        }
                        else
                            wallpaper = bmp;
                    }
                    else
                        throw new IOException("Cannot decode " + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    is = LiveWallpaper.this.getResources().openRawResource(IosWallpaper.wallpaperIds[wallpaperIndex]);
                    wallpaper = BitmapFactory.decodeStream(is);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                // Only the bundled-resource stream is kept in is; the gallery file streams are
                // closed inside the try.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (null != wallpaper && !wallpaper.isRecycled()) {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = wallpaper.getWidth();
                srcRect.bottom = wallpaper.getHeight();
            }
        }

        @Override
        final public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        final public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            setTouchEventsEnabled(true);
        }

        @Override
        final public void onDestroy() {
            super.onDestroy();
        }

        @Override
        final public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The surface size handed in here, not the value from LockScreenUtils, sets the
            // destination rectangle.
            screenWidth = width;
            screenHeight = height;

            // If wallpaper is null, the exception stops the rectangle updates and leaves the
            // earlier values, and the null check below skips the draw.
            try {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = wallpaper.getWidth();
                srcRect.bottom = wallpaper.getHeight();
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = screenWidth;
                dstRect.bottom = screenHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }

            SurfaceHolder h = getSurfaceHolder();
            // One frame is drawn for each size change; the canvas must be unlocked and posted for
            // it to appear on screen.
            Canvas canvas = h.lockCanvas();
            canvas.save();
            try {
                if (null != wallpaper && !wallpaper.isRecycled()) {
                    canvas.drawBitmap(wallpaper, srcRect, dstRect, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restore();
            h.unlockCanvasAndPost(canvas);

            // The base class is called only after the frame has been posted.
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        final public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        final public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }
    }
}
