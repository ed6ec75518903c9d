/*
 * The first startApp stores this MIDlet in CardBattleCanvas.midlet, shows a new canvas and starts
 * its frame loop on a thread; later startApp calls do nothing.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CardBattleMIDlet extends MIDlet {
	protected void startApp () {
		if (CardBattleCanvas.midlet == null) {
			CardBattleCanvas.midlet = this;
			CardBattleCanvas canvas = new CardBattleCanvas ();
			Display.getDisplay (this).setCurrent (canvas);
			new Thread (canvas).start ();
		}
	}

	protected void pauseApp () {
	}

	protected void destroyApp (boolean unconditional) {
	}
}
