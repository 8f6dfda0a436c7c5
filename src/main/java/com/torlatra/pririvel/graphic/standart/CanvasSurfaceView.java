/*
 * A SurfaceView that draws through a pluggable Renderer on its own background thread. The view
 * forwards surface, pause, resume and focus callbacks to that thread. The thread waits while
 * paused, unfocused or without a surface, and otherwise draws a frame, then sleeps 10 ms.
 * setRenderer creates the thread, so it must be called before surface callbacks arrive, because
 * those callbacks use the thread without a null check. The view and the thread share mSizeChanged,
 * which makes the renderer hear of a new size before it draws.
 */
package com.torlatra.pririvel.graphic.standart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Canvas SurfaceView
 */
public class CanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Both methods run on the drawing thread, and on a pass where the size changed, sizeChanged
     * comes before drawFrame.
     */
    public interface Renderer {
        /**
         * @param canvas is Canvas to drawing
         */
        public void drawFrame(Canvas canvas);

        /**
         * @param w  Surface Width
         * @param h Surface Height
         */
        public void sizeChanged(int w, int h);
    }

    public CanvasSurfaceView(Context context) {
        super(context);
        init();
    }

    public CanvasSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Registering the callback routes surface lifecycle events to this view, which passes them to
     * the drawing thread.
     */
    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }


    /**
     * Each call starts a new thread and replaces the stored reference.
     */
    public void setRenderer(Renderer renderer) {
        mCanvasThread = new CanvasThread(mHolder, renderer);
        mCanvasThread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCanvasThread.surfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCanvasThread.surfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mCanvasThread.onWindowResize(w, h);

    }

    public void onPause() {
        mCanvasThread.onPause();
    }

    public void onResume() {
        mCanvasThread.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mCanvasThread.onWindowFocusChanged(hasFocus);
    }

    public void setEvent(Runnable r) {
        mCanvasThread.setEvent(r);
    }

    public void clearEvent() {
        if (mCanvasThread != null)
            mCanvasThread.clearEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCanvasThread != null) {
            // Blocks until the drawing thread ends, so no frame touches the surface after detach.
            mCanvasThread.requestExitAndWait();
        }
    }

    public void stopDrawing() {
        if (mCanvasThread != null) {
            mCanvasThread.requestExitAndWait();
        }
    }

    /**
     * Starts true, so the renderer's sizeChanged runs on the first drawing pass.
     */
    private boolean mSizeChanged = true;
    private SurfaceHolder mHolder;
    private CanvasThread mCanvasThread;

    class CanvasThread extends Thread {
        CanvasThread(SurfaceHolder holder, Renderer renderer) {
            this.mRenderer = renderer;
            this.mSurfaceHolder = holder;
            setName("CanvasThread");
        }

        @Override
        public void run() {
            while (!mDone) {
                boolean tellRendererSurfaceChanged = false;

                int w = 0;
                int h = 0;

                synchronized (this) {
                    // The event runs on every pass until clearEvent removes it. It runs while the
                    // lock is held, so other threads calling the synchronized methods wait for it.
                    if (mEvent != null)
                        mEvent.run();
                    // wait releases the lock so that the UI-side methods can change the flags and
                    // notify. The loop then rechecks, because one wake-up can leave another flag
                    // still set.
                    if (needToWait()) {
                        while (needToWait()) {
                            try {
                                this.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Catches an exit request that arrived while waiting.
                    if (mDone) {
                        break;
                    }

                    // The size is copied and the flag reset under the lock, so a resize that
                    // arrives during drawing is picked up on the next pass.
                    tellRendererSurfaceChanged = mSizeChanged;
                    w = mWidth;
                    h = mHeight;
                    mSizeChanged = false;

                }

                if (tellRendererSurfaceChanged) {
                    mRenderer.sizeChanged(w, h);
                }

                // Nothing is drawn until surfaceChanged has supplied a positive width and height.
                if ((w > 0) && (h > 0)) {
                    Canvas canvas = mSurfaceHolder.lockCanvas();

                    if (canvas != null) {
                        mRenderer.drawFrame(canvas);
                        // lockCanvas returns null when the surface cannot be locked, and that
                        // frame is then skipped.
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    // The 10 ms pause caps the loop at roughly 100 passes per second, plus drawing
                    // time.
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean needToWait() {
            // mDone overrides every other flag, so an exit request never leaves the thread
            // waiting.
            return (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost)
                    && (!mDone);
        }


        public void surfaceCreated() {
            synchronized (this) {

                mHasSurface = true;
                mContextLost = false;
                this.notify();

            }
        }

        public void surfaceDestroyed() {
            synchronized (this) {

                mHasSurface = false;
                this.notify();

            }
        }

        /**
         * No notify is needed, because the loop sees the flag at its next needToWait check.
         */
        public void onPause() {
            synchronized (this) {
                mPaused = true;

            }
        }

        public void onResume() {
            synchronized (this) {
                mPaused = false;
                this.notify();

            }
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            synchronized (this) {
                mHasFocus = hasFocus;

                // Only gaining focus can end a wait, so losing focus sends no notify.
                if (mHasFocus)
                    this.notify();

            }
        }

        public void onWindowResize(int w, int h) {
            synchronized (this) {
                mWidth = w;
                mHeight = h;
                // Sends no notify, so a waiting thread picks up the new size only after another
                // change wakes it.
                mSizeChanged = true;

            }
        }

        public void requestExitAndWait() {
            // don't call this from CanvasThread thread or it is a guaranteed
            // deadlock!
            synchronized (this) {
                mDone = true;
                this.notify();
            }
            try {
                // If the join is interrupted, the interrupt flag is set again and the method
                // returns without waiting further.
                join();
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
        }

        public void setEvent(Runnable r) {
            synchronized (this) {
                mEvent = r;

            }
        }

        public void clearEvent() {
            synchronized (this) {
                mEvent = null;
            }
        }

        private boolean mDone = false;

        private boolean mPaused;
        /**
         * These flags start false, so the thread waits until both focus and a surface arrive.
         */
        private boolean mHasFocus;
        private boolean mHasSurface;
        /**
         * Cleared in surfaceCreated.
         */
        private boolean mContextLost;
        private int mWidth = 0;
        private int mHeight = 0;
        private Runnable mEvent;
        private Renderer mRenderer;
        private SurfaceHolder mSurfaceHolder;
    }
}
