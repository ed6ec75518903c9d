package com.obvilio.game;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs MicroEmulator's MIDP classes in-process with no window: a J2SE device (lcdui Image,
 * Graphics, Font, Canvas) and an emulator whose record stores live in memory. Each Host starts
 * with empty record stores unless it is made with {@link #restart()}; then it drives one
 * CardBattleCanvas by frames (paint on a 320 x 240 image) and keys, as the MIDlet's loop does.
 */
final class Host {
	/**
	 * The soft keys have no Canvas constant, so the game is driven by codes -6 and -7.
	 */
	static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2,
		DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, SKILLS = Canvas.KEY_NUM1,
		ITEMS = Canvas.KEY_NUM3, INFO = Canvas.KEY_NUM7, SOFT_L = -6, SOFT_R = -7;

	/**
	 * The emulator is set up once and reads this field on every call. Replacing it gives a new
	 * Host empty stores, and keeping it carries the saves over.
	 */
	private static RecordStoreManager stores;
	/** The game running last: its sound players are closed when the next one starts. */
	private static CardBattleCanvas last;

	static {
		// The game's trace lines (System.out) are dropped unless -Dhost.out is given.
		if (System.getProperty ("host.out") == null) {
			// This drops the trace lines. It needs a Java with OutputStream.nullOutputStream.
			System.setOut (new java.io.PrintStream (java.io.OutputStream.nullOutputStream ()));
		}
		// Resources come from the test classpath. There is no launcher and no application
		// properties, and every permission is answered with 1.
		MicroEmulator emulator = new MicroEmulator () {
			public RecordStoreManager getRecordStoreManager () { return stores; }
			public org.microemu.app.launcher.Launcher getLauncher () { return null; }
			public String getAppProperty (String key) { return null; }
			public InputStream getResourceAsStream (String name) { return Host.class.getResourceAsStream (name); }
			public void notifyDestroyed (MIDletContext context) { }
			public void destroyMIDletContext (MIDletContext context) { }
			public int checkPermission (String permission) { return 1; }
			public boolean platformRequest (String url) { return false; }
		};
		MIDletBridge.setMicroEmulator (emulator);
		final FontManager fonts = new J2SEFontManager ();
		final InputMethod input = new J2SEInputMethod ();
		// The display needs the context, and the context hands the display out. The one-slot array
		// lets both refer to each other.
		final DeviceDisplay[] display = new DeviceDisplay[1];
		EmulatorContext context = new EmulatorContext () {
			public DisplayComponent getDisplayComponent () { return null; }
			public InputMethod getDeviceInputMethod () { return input; }
			public DeviceDisplay getDeviceDisplay () { return display[0]; }
			public FontManager getDeviceFontManager () { return fonts; }
			public InputStream getResourceAsStream (String name) { return Host.class.getResourceAsStream (name); }
			public boolean platformRequest (String url) { return false; }
		};
		display[0] = new J2SEDeviceDisplay (context);
		J2SEDevice device = new J2SEDevice ();
		device.init (context, DeviceImpl.RESIZABLE_LOCATION);
		DeviceFactory.setDevice (device);
	}

	final CardBattleCanvas c;
	/**
	 * Each Host paints on its own off-screen image, the game's screen size.
	 */
	final Graphics g = Image.createImage (CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight).getGraphics ();

	/** A new game on empty record stores. */
	Host () {
		this (true);
	}

	private Host (boolean emptyStores) {
		if (emptyStores) {
			stores = new MemoryRecordStoreManager ();
			stores.init (MIDletBridge.getMicroEmulator ());
		}
		// The last game ends as its MIDlet would: its players (a synthesizer each) are closed.
		if (last != null && last.uiRenderer.soundPlayer != null) {
			// The players array is private to the sound player, so it is read by reflection.
			for (Object player : (Object[]) field (last.uiRenderer.soundPlayer, "players")) {
				if (player != null) {
					((javax.microedition.media.Player) player).close ();
				}
			}
		}
		// The game's statics outlive a canvas: start each game as a fresh run of the MIDlet.
		CardBattleCanvas.itemCounts = new byte[10];
		SmsPurchaseScreen.state = 0;
		SmsPurchaseScreen.recordData = new byte[] {0};
		// The new game becomes the one whose players the next Host closes.
		c = last = new CardBattleCanvas ();
	}

	/** A new game (the MIDlet started again) on the record stores of the last one. */
	static Host restart () {
		return new Host (false);
	}

	void frame () {
		c.paint (g);
	}

	void frames (int n) {
		for (int i = 0; i < n; i++) {
			c.paint (g);
		}
	}

	/** Presses and lets go of a key, then runs one frame. */
	void press (int keyCode) {
		c.keyPressed (keyCode);
		c.keyReleased (keyCode);
		c.paint (g);
	}

	void press (int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press (keyCode);
		}
	}

	/** Runs frames until the state is reached; fails after max frames. */
	void until (int state, int max) {
		for (int i = 0; i < max && c.gameState != state; i++) {
			c.paint (g);
		}
		if (c.gameState != state) {
			throw new AssertionError ("state " + c.gameState + ", not " + state + " after " + max + " frames");
		}
	}

	/** From the loading bar (the logos skipped) to the title menu, sound off. */
	Host toTitle () {
		// State 16 is the loading bar. SOFT_R at the sound prompt turns sound off, and FIRE after
		// the waiting frames reaches the title menu.
		c.gameState = 16;
		until (58, 40);
		press (SOFT_R);
		frames (45);
		press (FIRE);
		return this;
	}

	/** Title → mode select → mode (0 fan, 1 score) → character select. */
	Host toCharacters (int mode) {
		toTitle ();
		press (FIRE);
		// From fan (0), RIGHT reaches score (1). LEFT also reaches it, as the mode select test
		// shows.
		if (mode == 1) {
			press (RIGHT);
		}
		frames (12);
		press (FIRE);
		return this;
	}

	/** Score mode, character 0 with no record: the place title, then the table (state 1). */
	Host toScoreTable () {
		toCharacters (1);
		press (FIRE);
		frames (29);
		press (FIRE);
		return this;
	}

	/** Fan mode, character 0 with no record: prologue → map → place 0 → its title → place menu (59). */
	Host toPlaceMenu () {
		toCharacters (0);
		press (FIRE);
		press (FIRE);
		press (FIRE);
		frames (30);
		press (FIRE);
		return this;
	}

	/** Place 0's last round won, its result confirmed: the place is cleared (state 9). */
	Host toClearedPlace () {
		toPlaceMenu ();
		press (FIRE);
		bidThree ();
		c.vitality[1] = c.vitality[2] = 50;
		winRound ();
		press (FIRE);
		return this;
	}

	/** Runs frames to the deal, lets the player bid first and bid 3: the player is the landlord. */
	void bidThree () {
		// Phase 1 is the bidding. At most 10 frames are run while waiting for it.
		for (int i = 0; i < 10 && c.phase != 1; i++) {
			frame ();
		}
		// Forcing the first bid to the player: bid choices wrap, so one LEFT from 0 reaches 3.
		c.bidSeat = 0;
		press (LEFT);
		press (FIRE);
	}

	/** Puts the hands on the table (null keeps a seat's hand), sorted and regrouped as a deal leaves them. */
	void setHands (int[]... hands) {
		for (int s = 0; s < 3; s++) {
			if (hands[s] != null) {
				// Clears the whole hand first so no card of the deal is left past the new ones.
				java.util.Arrays.fill (c.battle.hands[s], 0);
				System.arraycopy (hands[s], 0, c.battle.hands[s], 0, hands[s].length);
			}
			// Every seat is sorted and regrouped, even one whose hand was kept, as a deal leaves
			// them.
			CardPlayer.sortHand (c.battle.hands[s]);
			Round.seats[s].regroupHand (s);
		}
	}

	/**
	 * The landlord player keeps one card and plays it, the others holding their 17: the round is
	 * won (a spring) and settled.
	 */
	void winRound () {
		// The player's single card is picked (UP) and played (FIRE). This empties the hand while
		// both farmers still hold 17.
		setHands (new int[] {c.battle.hands[0][0]}, null, null);
		press (UP);
		press (FIRE);
		frame ();
	}

	static int count (int[] hand) {
		int n = 0;
		for (int card : hand) {
			n += card != 0 ? 1 : 0;
		}
		return n;
	}

	/** Runs frames until it is that seat's turn (or the round is over); fails after 200 frames. */
	void untilTurn (int seat) {
		for (int i = 0; i < 200; i++) {
			// Any phase but 2 means the round has left play, so the wait ends there too.
			if (c.phase != 2 || c.currentPlayer.seat == seat) {
				return;
			}
			frame ();
		}
		throw new AssertionError ("seat " + seat + "'s turn did not come");
	}

	static Object field (Object o, String name) {
		// getDeclaredField sees only the class's own fields, so the walk goes up through each
		// superclass.
		for (Class<?> k = o.getClass (); k != null; k = k.getSuperclass ()) {
			try {
				java.lang.reflect.Field f = k.getDeclaredField (name);
				f.setAccessible (true);
				return f.get (o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError (e);
			}
		}
		throw new AssertionError (name);
	}
}
