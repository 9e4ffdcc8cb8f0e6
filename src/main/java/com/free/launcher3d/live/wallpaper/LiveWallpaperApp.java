/*
 * Plays a video wallpaper under a perspective stage and switches to an offscreen-captured frame
 * drawn through a light-beam effect while the static touched flag is set. create builds the batch,
 * the stage, the touch handler, the video renderer and the effect, and routes input to the stage
 * first and then to the touch handler. Each render either draws the video and stage straight to
 * the screen or draws them into a frame buffer and hands that texture to the effect; effects from
 * the touch handler are drawn last in both cases. resize drops the frame buffer so the next
 * touched frame recreates it at the new size, and resume replays queued tasks on the render
 * thread.
 */
package com.free.launcher3d.live.wallpaper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.free.launcher3d.LauncherApplication;
import com.free.launcher3d.LauncherPrefs;

import java.util.ArrayList;

public class LiveWallpaperApp implements ApplicationListener {
	PerspectiveStage stage;
	PolygonSpriteBatch batch;
	VideoRenderer videoRenderer;
	ParticleTouchHandler inputHandler;
	LightBeam screenEffect;
	FrameBuffer frameBuffer;
	TextureRegion frameRegion;
	/**
	 * True once the frame buffer holds a captured frame; cleared when leaving the touched path or
	 * on resize so the next capture is fresh.
	 */
	public boolean frameCached=false;
	ArrayList<Runnable> pendingTasks=new ArrayList<Runnable>();
	boolean paused=true;
	/**
	 * Static, so it is shared by every instance and can be set from other classes.
	 */
	public static boolean touched=false;
	boolean alwaysRedraw=true;
	
	String wallpaperPath;
	
	public LiveWallpaperApp(){
		this.wallpaperPath=LauncherPrefs.getPrefs(LauncherApplication.getInstance())
        .getString("LiveWallPaperPath", "");
	}
	
	public LiveWallpaperApp(String path){
		this.wallpaperPath=path;
	}
	public void onTouch(float x,float y){
		touched=true;
		if(screenEffect!=null){
			screenEffect.rippleActive=true;
			// Normalizes the touch to 0..1 and flips y, because screen y grows downward; a touch
			// at (540, 480) on a 1080x1920 screen gives (0.5, 0.75).
			LightBeam.rippleCenter.set(x/Gdx.graphics.getWidth(), (Gdx.graphics.getHeight()-y)/Gdx.graphics.getHeight());
		}
	}
	
	public void onTouchUp(float x,float y){
	}
	
	@Override
	public void create() {
		ShaderProgram.pedantic=false;
		batch=new PolygonSpriteBatch();
		stage=new PerspectiveStage(batch);
		inputHandler=new ParticleTouchHandler(this);
		// attach both as input processors
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(inputHandler);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		stage.getRoot().setOrigin(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2);
		videoRenderer=new VideoRenderer();
		videoRenderer.loadVideo(Gdx.files.absolute(wallpaperPath));
		screenEffect=new LightBeam();
	}

	@Override
	public void dispose() {
		stage.dispose();
		videoRenderer.dispose();
		inputHandler.release();
		screenEffect.dispose();
		if(frameBuffer!=null){
			frameBuffer.dispose();
			frameBuffer=null;
		}
	}
	
	@Override
	public void pause() {
		paused=true;
		videoRenderer.pause();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        if(touched) {
        	// With alwaysRedraw false the video is frozen and the cached frame is reused; with the
        	// default true it keeps playing.
        	if(!alwaysRedraw){
        		videoRenderer.pause();
        	}
			// Created at the size current at first touch, and again after a resize.
			if (frameBuffer == null) {
				frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
				// A negative height makes the region read the frame buffer texture from its top
				// edge downward, flipping it vertically.
				frameRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), 0, frameBuffer.getHeight(), frameBuffer.getWidth(), -frameBuffer.getHeight());
			}
			if(!frameCached || alwaysRedraw){
				frameBuffer.begin();
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				// Sets the viewport to the full frame buffer size before drawing into it.
				Gdx.gl.glViewport(0,0,Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				videoRenderer.render();
				stage.act(Gdx.graphics.getDeltaTime());
				stage.draw();
				frameBuffer.end();
				frameCached=true;
			}
			screenEffect.render(frameRegion.getTexture(), stage.getCamera(), 1.0f);
		} else{
			// Invalidates the capture so that the next touch draws a new frame instead of showing
			// a stale one.
			frameCached=false;
			videoRenderer.play();
			videoRenderer.render();
	        stage.act(Gdx.graphics.getDeltaTime());
			stage.draw();
		}
        inputHandler.drawEffects(batch);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		videoRenderer.resize(width, height);
		// Disposes the old-size buffer; render recreates it on the next touched frame.
		if(frameBuffer!=null){
			frameBuffer.dispose();
			frameBuffer=null;
			frameCached=false;
		}
	}

	@Override
	public void resume() {
		paused=false;
		if(pendingTasks!=null){
			for(Runnable s:pendingTasks){
				Gdx.app.postRunnable(s);
			}
			// Cleared after posting so the same tasks are not posted again on the next resume.
			pendingTasks.clear();
		}
		videoRenderer.play();
	}

}
