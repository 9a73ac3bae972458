/*
 * Draws a three-part 3D book in its own World, with page text rendered into four render-target
 * textures laid over a paper base. process runs once per frame. It formats the book, then advances
 * or decays the page-turn speed, and it flips the book when the page animation runs past either
 * end, which re-renders the page textures. It then draws covers and bookmark first and the turning
 * page in a second pass. setBook and reset restore the start state, so the next process call runs
 * its first-run setup again.
 */
package com.threed.jpct.games.rpg.ui.book;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.gui.glfont.CoordinateModifier;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.gui.glfont.RenderTargetModifier;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.book.Book;
import com.threed.jpct.games.rpg.book.Line;
import com.threed.jpct.games.rpg.book.Page;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.Object3DUtils;
import com.threed.jpct.games.rpg.util.Ticker;

public class BookView {
	
	private Book book = null;
	
	private Object3D right = null;

	private Object3D left = null;

	private Object3D page = null;

	private World world = null;

	private Camera cam = null;

	private TextureInfo[] texx = null;

	private Texture[] texis = null;

	private CoordinateModifier modifier = null;

	private Texture paper = null;
	
	/**
	 * Last value passed to page.animate, so the animation is only applied when the counter
	 * changes.
	 */
	private float lastAnimCnt = 0.0f;

	/**
	 * Turning-page animation position, kept between 0.001 and 0.999; crossing either bound
	 * completes a flip.
	 */
	private float animCnt = 0.001f;

	private float distance = 130;

	/**
	 * Signed turn speed; positive turns forward and zero means the page is at rest.
	 */
	private float pageTurn = 0.0f;
	
	private boolean firstRun = true;
	
	private Rectangle tmpRec = new Rectangle();
	
	/**
	 * Ticker time of the last turn sound, used to throttle it.
	 */
	private long lastSound = 0L;
	
	/**
	 * X tilt of the book, also handed to the bookmark so both share the same orientation.
	 */
	private float rotation = 1.805f;
	
	private SoundManager soundManager;

	public BookView(SoundManager sm, FrameBuffer buffer) {
		
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		
		paper = BookTextures.PAGE;

		TextureManager.getInstance().addTexture("paper", paper);

		int paperID = TextureManager.getInstance().getTextureID("paper");

		world = new World();

		texx = new TextureInfo[4];
		texis = new Texture[texx.length];

		for (int i = 0; i < texx.length; i++) {
			// Each TextureInfo stacks one render target as a second layer over the shared paper
			// texture.
			Texture rendered = cm.createRenderTarget();
			TextureManager.getInstance().addTexture("" + i, rendered);
			int renderedID = TextureManager.getInstance().getTextureID("" + i);
			TextureInfo ti = new TextureInfo(paperID);
			ti.add(renderedID, 1);
			texis[i] = rendered;
			texx[i] = ti;
			cm.compress(rendered);
		}

		modifier = new RenderTargetModifier(texis[0]);

		// Array order in the model is right cover, left cover, turning page.
		Object3D[] book = cm.readObjectArray("book.obj");

		right = book[0];
		left = book[1];
		page = book[2];
		page.getAnimationSequence().setClampingMode(1);

		world.addObject(right);
		world.addObject(page);
		world.addObject(left);

		right.build();
		left.build();
		page.build();

		// Left cover and page become children of the right cover, so decScale, which scales only
		// the right cover, shrinks the whole book.
		right.addChild(left);
		right.addChild(page);

		world.setAmbientLight(20, 20, 20);

		Light sun = new Light(world);
		sun.setIntensity(255, 255, 255);
		sun.setPosition(new SimpleVector(0, 0, -200));

		right.rotateX(rotation);

		cam = world.getCamera();
		cam.moveCamera(2, distance);
		cam.moveCamera(3, 5.0f);
		
		soundManager = sm;
		
	}
	
	/**
	 * Projects the right cover's minimum corner and the left cover's maximum corner, both at
	 * minimum z, to get one screen box spanning both halves.
	 */
	public Rectangle getBoundingBox(FrameBuffer buffer) {
		Rectangle rec = new Rectangle();
		float[] r = Object3DUtils.getWorldSpaceBounds(right);
		float[] l = Object3DUtils.getWorldSpaceBounds(left);
		
		SimpleVector a = new SimpleVector();
		SimpleVector b = new SimpleVector();
		a.set(r[0], r[2], r[4]);  // x_min, y_min, z_min
		b.set(l[1], l[3], l[4]); // x_max, y_max, z_min
		
		a = Interact2D.project3D2D(world.getCamera(), buffer, a);
		b = Interact2D.project3D2D(world.getCamera(), buffer, b);
		rec.x = (int)a.x;
		rec.y = (int)a.y;
		rec.width = (int)(b.x - a.x);
		rec.height = (int)(b.y - a.y);
		return rec;
		
	}

	public void decScale() {
		right.setScale(right.getScale() * 0.95f);
	}
		
	public float currentDelta() {
		return pageTurn;
	}
	
	public void process(FrameBuffer buffer, MarkComponent bookMark, GLFont textFont, GLFont pageFont, float touch, long time) {
		
		if (book == null) return;
		
		book.format(textFont);
		buffer.clearZBufferOnly();
		// Runs once after each reset: textures are pre-warmed, the world is drawn once with every
		// object hidden, and the four page textures are rendered.
		if (firstRun) {
			TextureManager.getInstance().preWarm(buffer);
			world.setObjectsVisibility(false);
			world.draw(buffer);
			world.renderScene(buffer);
			world.setObjectsVisibility(true);
			fillPages(buffer, textFont, pageFont);
			firstRun = false;
		}

		float oldPageTurn = pageTurn;

		if (touch == 0) {			
			// Without touch, the speed decays by 2% per elapsed tick, e.g. 0.4 falls to about
			// 0.327 after 10 ticks; below 0.01 it snaps to rest.
			for (int i = 0; i < time; i++) {
				pageTurn *= 0.98f;
			}
			if (Math.abs(pageTurn) < 0.01) {		
				pageTurn = 0.0f;
			}			
		} else {
			// Touch only applies if the book allows that direction; otherwise pageTurn keeps its
			// previous value. The speed is scaled by ticks, e.g. touch 0.2 over 2 ticks gives 0.4.
			if ((touch > 0 && book.mayForward()) || (touch < 0 && book.mayBackward())) {
				pageTurn = touch*time;
			}
		}
				
		// The sound only plays when turning starts from rest, and at most once per 250 units of
		// Ticker time.
		if (oldPageTurn == 0.0f && pageTurn != 0.0f && soundManager != null) {			
			if (Ticker.getTime()-lastSound > 250) {
				soundManager.play(17, 0.2f, false);
				lastSound = Ticker.getTime();
			}
		}
		// A speed of 0.4 moves the animation by 0.032 per frame.
		animCnt += (pageTurn * 0.08f);
		
		// Past the end, the forward flip completes: the counter restarts at the beginning, the
		// speed stops and the pages are re-rendered for the new spread. The block below mirrors
		// this for backward flips.
		if (animCnt > 0.999f) {
			animCnt = 0.001f;
			pageTurn = 0.0f;
			book.flipForward();
			fillPages(buffer, textFont, pageFont);
		}

		if (animCnt < 0.001) {
			pageTurn = 0.0f;
			animCnt = 0.999f;
			book.flipBackward();
			fillPages(buffer, textFont, pageFont);
		}

		if (lastAnimCnt != animCnt) {
			lastAnimCnt = animCnt;
			page.animate(animCnt);
		}

		// First pass: covers and bookmark without the page. Second pass: the depth buffer is
		// cleared and only the page is drawn, so the turning page always shows over the covers.
		bookMark.setEnabled(true);
		page.setVisibility(false);
		world.renderScene(buffer);
		world.draw(buffer);

		bookMark.setEnabled(false);
		page.setVisibility(true);
		left.setVisibility(false);
		right.setVisibility(false);

		buffer.clearZBufferOnly();
		world.renderScene(buffer);
		world.draw(buffer);

		// Visibility is restored for all parts afterwards.
		page.setVisibility(true);
		left.setVisibility(true);
		right.setVisibility(true);
		bookMark.setEnabled(true);
		
	}
	
	public void setBook(Book book) {
		this.book = book;
		reset();
	}
	
	public void reset() {
		// Forces the first-run setup and page rendering on the next process call, and puts the
		// page back at the start of its animation.
		firstRun = true;
		pageTurn = 0.0f;
		animCnt = 0.001f;
		page.animate(animCnt);
		lastAnimCnt = 0.0f;	
		if (book != null) {
			book.reset();
		}
	}
	
	public Book getBook() {
		return book;
	}
	
	World getWorld() {
		return world;
	}
	
	float getRotation() {
		return rotation;
	}
	
	/**
	 * Renders the next four pages from book.getNextPage(0..3) into render targets 0..3, each in
	 * its matching slot.
	 */
	private void fillPages(FrameBuffer fb, GLFont textFont, GLFont pageFont) {
		
		if (book == null) return;
		
		Logger.log("Rendering pages...");
		writeOnTexture(book.getNextPage(0), texis[0], fb, textFont, pageFont);
		writeOnTexture(book.getNextPage(1), texis[1], fb, textFont, pageFont);
		writeOnTexture(book.getNextPage(2), texis[2], fb, textFont, pageFont);
		writeOnTexture(book.getNextPage(3), texis[3], fb, textFont, pageFont);

	}

	private void writeOnTexture(Page page, Texture tex, FrameBuffer buffer, GLFont textFont, GLFont pageFont) {

		textFont.getTexturePack().setCoordinateModifier(modifier);
		pageFont.getTexturePack().setCoordinateModifier(modifier);
		
		// The target is switched after a sync and cleared to white; an empty page leaves the
		// texture blank.
		buffer.sync();
		buffer.setRenderTarget(tex);
		buffer.clear(0xffffff);
		if (page != null) {			
			for (int i = 0; i < page.getLineCount(); i++) {
				Line line = page.getLine(i);
				textFont.blitString(buffer, line.getText(), line.getX(), line.getY(), 300, RGBColor.BLACK);
			}
			int number = page.getNumber();
			// The page number is centred 4 px above the bottom, e.g. a 512-wide texture and a
			// 40-wide string give x = 236.
			String str = "- " + number + " -";
			Rectangle rec = pageFont.getStringBounds(str, tmpRec);
			pageFont.blitString(buffer, str, (tex.getWidth()/2)-(rec.width/2), tex.getHeight()-4, 200,
					RGBColor.BLACK);
		}
		buffer.display();
		buffer.removeRenderTarget();

		// The modifier is removed again so later text drawing is not affected.
		textFont.getTexturePack().setCoordinateModifier(null);
		pageFont.getTexturePack().setCoordinateModifier(null);
	}

}
