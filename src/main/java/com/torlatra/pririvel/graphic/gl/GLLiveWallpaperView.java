/*
 * Wraps a SurfaceHolder and runs rendering on a dedicated GLThread that drives a GLRenderer.
 * setRenderer creates and starts the thread after marking a surface present, and surfaceChanged,
 * onPause, onResume and stopPaint forward to that thread, whose flags are read and written under
 * its own monitor. The render loop waits while paused or without a surface, rebuilds the EGL
 * surface and reruns the renderer's setup callbacks after a resize or restart, then calculates,
 * draws and swaps each frame with the elapsed milliseconds. A static semaphore lets only one
 * GLThread, across all instances, run its EGL work at a time.
 */
package com.torlatra.pririvel.graphic.gl;

import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLLiveWallpaperView
{
    private GLThread mGLThread;
    private SurfaceHolder mHolder;
    /**
     * One permit shared by every instance, so a new GLThread blocks until the previous one has
     * left its run loop and released it.
     */
    private static final Semaphore sEglSemaphore = new Semaphore(1);
    /**
     * Set by onWindowResize and consumed by the render loop, both under the thread's lock; starts
     * true so the first pass creates a surface.
     */
    private boolean _sizeChanged = true;
    /**
     * Starts true so the first pass creates the EGL surface; the render loop clears it and nothing
     * shown sets it again.
     */
    private boolean _surfaceChanged = true;
    
    public GLLiveWallpaperView(SurfaceHolder holder)
    {
    	mHolder = holder;        
    }

    public SurfaceHolder getSurfaceHolder()
    {
        return mHolder;
    }

    /**
     * Must come before surfaceChanged, onPause, onResume or stopPaint, which all dereference
     * mGLThread; surfaceCreated runs before start so the loop does not wait on its first pass.
     */
    public void setRenderer(GLRenderer renderer)
    {
    	mGLThread = new GLThread(renderer);
    	mGLThread.surfaceCreated();
    	mGLThread.start();
    }
        
    /**
     * Marks the surface gone, asks the thread to exit and joins it; if any call throws, the
     * exception is discarded and the whole sequence repeats until it completes.
     */
    public void stopPaint()
    {
    	boolean retry = true;    	
    	while(retry)
    	{
    		try{    			
		    	mGLThread.surfaceDestroyed();
		    	mGLThread.requestExitAndWait();
		    	mGLThread.join();
		    	retry = false;
    		}
    		catch (Exception e) {}    		
    	}
    }

    /**
     * Only the new width and height are passed on; holder and format are not used.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
        mGLThread.onWindowResize(w, h);        
    }

    /**
     * No notify is needed here: the loop sees the flag on its next pass, tears down EGL and then
     * waits until onResume.
     */
    public void onPause()
    {
    	mGLThread.onPause();
    }

    public void onResume()
    {
    	mGLThread.onResume();
    }

    public interface GLWrapper {
        GL wrap(GL gl);
    }

    class GLThread extends Thread
    {
        GLThread(GLRenderer renderer)
        {
            mRenderer = renderer;
            this.setName("GLThread");
        }

        /**
         * The permit is released in finally, so a failure inside guardedRun still lets the next
         * thread proceed.
         */
        @Override
        public void run()        
        {
            try 
            {
            	sEglSemaphore.acquire();
                guardedRun();
            } catch (Exception e) 
            {
            	e.printStackTrace();
            } finally 
            {
        		sEglSemaphore.release();
            }
        }

        private void guardedRun() throws InterruptedException
        {
            mEglHelper = new EglHelper();            
            boolean createRenderer = true;
            boolean createSurface = true;
            boolean sizeChanged = true;
            GL10 gl = null;

            try
            { 
	        	// The same config spec is reused when EGL is restarted after a pause.
	        	int[] spec = GLSpriteFactory.getConfigSpec();
	        	mEglHelper.start(spec);
	                                    
	            while (!mDone)
	            {
	            	boolean restart = false;
	            	int newWidth;
	            	int newHeight;
	                synchronized(this)
	                {
	                    // Pausing finishes EGL before waiting; restart then rebuilds the context
	                    // and forces surface and renderer setup once resumed.
	                    if (mPaused) 
	                    {            			
	                        mEglHelper.finish();
	                        restart = true;
	                    }
	
	                    if (needToWait()) 
	                    {
	                    	while (needToWait()) 
	                    	{
	                            wait();
	                        }
	                    }
	
	                    if (mDone) 
	                    {
	                        break;
	                    }
	                    
	                    // Width, height and the resize flag are copied under the lock so they can
	                    // be used outside it, and clearing the flag here applies each resize once.
	                    sizeChanged = _sizeChanged;
	                    
	                    newWidth = mWidth;
	                    newHeight = mHeight;                    	
                    	_sizeChanged = false;
	                }
	
	                if (restart)
	                {
	                    mEglHelper.start(spec);
	                    createRenderer = true;
	                    sizeChanged = true;
	                }
	                
	                // A resize, a restart or the first pass recreates the surface, which then
	                // reruns surfaceCreated followed by sizeChanged with the copied size.
	                if (sizeChanged || _surfaceChanged)
					{
	                	createSurface = true;
		                createRenderer = true;
	                	_surfaceChanged = false;
		                gl = (GL10)mEglHelper.createSurface(mHolder);	                    			                                    
	                }
	                
	                if (createRenderer)
	                {
	                	mRenderer.surfaceCreated(gl);
	                    createRenderer = false;
	                }
	
	                if (createSurface)
	                {
	                	mRenderer.sizeChanged(gl, newWidth, newHeight);	                    	
	                    createSurface = false;
	                }	            
	                
	                // Until onWindowResize supplies a positive size the loop keeps cycling without
	                // drawing or swapping.
	                if((newWidth > 0) && (newHeight > 0)) 
	                {
	                    long time = SystemClock.uptimeMillis();	       
	                    long timeDelta = time - mLastTime;
	        	        // The first frame gets 0 because mLastTime starts at 0; frames at 1000 and
	        	        // 1016 ms then give a delta of 16.
	        	        long timeToDraw = 0;	                	        		
		        		if(mLastTime > 0)
		        		{
		        			timeToDraw = timeDelta;
		        		}	        		
		        	        		
	        	        mLastTime = time;
	
	        	        mRenderer.calcFrame(timeToDraw);
	        	        mRenderer.drawFrame(gl);
	        	        mEglHelper.swap();
	        	    }
	        	    
	            }
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            }
            
            finally 
            {
            	// gl is non-null only once a surface was created, so shutdown runs only then; EGL
            	// is finished in every case.
            	if(gl != null)
            	{
            		mRenderer.shutdown(gl);            		
            	}
            	mEglHelper.finish();
            }
        }

        private boolean needToWait()
        {
            // Waiting stops as soon as mDone is set, so an exit request is not blocked by a pause
            // or a missing surface.
            return (mPaused || (!mHasSurface)) && (! mDone);
        }

        public void surfaceCreated()
        {
            synchronized(this)
            {
                mHasSurface = true;
                notify();
            }
        }

        public void surfaceDestroyed() 
        {
            synchronized(this)
            {
                mHasSurface = false;
                notify();
            }
        }

        public void onPause()
        {
            synchronized (this)
            {
                mPaused = true;
            }
        }

        public void onResume()
        {
            synchronized (this) 
            {
                mPaused = false;
                notify();
            }
        }

        /**
         * No notify: a waiting loop picks the new size up only after it is woken by another call.
         */
        public void onWindowResize(int w, int h)
        {
            synchronized (this)
            {
                mWidth = w;
                mHeight = h;
                _sizeChanged = true;
            }
        }
        
        /*
         * Requests the thread to exit and blocks
         * until the thread is actually done.
         */
        public void requestExitAndWait()
        {
            synchronized(this) 
            {
                mDone = true;
                notify();
            }
            try 
            {
                join();
            } 
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        private boolean mDone;
        private boolean mPaused;
        private boolean mHasSurface;
        private int mWidth;
        private int mHeight;
        private GLRenderer mRenderer;
        private EglHelper mEglHelper;
        private long mLastTime = 0;
    }
}
