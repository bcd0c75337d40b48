/*
 * Builds the screen once in onCreate and ties the GL view to the activity's life: onPause and
 * onResume are passed on to the GLSurfaceView, so its render thread stops and restarts with the
 * activity. runOnGLThread needs onCreate to have run first, because m_glView is null before it.
 */
package com.cydevan.ka3d;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's Activity. It shows m_rootViewGroup, where the ad wrappers add their views, with a
 * GLSurfaceView filling it. The game's native engine does the drawing; this renderer only clears
 * the frame. runOnGLThread queues work on the GL thread, where native code is called.
 */
public class App extends Activity
{
	/**
	 * Runs once, when the class is first loaded and before any App exists, so the native methods
	 * of the game library can be resolved by the time the GL thread calls them.
	 */
	static
	{
		System.loadLibrary("game");
	}

	public RelativeLayout m_rootViewGroup;
	private GLSurfaceView m_glView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_rootViewGroup = new RelativeLayout(this);
		m_glView = new GLSurfaceView(this);
		// setRenderer starts the GL thread that runOnGLThread queues onto. A GLSurfaceView allows
		// it only once per view.
		m_glView.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
		m_rootViewGroup.addView(m_glView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(m_rootViewGroup);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_glView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_glView.onResume();
	}

	public void runOnGLThread(Runnable runnable)
	{
		// Queued runnables run on the renderer thread in the order given, after the ones queued
		// before them.
		m_glView.queueEvent(runnable);
	}
}
