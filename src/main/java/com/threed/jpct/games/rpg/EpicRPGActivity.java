/*
 * Android activity that hosts the game on an OpenGL ES 2 GLSurfaceView. onCreate sets up language,
 * texture handling and a full-screen window, then builds the view and the inner renderer. On the
 * GL thread, onDrawFrame creates the ShaderTerrain game and starts a daemon thread that waits,
 * calls loadAssets, and then publishes the game in the static master through callBack. While
 * loadState is positive, each frame prewarms the game and draws a progress screen; after that,
 * frames render the game. The static master lets a recreated activity reuse an already loaded
 * game, and touch events reach the game shifted by the offset that getXOffset computes.
 */
package com.threed.jpct.games.rpg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.threed.jpct.Logger;
import com.threed.jpct.TextureManager;
import com.threed.jpct.Virtualizer;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.util.Debugger;
import com.threed.jpct.util.NVDepthConfigChooser;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EpicRPGActivity extends Activity implements View.OnSystemUiVisibilityChangeListener {
	
	// Constants
	private static final int RESOURCE_COUNT = 4096+1;
	/**
	 * Static so it outlives the activity; set once by callBack after assets are loaded, and reused
	 * by onCreate.
	 */
	private static ShaderTerrain master = null;
	
	// Helper objects
	private GLSurfaceView mGLView;
	private MyRenderer renderer = null;
	private ShaderTerrain game = null;
	private Handler myHandler = new Handler();
	/**
	 * A positive value means the loading phase; onSurfaceChanged sets it to 5 when no game exists,
	 * and it drops to 0 once prewarm reports done.
	 */
	private int loadState = 0; 
	
	// Sync stuff and the like
	private static final Object SYNC = new Object();
	private Thread initThread = null;
	/**
	 * Written by the init thread and read on the GL thread, hence volatile.
	 */
	private volatile boolean loadAborted = false;
	private boolean isPaused = false;
	/**
	 * Cleared the first time the life bar is visible; at that point the offsets are forced to be
	 * recomputed.
	 */
	private boolean firstRun = true;
	private int version;
	/**
	 * Passed with each touch event to processTouchEvents; below API 35 it is the left edge of the
	 * visible frame, otherwise always 0.
	 */
	private int xTouchOffset = 0;
	/**
	 * On API 35 and later, these hold the navigation bar width on whichever side the bar sits, or
	 * 0.
	 */
	private int xUIRightOffset = 0;
	private int xUILeftOffset = 0;
	
	private Rect rectangle = new Rect();
	
	/**
	 * Throttles getXOffset to once per 500 ms; 0 forces the next call to run and marks it as the
	 * first.
	 */
	private long lastOffsetTime = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Logger.log("onCreate()",1);
		isPaused = false;
		// A game loaded by an earlier instance of this activity is adopted and resumed instead of
		// being loaded again.
		if (master != null) {			
			copy(master);
			game.resume();
		}
		
		detectLanguage();
		
		TextureManager.getInstance().setForgiving(true);
		// The content manager needs the asset manager before any texture or data is read.
		ContentManagerImpl.injectAssetManager(getResources().getAssets(), getApplicationContext());
		
        // Android requires requestWindowFeature before setContentView, which init calls through
        // initGL.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // Prevent the screen from turning off
        
        // A null bundle means a fresh start, which always gets a new texture virtualizer.
        init(savedInstanceState==null);
		
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); 
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
		
		version = android.os.Build.VERSION.SDK_INT;		
	}
	
	private void getXOffset()  {
		boolean first = lastOffsetTime == 0;
		if (System.currentTimeMillis() - lastOffsetTime > 500) {
			lastOffsetTime = System.currentTimeMillis();
			// Example for below API 35: a visible left edge of 126 with a 126 px navigation bar
			// gives a touch offset of 126; a left edge of 30 resets it to 0 because it doesn't
			// match the bar width.
			if (version < 35) {
				mGLView.getWindowVisibleDisplayFrame(rectangle);
				xTouchOffset = rectangle.left;
				
				int rId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
				int nh = 0;
				if (rId > 0) {
					nh = getResources().getDimensionPixelSize(rId);
				}
				
				if (xTouchOffset > 0 && nh != xTouchOffset) {
					xTouchOffset = 0;
				}
				
				if (xUILeftOffset > 0) {
					game.setXOffset(game.fb, 0, true);
				}
				else {
					game.setXOffset(game.fb, 0, false);
				}
			} else {
				xTouchOffset = 0;
				mGLView.getWindowVisibleDisplayFrame(rectangle);
				int actualVisibleLeft = rectangle.left;					// >0 if there's something on the left and 0 if there's something on the right
				
				int navBarWidth=0;
				int rId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
				if (rId > 0) {
					navBarWidth = getResources().getDimensionPixelSize(rId);
				}
				
				int oldLeft = xUILeftOffset;
				int oldRight = xUIRightOffset;
				
				xUIRightOffset = 0;
				xUILeftOffset = 0;
				
				// Example for API 35 and later: with a 126 px bar, a left edge of 126 gives a left
				// offset of 126, a left edge of 0 gives a right offset of 126, and a left edge of
				// 50 leaves both at 0.
				if (navBarWidth != 0) {
					if (actualVisibleLeft > 0 && navBarWidth == actualVisibleLeft) {
						xUILeftOffset = navBarWidth;			
					}
					else if (actualVisibleLeft == 0) {
						xUIRightOffset = navBarWidth;
					}
				}
				
				// The offset is re-applied only when it changed and a framebuffer exists; on the
				// first call it is applied regardless.
				if ((game.fb != null && (oldLeft != xUILeftOffset || oldRight != xUIRightOffset)) || first) {
					if (xUILeftOffset > 0) {
						game.setXOffset(game.fb, xUILeftOffset, true);						
					}
					else {
						game.setXOffset(game.fb, xUIRightOffset, false);
					}
				}
			}
		}
	}
	
	/**
	 * Maps ISO3 codes as follows: deu to 0, rus to 2, tur to 3, por with a country starting "bra"
	 * to 4, and anything else, including Portuguese outside Brazil, to 1. If the ISO3 lookup
	 * throws MissingResourceException, the language falls back to 0.
	 */
	private void detectLanguage() {
		try {
			Locale loc = Resources.getSystem().getConfiguration().locale;
			if (Settings.DETECT_LANGUAGE) {
				// A fixed locale for lowercasing keeps the case mapping from depending on the
				// device locale, such as the Turkish dotless i.
				String l = loc.getISO3Language().toLowerCase(Locale.GERMAN);
				String c = loc.getISO3Country().toLowerCase(Locale.GERMAN);
				Logger.log("Language detected: "+l);
				Settings.language = 1;
				if (l.startsWith("deu")) {
					Settings.language = 0;
				}
				else if (l.startsWith("rus")) {
					Settings.language = 2;
				}
				else if (l.startsWith("tur")) {
					Settings.language = 3;
				}
				else if (l.startsWith("por")) {
					if (c.startsWith("bra")) {
						Settings.language = 4;
					}
				}
				Logger.log("Game language is "+Settings.language);
			}
		} catch (MissingResourceException e) {
			Logger.log("Unable to detect language: "+e.getMessage(),1);
			Settings.language = 0;
		}
	}
	
	private void init(boolean createNewContext) {
		initGL();
		
		// A restored state keeps its existing virtualizer unless none is set yet.
		if (createNewContext || TextureManager.getInstance().getVirtualizer() == null) {
			// Setup virtualizer to manage textures
			Virtualizer virtualizer = new Virtualizer();
			virtualizer.setContext(getApplicationContext());
			TextureManager.getInstance().setVirtualizer(virtualizer);
		}		
	}
	
	private void initGL() {
				
        mGLView = new GLSurfaceView(getApplication());
        Toast.makeText(getApplication(), LangTranslator.translate("starting"), Toast.LENGTH_SHORT).show();
        
        long max = Runtime.getRuntime().maxMemory();
        long mega = max/(1024*1024);
        // mega is floor-divided MB: the toast appears below 94 MB, and low memory mode turns on at
        // or below 130 MB; for example, 128 MB gives no toast but sets low memory mode.
        if (mega < 90+4) {
        	// 90MB + 4MB buffer
        	Toast.makeText(getApplication(), LangTranslator.translate("low_memory"), Toast.LENGTH_LONG).show();
        }
        // Threshold: 130MB
        if (max <= (1024*1024*130)) {
        	Settings.lowMemoryMode = true;
        }
        
        mGLView.setEGLContextClientVersion(2);
        mGLView.setEGLConfigChooser(new NVDepthConfigChooser(mGLView, false));
        // This only asks to keep the EGL context; onSurfaceChanged still checks whether the GL
        // instance changed.
        mGLView.setPreserveEGLContextOnPause(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        renderer = new MyRenderer();
        mGLView.setRenderer(renderer);
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        setContentView(mGLView);		
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 1 carry an "item" string, lowercased first: "col...on" toggles
		// collisions on and any other "col" value turns them off, "geti sword" adds "sword", and
		// "getq Intro" starts quest "intro".
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) { 
				String msg = data.getExtras().getString("item").toLowerCase(Locale.ENGLISH);
				if (msg.startsWith("col")) {
					Settings.collisions = msg.endsWith("on");
					Logger.log("Collisions are "+Settings.collisions);
				}
				
				if (msg.startsWith("geti")) {
					game.addItem(msg.replace("geti","").trim());
				}				
				
				if (msg.startsWith("getq")) {
					QuestBroker.startQuest(msg.replace("getq","").trim());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
        Logger.log("onDestroy(" + this.isFinishing() + ")",1);
        isPaused = true;
        
        try {
        	// The virtualizer is cleaned only when the activity is really finishing, and any
        	// throwable from the cleanup is swallowed.
        	if (isFinishing()) TextureManager.getInstance().getVirtualizer().cleanUp();
		} catch (Throwable t) {
			// Ignore
		}
        
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
        Logger.log("onPause()",1);
		isPaused = true;
		
		super.onPause();

        if (mGLView != null) mGLView.onPause();
        if (game != null && game.isInitialized()) {
        	game.pause();        	
        } else if (loadState>0) {
        	Logger.log("Initialization interrupted...continue, because...HUAWEI...!",1);
        }
        
        // An interrupt during the init thread's start delay sets loadAborted, which makes the next
        // loading frame start a new init thread.
        if (initThread != null) {
        	initThread.interrupt();
        }
        
	}

	@Override
	protected void onResume() {
		Logger.log("onResume()",1);
		isPaused = false;
		
		super.onResume();
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		if (game != null) game.resume();
		
		if (mGLView!=null) {
			mGLView.onResume();
		}		
	}
	
	@Override
	protected void onStop() {
		Logger.log("onStop()", 1);
		super.onStop();
		isPaused = true;
		
		if (game!=null) game.pause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// -1 can never match a computed left offset, so together with lastOffsetTime = 0 the next
		// getXOffset re-applies the offset.
		if (firstRun) {
			if (game != null && game.isInitialized()) {
				if (game.gui.lifeBarIsVisible()) {
					firstRun = false;					
					lastOffsetTime = 0;
					xUILeftOffset = -1;
				}
			}
		}
		
		if (game != null) getXOffset();
		
		// Events are consumed only once the game is initialized; before that, false lets the
		// system handle them.
		if (game != null && game.isInitialized()) {
			game.processTouchEvents(me, xTouchOffset);
			return true;			
		} else {
			return false;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
	
	@Override
	public void onBackPressed() {
		// Ignore event here!
	}
	
	private void copy(ShaderTerrain from) {		
		game = from;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		 // When the low-profile flag is cleared, for example because the user brought up the
		 // system bars, they are hidden again after 2 s; removing pending callbacks first keeps
		 // the hides from stacking.
		 if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0){    
	            Handler h = getWindow().getDecorView().getHandler();
	            if (h != null) {
		            h.removeCallbacks(mrHide);
		            h.postDelayed(mrHide, 2000);
	            }
	     }
	}
	
	Runnable mrHide =new Runnable() {
    	public void run() {
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);    	     
    	}
    };
    
    protected boolean isFullscreenOpaque() {
        return true;
    }
    
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onLowMemory() {
    	// Nothing to do here...
    }

	/**
	 * Runs on the GL thread, where it drives both game creation and the loading-to-rendering
	 * switch.
	 */
	class MyRenderer implements GLSurfaceView.Renderer {
				
		/**
		 * Set when the surface changes with a different GL instance after the game exists; the
		 * next rendering frame consumes it by rebuilding the framebuffer.
		 */
		private boolean hasToCreateBuffer = false;
		private GL10 lastInstance = null;
		
		private int w = 0;
		private int h = 0;
		
		public void onSurfaceChanged(GL10 gl, final int w, final int h) {		
			Logger.log("onSurfaceChanged(): "+gl+"/"+w+"/"+h);
			
			// Without a game, a positive loadState starts the loading path on the next frame.
			if (game == null) {
				loadState = 5;
			} else {	
				if (lastInstance != gl) {
					Logger.log("Setting buffer creation flag...");
					hasToCreateBuffer = true;
				} else {
					Logger.log("GL instance hasn't changed...");
				}
			}
			
			this.w = w;
			this.h = h;
			
			lastInstance = gl;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Logger.log("onSurfaceCreated()");
		}

		public void onDrawFrame(GL10 gl) {
						
			if (loadState > 0) {
				// A game is created only once; after an aborted load, the existing game is kept
				// and only the init thread is restarted.
				if (game == null || loadAborted) {
					Logger.log("Initializing game...",1);
					ShaderTerrain.setHandler(myHandler, getApplication(), EpicRPGActivity.this);
					if (game == null) game = ShaderTerrain.create(w, h);
					
					String manu = android.os.Build.MANUFACTURER;
					if (manu == null) manu = "???";
					manu = manu.toLowerCase(Locale.ENGLISH);
					final String manufacturer = manu;
					
					synchronized (SYNC) {
						// Under SYNC, at most one live init thread is started.
						if (initThread == null || !initThread.isAlive()) {
							initThread = new Thread() {
								public void run() {
									try {
										// Manufacturer names containing "huawei" wait 2000 ms, all
										// others 1000 ms; an interrupt during the wait aborts
										// loading.
										if (manufacturer.contains("huawei")) {
											// Huawei devices get a longer delay
											Thread.sleep(2000);
										} else {
											Thread.sleep(1000);
										}
									} catch (InterruptedException e) {
										Logger.log("Asset loading thread interrupted, aborting!",1);
										loadAborted = true;
										return;
									}
									// Assets load off the GL thread, and callBack publishes master
									// only after loadAssets returns.
									game.loadAssets();
									
									callBack();
								}
							};
							
							loadAborted = false;
							initThread.setDaemon(true);						
							initThread.start();
						}				
					}
				}
				
				// master is non-null only after loadAssets has finished, so prewarming starts
				// then; each frame in which prewarm is not done adds 7 to the event count so the
				// progress bar keeps moving.
				if (master != null) {
					boolean done = game.prewarm();
					
					if (done) {
						loadState = 0;								
						Logger.log("Current event count is: "+ ManagerProvider.getManager(ContentManager.class).getCurrentEventCount());			
						game.doneLoading();										
					} else {
						ManagerProvider.getManager(ContentManager.class).incEventCount(7);				// This is really ugly...
					}
				}
				
				if (loadState > 0) {
					// A stored load error is rethrown by handleLoadError, so no loading screen is
					// drawn afterwards.
					if (game.getError() != null) {
						handleLoadError();
					}
					// Progress is the event count divided by 4097; for example, a count of 2048
					// gives about 0.5.
					game.displayLoadingScreen(ManagerProvider.getManager(ContentManager.class).getCurrentEventCount()/(float) RESOURCE_COUNT);
				}
			} else {		
				if (hasToCreateBuffer) {
					hasToCreateBuffer = false;
					// The framebuffer is rebuilt at the latest surface size before the next
					// render.
					game.initFrameBuffer(w, h);
				}
			
				if (!isPaused) {
					try {
						// These three exception types are logged and end the frame early; any
						// other exception propagates.
						game.render();
					} catch (ArrayIndexOutOfBoundsException e) {
						Logger.log("Failed to render (0)...maybe the activity is already going down...");
						Logger.log(e,1);
						return;
					} catch (NullPointerException e) {
						Logger.log("Failed to render (1)...maybe the activity is already going down...");
						Logger.log(e,1);
						return;
					} catch (ExceptionInInitializerError e) {
						Logger.log("Failed to render (2)...maybe the activity is already going down...");
						Logger.log(e,1);
						return;
					}
				}
				
			}
			
			if (game != null) {
				// An exit request is cleared and the task moves to the background, so the activity
				// is not finished.
				if (game.isExit()) {
					game.setExit(false);
					moveTaskToBack(true);
				}
			}
		}
		
		/**
		 * Cleans up the virtualizer, hands the error to Debugger, then throws it out of
		 * onDrawFrame as a RuntimeException.
		 */
		private void handleLoadError() {
			try {
				TextureManager.getInstance().getVirtualizer().cleanUp();
			} catch (Throwable t) {
				Logger.log(t,1);
			}
			Debugger.transferException(game.getError());
			throw new RuntimeException(game.getError());
		}		
		
		/**
		 * Called from the init thread; only the first loaded game becomes master.
		 */
		protected void callBack() {			
			if (master == null) {
				Logger.log("Saving master instance!");
				master = game;
			}
		}
	
	}
}
