/*
 * Runs the front-end screens of a card battle game on a MIDP canvas: the logo sequence, the
 * stepwise resource load, the title intro and menu, mode and stage selection, text pages, the
 * pause and place menus, and saving and loading progress in record stores. The host canvas calls
 * one draw method per frame. That method draws, reads the pending key action and picks the next
 * screen by writing canvas.gameState. State is shared between fields here (menu cursors, animation
 * counters, per-stage saved flags, the static actorSprites table) and the canvas (progress, shop,
 * stats arrays). Loading has to follow the loadStep order, because the menus draw actors and
 * animation sets that the steps create. The loaders read records that the save methods write in
 * the same byte layouts.
 */
package com.obvilio.game;

import com.obvilio.engine.Actor;
import com.obvilio.engine.AnimationSet;
import com.obvilio.engine.ImageFont;
import com.obvilio.util.ByteWriter;
import com.obvilio.util.DataReader;
import com.obvilio.util.RmsCache;
import com.obvilio.util.ResourceUtil;
import com.obvilio.util.TextUtil;
import module.sound.SoundPlayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps a reference to the host canvas, which owns the frame loop, key state and game data. Most
 * draw helpers here switch canvas.currentSheet to font 20 or 21 and leave it selected for whoever
 * draws next.
 */
public class MainMenuScreen {
    public CardBattleCanvas canvas;

    private int logoStage;

    /**
     * Slots for the logo images. drawLogo fills them in stage 0 and sets each one to null once it
     * has been shown.
     */
    private static Image[] logoImages = new Image[4];
    Image deskImage;
    /**
     * Actor arrays indexed by animation group id, each group built once by loadActorSet. Groups 0
     * to 19 supply the character actors in drawStageList: stage 0 shows group 19 and stage n shows
     * group n - 1. Group 24 is the actor drawn in the pause menu and at the end of the gauge fill.
     */
    public static Actor[][] actorSprites = new Actor[80][];
    private long currentTime;
    private long startTime;

    public MainMenuScreen(CardBattleCanvas canvas) {
        // scratchInts receives five layout values from ResourceUtil.loadText, which drawTextPage
        // then reads.
        scratchInts = new int[5];
        this.canvas = canvas;

        // The second argument is 20 for ITEM, one record per stage as saveInventory addresses them
        // as stage + 1, and 1 for the other three stores.
        needActiveSlot = new RmsCache("NEEDACTIVE", 1);
        winLostSlot = new RmsCache("WINANDLOST", 1);
        itemSlot = new RmsCache("ITEM", 20);
        scoreSlot = new RmsCache("SCORE", 1);
    }

    /**
     * resumed becomes true once a game has been entered, through drawPlaceIntro or the continue
     * entry of drawContinueOrNew. The settings and text screens use it to return to state 21
     * instead of 20.
     */
    public boolean resumed = false;
    /**
     * loadTick counts drawLoading frames and is the step id passed to loadStep. drawLoading sets
     * it back to 0 when the last step reports done.
     */
    public int loadTick = 0;

    /**
     * Runs as load step 2. setAlpha(120) prepares the dimming strip, then font sheet 20 and
     * animation group 24 are loaded, so drawProgressBar and the pause menu have their frames from
     * this step on. Then the title images and the sound player over the five bgm paths are
     * created.
     */
    public void loadResources() {
        setAlpha(120);
        ImageFont.load(20, 1);
        loadActors(24);
        for (int i = 0; i < 3; i++) {
            titleImages[i] = ResourceUtil.loadImage("/res/logo1.bin", i);
        }
        soundPlayer = SoundPlayer.create(7, bgmPaths);
    }

    /**
     * Shows three logo images in turn on white, one stage per call. Stage 0 loads them and starts
     * the timer without drawing. Stages 1 and 2 each hold an image for more than 1400 ms, stage 3
     * for more than 1700 ms, and stage 4 hands over to state 16. The timer restarts at each stage
     * change, so at least about 1.4 + 1.4 + 1.7 = 4.5 s pass before the handover.
     */
    protected final void drawLogo(Graphics g) {

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        if (logoStage == 0) {
            for (int i = 0; i < 3; i++) {
                logoImages[i] = ResourceUtil.loadImage("/res/logo.bin", i);
            }
            logoStage++;
            startTime = System.currentTimeMillis();
        } else if (logoStage == 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
            // The first two images are centred by the HCENTER anchor. The third uses a LEFT anchor
            // with the offset computed from its width, which gives the same centring.
            g.drawImage(logoImages[0], canvas.screenWidth / 2, (canvas.screenHeight - logoImages[0].getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

            currentTime = System.currentTimeMillis();
            // Elapsed time is measured from the start of this stage. Clearing the image afterwards
            // works only because logoStage moves forward until drawLoading resets it to 0, and
            // stage 0 then reloads the images.
            if (currentTime - startTime > 1400) {
                logoStage++;
                startTime = System.currentTimeMillis();
                logoImages[0] = null;
            }
        } else if (logoStage == 2) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.drawImage(logoImages[1], canvas.screenWidth / 2, (canvas.screenHeight - logoImages[1].getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

            currentTime = System.currentTimeMillis();
            if (currentTime - startTime > 1400) {
                logoStage++;

                startTime = System.currentTimeMillis();
                logoImages[1] = null;
            }
        } else if (logoStage == 3) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.drawImage(logoImages[2], (canvas.screenWidth - logoImages[2].getWidth()) / 2, (canvas.screenHeight - logoImages[2].getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

            currentTime = System.currentTimeMillis();
            if (currentTime - startTime > 1700) {
                logoStage++;
                logoImages[2] = null;
            }
        } else if (logoStage == 4) {
            // The final stage stays put, so every further call just sets state 16 again.
            canvas.gameState = 16;
        }
    }

    /**
     * Draws the loading screen and advances the load by one step per frame. Once loadStep
     * reports it is done, the counters go back to 0, so a later load starts again from step 0.
     */
    public void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(9829886);
        g.drawRect(0, 0, canvas.screenWidth - 1, canvas.screenHeight - 1);
        g.setColor(1072877);
        g.drawRect(1, 1, canvas.screenWidth - 3, canvas.screenHeight - 3);
        g.setColor(7185857);
        // The bar outline is 174 px wide at x 60. The fill is drawn before the 6 px increment, so
        // the frame on tick n draws n * 6 px. loadStep finishes on tick 29, and that frame draws
        // 29 * 6 = 174 px, exactly the outline width.
        g.drawRect(60, canvas.screenHeight - 80, 174, 10);
        g.setColor(16445471);
        g.fillRect(60, canvas.screenHeight - 79, loadBarWidth, 9);
        g.drawString("加载数据中。。。", canvas.screenWidth / 2, canvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        loadBarWidth += 6;
        // The post-increment passes the current tick and then advances it. Tick 0 runs
        // loadStep(0), which matches no case, so real work begins on the second frame, and the
        // true result arrives on tick 29, the thirtieth frame.
        if (loadStep(canvas, loadTick++)) {
            logoStage = 0;
            loadBarWidth = 0;
            loadTick = 0;
            canvas.gameState = 58;
        }
    }

    /**
     * loadBarWidth is shared by drawLoading and drawPlaceIntro, and each resets it to 0 when its
     * own sequence ends.
     */
    int loadBarWidth = 0;

    /**
     * Draws a horizontal gauge. End caps come from font 20 frames 12 and 25, mirrored on the
     * right, and a bevelled track is built from one-pixel rows from y to y + 19 between x + 16 and
     * x + width - 16. The fill covers rows y + 6 to y + 13 from x + 14 to x + 14 + fill and is
     * used as given, so the caller picks its range. For drawPlaceIntro's call (x 60, width 200)
     * the track runs from x 76 to 244.
     */
    public void drawProgressBar(Graphics g, int x, int y, int width, int fill) {
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);
        canvas.currentSheet.drawFrame(g, x, y, 12);
        canvas.currentSheet.drawFrame(g, x + width, y, 12 | ImageFont.FLIP_X);
        canvas.currentSheet.drawFrame(g, x + 14, y + 6, 25);
        canvas.currentSheet.drawFrame(g, x + width - 14, y + 6, 25 | ImageFont.FLIP_X);
        g.setColor(7185857);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.drawLine(x + 16, y, x + width - 16, y);
        g.drawLine(x + 16, y + 3, x + width - 16, y + 3);
        g.drawLine(x + 16, y + 19, x + width - 16, y + 19);
        g.drawLine(x + 16, y + 16, x + width - 16, y + 16);
        g.setColor(9426683);
        g.drawLine(x + 16, y + 1, x + width - 16, y + 1);
        g.drawLine(x + 16, y + 4, x + width - 16, y + 4);
        g.drawLine(x + 16, y + 18, x + width - 16, y + 18);
        g.drawLine(x + 16, y + 15, x + width - 16, y + 15);
        g.setColor(605280);
        g.drawLine(x + 10, y + 2, x + width - 16, y + 2);
        g.drawLine(x + 10, y + 17, x + width - 16, y + 17);
        g.setColor(4159114);
        g.drawLine(x + 16, y + 5, x + width - 16, y + 5);
        g.drawLine(x + 16, y + 14, x + width - 16, y + 14);
        g.setColor(11052695);
        g.drawLine(x + 16, y + 6, x + width - 16, y + 6);
        g.setColor(13290178);
        g.drawLine(x + 16, y + 7, x + width - 16, y + 7);
        g.setColor(9342319);
        g.drawLine(x + 16, y + 8, x + width - 16, y + 8);
        g.drawLine(x + 16, y + 9, x + width - 16, y + 9);
        g.setColor(8814441);
        g.drawLine(x + 16, y + 10, x + width - 16, y + 10);
        g.setColor(7695703);
        g.drawLine(x + 16, y + 11, x + width - 16, y + 11);
        g.setColor(6514010);
        g.drawLine(x + 16, y + 12, x + width - 16, y + 12);
        g.setColor(5984580);
        g.drawLine(x + 16, y + 13, x + width - 16, y + 13);
        // filled part of the bar
        g.setColor(15720050);
        g.drawLine(x + 14, y + 6, x + 14 + fill, y + 6);
        g.setColor(16381630);
        g.drawLine(x + 14, y + 7, x + 14 + fill, y + 7);
        g.drawLine(x + 14, y + 8, x + 14 + fill, y + 8);
        g.setColor(16643613);
        g.drawLine(x + 14, y + 9, x + 14 + fill, y + 9);
        g.drawLine(x + 14, y + 10, x + 14 + fill, y + 10);
        g.setColor(14065166);
        g.drawLine(x + 14, y + 11, x + 14 + fill, y + 11);
        g.drawLine(x + 14, y + 12, x + 14 + fill, y + 12);
        g.setColor(8491332);
        g.drawLine(x + 14, y + 13, x + 14 + fill, y + 13);
        // The marker from animation group 24 sits at the leading edge of the fill and slides right
        // as fill grows. It needs group 24, which loadResources loads in step 2.
        AnimationSet.get(24).draw(g, x + 14 + fill, y + 6, 0, 0, 0);
    }

    // Loads one resource step per call; returns true once everything is loaded
    public boolean loadStep(CardBattleCanvas host, int id) {
        System.out.println(id);
        // Each id does one slice of work so drawLoading can repaint the bar between slices. Ids 1
        // to 25 load animation groups with their actors, 26 to 28 read saved records, and 29 loads
        // the last images and reports completion. Id 0 and ids above 29 do nothing and return
        // false.
        switch (id) {
            case 1:
                // initGame runs on the first working step, before any group loads. loadResources
                // follows at step 2, so font 20 and group 24 exist before later steps draw with
                // them.
                canvas.initGame();
                loadActors(1);
                break;
            case 2:
                loadResources();
                loadActors(2);
                break;
            case 3:
                // Group 0 shares step 3 with group 3, which keeps step ids 1 to 23 equal to their
                // group ids.
                loadActors(0);

                loadActors(3);
                break;
            case 4:
                loadActors(4);
                break;
            case 5:
                loadActors(5);
                break;
            case 6:
                loadActors(6);
                break;
            case 7:
                loadActors(7);
                break;
            case 8:
                loadActors(8);
                break;
            case 9:
                loadActors(9);
                break;
            case 10:
                loadActors(10);
                break;
            case 11:
                loadActors(11);
                break;
            case 12:
                loadActors(12);
                break;
            case 13:
                loadActors(13);
                break;
            case 14:
                loadActors(14);
                break;
            case 15:
                loadActors(15);
                break;
            case 16:
                loadActors(16);
                break;
            case 17:
                loadActors(17);
                break;
            case 18:
                loadActors(18);
                break;
            case 19:
                loadActors(19);
                break;
            case 20:
                loadActors(20);
                break;
            case 21:
                loadActors(21);
                break;
            case 22:
                loadActors(22);
                break;
            case 23:
                loadActors(23);
                break;
            // The step ids and group ids part ways here. Group 24 was already loaded in
            // loadResources, so step 24 loads group 25 and step 25 loads group 32, the card
            // sequence that drawTitleMenu uses.
            case 24:
                loadActors(25);
                break;
            case 25:
                loadActors(32);
                break;
            case 26:
                // SCORE record 1 fills the event, unlock and star arrays. A missing record returns
                // false and leaves the canvas arrays as initGame set them.
                loadGame();
                break;
            case 27:
                // WINANDLOST record 1 fills the per-stage saved flags, saved gold and win-loss
                // counts.
                loadActorData();
                break;
            case 28:
                // NEEDACTIVE record 1 supplies saveByte.
                loadSettings();
                break;
            case 29:
                // The desk image is the title menu background, and the map image is drawn behind
                // the prologue. isReady is set only in this last step, and returning true tells
                // drawLoading to reset its counters and move to state 58.
                deskImage = ResourceUtil.loadImage("/res/indesk1.bin", 4);
                canvas.progress.mapImage = ResourceUtil.loadImage("/res/m.bin", 0);
                canvas.isReady = true;
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * Loads the animation set first, because loadActorSet hands AnimationSet.get(groupId) to each
     * new actor. Group 22 gets ten actors and every other group gets one.
     */
    public void loadActors(int stage) {
        AnimationSet.load(stage, 1);
        if (stage == 22) this.loadActorSet(stage, 10);
        else loadActorSet(stage, 1);
    }

    public static void loadActorSet(int groupId, int count) {
        // A group that is already built is kept, so repeated calls create no new actors and the
        // count from the first call stands.
        if (actorSprites[groupId] != null) {
            return;
        }
        actorSprites[groupId] = new Actor[count];
        for (int i = 0; i < count; i++) {
            actorSprites[groupId][i] = Actor.create(groupId, AnimationSet.get(groupId));
        }
    }

    /**
     * Fills the whole screen with the background colour and frames it. Corner pieces from font 20
     * frame 3 are mirrored into each corner. Black and tinted lines run along the top and bottom
     * edges from 14 px in, and double lines run down both sides from y 17 to screenHeight - 17.
     */
    public void drawBorder(Graphics g, boolean z) {
        g.setColor(11530751);
        g.fillRect(
                0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setClip(
                0, 0, canvas.screenWidth, canvas.screenHeight);
        // The sheet is reassigned only when it differs, and it stays selected afterwards, so later
        // frame draws in the same paint use font 20 unless they switch.
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        canvas.currentSheet.drawFrame(
                g, 0, 0, 3);
        canvas.currentSheet.drawFrame(
                g, canvas.screenWidth, 0, 3 | ImageFont.FLIP_X);
        canvas.currentSheet.drawFrame(
                g, 0, canvas.screenHeight, 3 | ImageFont.FLIP_Y);
        canvas.currentSheet.drawFrame(
                g, canvas.screenWidth, canvas.screenHeight, 3 | ImageFont.FLIP_X | ImageFont.FLIP_Y);
        g.setClip(
                0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(
                0);
        g.drawLine(
                14, 0, canvas.screenWidth - 15, 0);
        g.drawLine(
                14, 2, canvas.screenWidth - 15, 2);
        g.drawLine(
                14, 4, canvas.screenWidth - 15, 4);


        g.drawLine(
                14, (canvas.screenHeight - 3), canvas.screenWidth - 15, canvas.screenHeight - 3);
        g.drawLine(
                14, (canvas.screenHeight - 5), canvas.screenWidth - 15, canvas.screenHeight - 5);

        g.drawLine(
                2, 17, 2, canvas.screenHeight - 17);
        g.drawLine(
                0, 10, 0, canvas.screenHeight - 17);
        g.drawLine(
                (canvas.screenWidth - 3), 17, canvas.screenWidth - 3, (canvas.screenHeight - 17));
        g.drawLine(
                (canvas.screenWidth - 1), 10, canvas.screenWidth - 1, (canvas.screenHeight - 17));
        g.setColor(
                9040112);
        g.drawLine(
                14, 1, canvas.screenWidth - 15, 1);
        g.drawLine(
                14, 3, canvas.screenWidth - 15, 3);


        g.drawLine(
                14, (canvas.screenHeight - 2), canvas.screenWidth - 15, canvas.screenHeight - 2);
        g.drawLine(
                14, (canvas.screenHeight - 1), canvas.screenWidth - 15, canvas.screenHeight - 1);
        g.drawLine(
                14, (canvas.screenHeight - 4), canvas.screenWidth - 15, canvas.screenHeight - 4);

        g.drawLine(
                1, 17, 1, canvas.screenHeight - 17);
        g.drawLine(
                (canvas.screenWidth - 2), 17, canvas.screenWidth - 2, (canvas.screenHeight - 17));
    }

    /**
     * Draws the full border plus a title strip on top. The strip is a 24 px band from y 2, with
     * the top corners drawn again over it, a divider at y 26, and ornament frames 70 px either
     * side of centre. It also sets the four cursorY values, which the calling screens use as the y
     * of the title glyphs they draw next.
     */
    public void drawHeader(Graphics g, boolean isActive) {
        if (isActive) {
            drawBorder(g, true);
        } else {
            drawBorder(g, false);
        }
        // the title letters jitter for the first frames
        if (canvas.animFrame < 10) {
            // animFrame counts up to 10, and callers reset it to 0 when they open a screen, so the
            // jitter lasts that screen's first 10 frames. Letters 0 and 2 share one offset and
            // letters 1 and 3 share the other, so alternate letters move together. Each y is 8
            // minus nextBounded(3), and after the tenth frame all four settle at 8.
            canvas.animFrame++;
            int y1 = canvas.battle.random.nextBounded(3);
            int y0 = canvas.battle.random.nextBounded(3);
            cursorY0 = 8 - y0;
            cursorY1 = 8 - y1;
            cursorY2 = 8 - y0;
            cursorY3 = 8 - y1;
        } else {
            cursorY3 = cursorY2 = cursorY1 = cursorY0 = 8;
        }
        // The two bottom rows are left out of the clip while the band is filled. The clip is then
        // widened again for the corners and lines.
        g.setClip(
                0, 0, canvas.screenWidth, (canvas.screenHeight - 2));
        g.setColor(
                7722235);
        g.fillRect(2, 2, (canvas.screenWidth - 5), 24);
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        canvas.currentSheet.drawFrame(
                g, 0, 0, 3);
        canvas.currentSheet.drawFrame(
                g, canvas.screenWidth, 0, 3 | ImageFont.FLIP_X);
        g.setClip(
                0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(
                0);
        g.drawLine(
                4, 26, canvas.screenWidth - 4, 26);
        g.drawLine(
                14, 2, canvas.screenWidth - 15, 2);
        g.drawLine(
                14, 4, canvas.screenWidth - 15, 4);
        g.drawLine(
                2, 17, 2, canvas.screenHeight - 17);
        canvas.currentSheet.drawFrame(
                g, (canvas.screenWidth / 2 - 70), 4, 2);
        canvas.currentSheet.drawFrame(
                g, (canvas.screenWidth / 2 + 70), 4, 2 | ImageFont.FLIP_X);
        g.setColor(
                1803930);
        g.setClip(
                0, 0, canvas.screenWidth, canvas.screenHeight);
        g.drawLine(
                canvas.screenWidth / 2 - 47, 6, canvas.screenWidth / 2 + 47, 6);
        g.setColor(
                8781310);
        g.drawLine(
                canvas.screenWidth / 2 - 47, 5, canvas.screenWidth / 2 + 47, 5);
        g.drawLine(
                canvas.screenWidth / 2 - 47, 7, canvas.screenWidth / 2 + 47, 7);
        g.drawLine(
                canvas.screenWidth / 2 - 47, 24, canvas.screenWidth / 2 + 47, 24);
        g.setColor(
                3983063);
        g.drawLine(
                canvas.screenWidth / 2 - 47, 25, canvas.screenWidth / 2 + 47, 25);
    }

    /**
     * Frames a panel with font 20 corner pieces (frames 9 and 5, mirrored) and three-tone bevel
     * lines along each edge. The left lines start 37 px below the top and the right lines end 37
     * px above the bottom, leaving room for the corner pieces. No fill is drawn, so the inside
     * keeps whatever was painted before.
     */
    public void drawPanel(Graphics g, int x, int y, int width, int length) {
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        canvas.currentSheet.drawFrame(g, (x + 23), y, (9 | ImageFont.FLIP_X));
        canvas.currentSheet.drawFrame(g, (x + width - 23), y + length, (9 | ImageFont.FLIP_Y));
        canvas.currentSheet.drawFrame(g, (x + width), y + 1, 5 | ImageFont.FLIP_X);
        canvas.currentSheet.drawFrame(g, x, y + length - 1, 5 | ImageFont.FLIP_Y);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(492700);
        g.drawLine((x + 23), y + 2, x + width - 10, y + 2);
        g.drawLine((x + 23), y + 5, x + width - 10, y + 5);
        g.drawLine((x + 9), (y + length - 6), x + width - 23, (y + length - 6));
        g.drawLine((x + 9), (y + length - 3), x + width - 23, (y + length - 3));
        g.drawLine((x + 2), y + 37, (x + 2), (y + length - 9));
        g.drawLine((x + 5), y + 37, (x + 5), (y + length - 9));
        g.drawLine((x + width - 6), y + 10, (x + width - 6), (y + length - 37));
        g.drawLine((x + width - 3), y + 10, (x + width - 3), (y + length - 37));
        g.setColor(7137527);
        g.drawLine((x + 23), y + 4, x + width - 10, y + 4);
        g.drawLine((x + 9), (y + length - 4), x + width - 23, (y + length - 4));
        g.drawLine((x + 3), y + 37, (x + 3), (y + length - 9));
        g.drawLine((x + width - 4), y + 10, (x + width - 4), (y + length - 37));
        g.setColor(14088444);
        g.drawLine((x + 23), y + 4, x + width - 10, y + 4);
        g.drawLine((x + 9), (y + length - 5), x + width - 23, (y + length - 5));
        g.drawLine((x + 4), y + 37, (x + 4), (y + length - 9));
        g.drawLine((x + width - 5), y + 10, (x + width - 5), (y + length - 37));
    }

    /**
     * Stacks a top cap (frame 7), then length middle pieces (frame 8) 24 px apart starting at y +
     * 13, then a vertically mirrored cap at y + 26 + length * 24. For the stage list call (y 45,
     * length 6) the middle pieces sit at y 58, 82 and so on up to 178, and the bottom cap at 215.
     */
    public void drawMenuBox(Graphics g, int x, int y, int length) {
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        canvas.currentSheet.drawFrame(
                g, x, y, 7);

        for (int i = 0; i < length; i++) {
            canvas.currentSheet.drawFrame(
                    g, x + 1, y + 13 + i * 24, 8);
        }
        canvas.currentSheet.drawFrame(
                g, x, y + 26 + (length) * 24, 7 | ImageFont.FLIP_Y);
    }

    /**
     * Fills the interior from (x + 4, y + 5), then draws banded rows at the top (y to y + 5) and
     * bottom (y + length - 3 to y + length + 1) and four-pixel columns down both sides. The frame
     * therefore reaches one pixel below y + length.
     */
    public void drawWindow(Graphics g, int x, int y, int width, int length) {
        g.setColor(10939647);
        g.fillRect((x + 4), (y + 5), (width - 5), (length - 5));

        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(0);
        g.drawLine(x, y, x + width, y);
        g.setColor(7263449);
        g.drawLine(x, y + 1, x + width, y + 1);
        g.drawLine(x, y + 2, x + width, y + 2);

        g.drawLine(x, (y + length + 1), x + width, (y + length + 1));
        g.drawLine(x, (y + length), x + width, (y + length));

        g.setColor(2716791);
        g.drawLine(x, y + 3, x + width, y + 3);
        g.drawLine(x, (y + length - 1), x + width, (y + length - 1));
        g.setColor(15335167);
        g.drawLine(x + 3, y + 4, (x + width - 3), y + 4);
        g.drawLine(x + 3, (y + length - 2), (x + width - 3), (y + length - 2));
        g.drawLine(x, y + 4, (x), (y + length - 2));
        g.drawLine(x + 2, y + 4, (x + 2), (y + length - 2));
        g.drawLine((x + width), y + 4, (x + width), (y + length - 2));
        g.drawLine((x + width - 2), y + 4, (x + width - 2), (y + length - 2));
        g.setColor(4615875);
        g.drawLine(x + 3, y + 5, (x + width - 3), y + 5);
        g.drawLine(x + 3, (y + length - 3), (x + width - 3), (y + length - 3));
        g.drawLine(x + 1, y + 4, (x + 1), (y + length - 2));
        g.drawLine(x + 3, y + 4, (x + 3), (y + length - 2));
        g.drawLine((x + width - 1), y + 4, (x + width - 1), (y + length - 2));
        g.drawLine((x + width - 3), y + 4, (x + width - 3), (y + length - 2));
    }

    /**
     * Draws an inset tall enough for listItemNum + 1 rows of 30 px plus a 10 px margin, then a
     * two-tone divider under each of the first listItemNum rows, so n dividers separate n + 1
     * entries. The pause menu call (x 90, y 40, n 3) gives a box 130 px high with dividers at y
     * 73, 103 and 133, which fall between the item texts at y 50, 80, 110 and 140.
     */
    public void drawListBox(Graphics g, int x, int y, int width, int listItemNum) {
        drawInset(g, x, y, width, (listItemNum + 1) * 30 + 10);
        for (int i = 0; i < listItemNum; i++) {
            g.setColor(4615875);
            g.drawLine(x + 3, y + 33 + i * 30, (x + width - 3), y + 33 + i * 30);
            g.setColor(15335167);
            g.drawLine(x + 3, y + 34 + i * 30, (x + width - 3), y + 34 + i * 30);
        }
    }

    /**
     * Fills the interior from (x + 2, y + 2) and draws bevel lines in several tones inside each
     * edge. The four mirrored corner pieces (font 20 frame 4) are drawn last so they cover the
     * line ends.
     */
    public void drawInset(Graphics g, int x, int y, int width, int length) {
        g.setColor(12313846);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.fillRect((x + 2), (y + 2), (width - 5), (length - 5));
        if (canvas.currentSheet != ImageFont.get(20))
            canvas.currentSheet = ImageFont.get(20);

        g.setColor(0);
        g.drawLine((x + 12), y, x + width - 12, y);
        g.drawLine((x + 9), (y + length - 1), x + width - 12, (y + length - 1));
        g.setColor(1395306);

        g.drawLine((x + 1), y + 3, (x + 1), (y + length - 3));
        g.drawLine((x + width - 2), y + 3, (x + width - 2), (y + length - 5));
        g.setColor(1340032);
        g.drawLine((x + 12), y + 3, x + width - 13, y + 3);
        g.drawLine((x + 9), (y + length - 4), x + width - 13, (y + length - 4));
        g.setColor(7132888);
        g.drawLine((x + 12), y + 1, x + width - 13, y + 1);
        g.drawLine((x + 12), (y + length - 2), x + width - 13, (y + length - 2));
        g.setColor(8781310);
        g.drawLine((x + 12), y + 2, x + width - 13, y + 2);
        g.drawLine((x + 12), (y + length - 3), x + width - 13, (y + length - 3));
        g.setColor(7123686);
        g.drawLine((x + 6), y + 6, (x + 6), (y + length - 9));
        g.drawLine((x + width - 7), y + 6, (x + width - 7), (y + length - 9));
        g.setColor(7449565);
        g.drawLine((x + 3), y + 6, (x + 3), (y + length - 9));
        g.drawLine((x + width - 4), y + 6, (x + width - 4), (y + length - 9));
        g.drawLine((x + 4), y + 6, (x + 4), (y + length - 9));
        g.drawLine((x + width - 5), y + 6, (x + width - 5), (y + length - 9));
        g.drawLine((x + 5), y + 6, (x + 5), (y + length - 9));
        g.drawLine((x + width - 6), y + 6, (x + width - 6), (y + length - 9));
        g.setColor(0xFFFFFF);
        g.drawLine((x + 7), y + 6, (x + 7), (y + length - 9));
        g.drawLine((x + width - 8), y + 6, (x + width - 8), (y + length - 9));
        g.drawLine((x + 9), y + 6, (x + 9), (y + length - 9));
        g.drawLine((x + width - 10), y + 6, (x + width - 10), (y + length - 9));
        g.drawLine((x + 12), y + 4, x + width - 13, y + 4);
        g.drawLine((x + 9), (y + length - 5), x + width - 13, (y + length - 5));
        g.drawLine((x + 2), y + 5, (x + 2), (y + length - 10));
        g.drawLine((x + width - 3), y + 5, (x + width - 3), (y + length - 10));

        g.setColor(4615875);
        g.drawLine((x + 8), y + 6, (x + 8), (y + length - 9));
        g.drawLine((x + width - 11), y + 6, (x + width - 11), (y + length - 9));
        g.drawLine((x + 10), y + 6, (x + 10), (y + length - 9));
        g.drawLine((x + width - 9), y + 6, (x + width - 9), (y + length - 9));
        g.drawLine((x + 12), y + 5, x + width - 13, y + 5);
        g.drawLine((x + 9), (y + length - 6), x + width - 13, (y + length - 6));
        canvas.currentSheet.drawFrame(g, (x), y, 4);
        canvas.currentSheet.drawFrame(g, (x + width), y, 4 | ImageFont.FLIP_X);
        canvas.currentSheet.drawFrame(g, (x), (y + length), 4 | ImageFont.FLIP_Y);
        canvas.currentSheet.drawFrame(g, (x + width), (y + length), 4 | ImageFont.FLIP_X | ImageFont.FLIP_Y);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

    }

    /**
     * Asks whether to enable sound, with the two answers at the bottom corners. Key actions 16 and
     * 65536 turn sound on at volume 40 and start track 0, and 131072 leaves it off. Both lead to
     * state 20. The key action is cleared every frame whether or not it matched, so other keys are
     * dropped.
     */
    public void drawSoundPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(9829886);
        g.drawRect(0, 0, canvas.screenWidth - 1, canvas.screenHeight - 1);
        g.setColor(1072877);
        g.drawRect(1, 1, canvas.screenWidth - 3, canvas.screenHeight - 3);

        TextUtil.drawOutlinedText(g, "是否开启声音", canvas.screenWidth / 2, canvas.screenHeight / 2, 1072877, 12647934, 2);
        TextUtil.drawOutlinedText(g, "是", 20, canvas.screenHeight - 20, 1072877, 12647934, 2);
        TextUtil.drawOutlinedText(g, "否", canvas.screenWidth - 20, canvas.screenHeight - 20, 1072877, 12647934, 2);
        switch (canvas.getKeyAction()) {
            case 16:
            case 65536:
                soundOn = true;
                // soundPlayer is created in loadResources, so this screen can only run after load
                // step 2.
                soundPlayer.setVolume(40);
                soundPlayer.play(0, -1);
                canvas.gameState = 20;
                break;
            case 131072:
                soundOn = false;
                canvas.gameState = 20;
                break;
        }
        canvas.clearKeyAction();
    }

    /**
     * soundOn records the answer. The title menu and handleStageEntry check it before stopping or
     * restarting the music.
     */
    boolean soundOn;

    /**
     * Draws the border, a 200 by 50 window at x 60 around the vertical centre, the question, and
     * both soft-key arrows.
     */
    public void drawSoundDialog(Graphics g, int x, int y) {
        drawBorder(g, true);
        drawWindow(g, 60, canvas.screenHeight / 2 - 20, 200, 50);
        g.setColor(0);
        g.drawString("是否开启声音", canvas.screenWidth / 2, canvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        drawArrows(g, true, true);
    }

    /**
     * Draws font 20 frames 10 and 11 as soft-key hints at the bottom-left and bottom-right; each
     * flag controls one side.
     */
    public void drawArrows(Graphics g, boolean left, boolean right) {
        if (left) {
            ImageFont.get(20).drawFrame(g, 5, canvas.screenHeight - 30, 10);
        }
        if (right) {
            ImageFont.get(20).drawFrame(g, canvas.screenWidth - 30, canvas.screenHeight - 30, 11);
        }
    }

    /**
     * The settings version of the sound question. Only key action 65536 turns sound on here. The
     * track starts only when no game has been entered and the player is not already playing, so
     * reopening the settings does not restart the music. Both answers return to state 20 before a
     * game and to state 21 after one, and the dialog is drawn after the input is handled.
     */
    public void drawSoundConfirm(Graphics g, int x, int y) {
        switch (canvas.getKeyAction()) {
            case 65536:
                soundOn = true;
                soundPlayer.setVolume(40);
                if (!resumed && !soundPlayer.isPlaying()) soundPlayer.play(0, -1);
                if (!resumed) canvas.gameState = 20;
                else canvas.gameState = 21;
                break;
            case 131072:
                soundOn = false;
                soundPlayer.stop();
                if (!resumed) canvas.gameState = 20;
                else canvas.gameState = 21;
                break;
        }
        canvas.clearKeyAction();
        drawSoundDialog(g, x, y);
    }

    private static Image[] titleImages = new Image[3];
    Image image = null;
    /**
     * menuY is the y of the progress bar in drawPlaceIntro.
     */
    int menuY = 180;

    public SoundPlayer soundPlayer;
    public String[] bgmPaths = {
            "/res/1.mid",
            "/res/2.wav",
            "/res/3.mid",
            "/res/4.wav",
            "/res/5.mid"
    };
    int menuSpacing = 60;
    /**
     * menuX, menuTop and menuRowHeight place the pause and place menus: labels are centred at
     * menuX + 10 = 160, in rows 30 px apart from y 50.
     */
    int menuX = 150;
    int menuTop = 50;
    int menuRowHeight = 30;
    /**
     * visibleRows is both the number of middle pieces in the stage menu box and the number of list
     * rows the cursor crosses before the list scrolls.
     */
    int visibleRows = 6;
    int alpha = 255;

    /**
     * Indexed by selectedIndex in drawTitleMenu, whose wrap-around uses menuSize 5, one per label.
     */
    public final String[] mainMenuItems = {
            "开始游戏",
            "游戏设置",
            "游戏帮助",
            "游戏关于",
            "退出游戏"
    };
    int panelWidth = 310;
    String[] wrappedLines;

    private int listY = 62;
    private int listBaseY = 62;
    private int listX = 25;

    private static final int[] TEXT_COLORS = {16418816, 16766976, 16432896, 16766976, 12474115};
    private static final int[] TEXT_STYLES = {1, 3, 2, 2, 2};

    public int menuLimit = 80;
    /**
     * menuCount bounds the pause menu cursor and matches the four entries of menuItems.
     */
    public int menuCount = 4;
    public String[] menuItems = {"返回游戏", "游戏设置", "游戏帮助", "认输退出"};

    // one screen-wide strip of 20 rows, drawn repeatedly to dim the screen
    private static int[] pixelBuffer = new int[CardBattleCanvas.screenWidth * 20];

    /**
     * Keeps each pixel's RGB and replaces its top byte with alpha. The buffer starts as zeros, so
     * setAlpha(120) makes every pixel 0x78000000: black at 120/255 opacity, about 47%.
     */
    public static void setAlpha(int alpha) {
        for (int i = 0; i < pixelBuffer.length; i++) {
            pixelBuffer[i] = ((alpha << 24) | (pixelBuffer[i] & 0xffffff));
        }
    }

    public static void drawPixels(Graphics g, int x, int y) {
        // processAlpha is true, so the alpha byte blends with what is already drawn. Callers stack
        // strips at y 0, 20, 40 and so on to darken the whole screen.
        g.drawRGB(pixelBuffer, 0, CardBattleCanvas.screenWidth, x, y, CardBattleCanvas.screenWidth, 20, true);
    }

    boolean overlayShown = false;
    boolean overlayClosed = false;
    int hintTimer;
    boolean introStarted = false;
    public int menuSize = 5;
    public int selectedIndex = 0;
    private String textContent;
    private int textOffset;
    private int[] scratchInts;
    public boolean paused = false;
    public int gameMode = 1;

    /**
     * Pause menu in battle, drawn over the dimmed battle scene. Entry 0 and key action 131072 go
     * back to state 2. Entry 1 opens state 19, entry 2 loads help text for state 25, and entry 3
     * ends the battle.
     */
    public void drawPauseMenu(Graphics g) {
        this.canvas.drawBattleScene(g);
        // Strips of 20 rows cover the 240 rows of the screen (the host does not clip drawRGB), which
        // dims the whole scene drawn beneath before the menu box goes on top.
        for (int i = 0; i < canvas.screenHeight / 20; i++) drawPixels(g, 0, i * 20);
        drawListBox(g, menuX - 60, menuTop - 10, 140, 3);
        // Actor positions are fixed point with 10 fractional bits: (menuX - 45) << 10 = 105 * 1024
        // = 107520 puts the actor at x 105, and (menuTop + 130) << 10 puts it at y 180. It is
        // updated and painted every frame and restarts action 0 when finished, so its animation
        // loops.
        actorSprites[24][0].posX = (menuX - 45) << 10;
        actorSprites[24][0].posY = (menuTop + 130) << 10;
        actorSprites[24][0].update();
        actorSprites[24][0].paint(g, 0, 0);
        if (actorSprites[24][0].isFinished()) actorSprites[24][0].setAction(0);
        g.setColor(0);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        for (int w = 0; w < 4; w++)
            g.drawString(menuItems[w], menuX + 10, menuTop + w * menuRowHeight, Graphics.HCENTER | Graphics.TOP);
        // The selected label is drawn again in outlined highlight colours over its plain black
        // copy.
        TextUtil.drawOutlinedText(g, menuItems[selectedIndex], menuX + 10, menuTop + selectedIndex * menuRowHeight, 16775606, 15545910, 2);
        int key = canvas.getKeyAction();
        // Key action 4 moves the cursor back and 8 moves it forward, both wrapping through
        // menuCount. The other keys are left pending.
        if (key == 4) {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = (menuCount - 1);
            canvas.clearKeyAction();
        } else if (key == 8) {
            selectedIndex++;
            if (selectedIndex >= menuCount) selectedIndex = 0;
            canvas.clearKeyAction();
        } else if (key == 16 || key == 65536) {
            switch (selectedIndex) {
                case 0:
                {
                    canvas.gameState = 2;
                    break;
                }
                case 1:
                {
                    canvas.gameState = 19;
                    break;
                }
                case 2:
                {

                    canvas.animFrame = 0;
                    // ResourceUtil.loadText fills scratchInts with the layout values drawTextPage
                    // reads. textOffset 0 starts at the first page, and animFrame 0 restarts the
                    // title jitter.
                    textContent = ResourceUtil.loadText("/res/string.bin", 1, scratchInts);
                    textOffset = 0;
                    canvas.gameState = 25;
                    break;
                }
                case 3:
                {
                    // Leaving ends the battle: inBattle becomes false, isWaiting becomes true, one
                    // hand row is zeroed, then the game returns to state 2.
                    canvas.inBattle = false;
                    canvas.isWaiting = true;
                    // The hand that gets cleared depends on which seat is landlord. Each hand row
                    // is assumed to hold at least 20 entries.
                    if (Round.seats[0].landlord)
                        for (int i = 0; i < 20; i++) canvas.battle.hands[1][i] = 0;
                    else if (Round.seats[1].landlord)
                        for (int i = 0; i < 20; i++) canvas.battle.hands[1][i] = 0;
                    else
                        for (int i = 0; i < 20; i++) canvas.battle.hands[2][i] = 0;
                    canvas.gameState = 2;
                    break;
                }
            }
            canvas.clearKeyAction();
        } else if (key == 131072) {
            canvas.gameState = 2;
            canvas.clearKeyAction();
        }
    }

    public String[] placeMenuItems = {"进入对战", "道具商店", "购买金钱", "返回地图"};

    /**
     * The fan-mode place menu over the table (state 59): to the battle, the shop, buying gold, or
     * back to the map, which saves the game.
     */
    public void drawPlaceMenu(Graphics g) {
        // The table scene is drawn and dimmed, then the same 130 px list box as the pause menu is
        // drawn. The cursor lives on the canvas as pauseMenuIndex, so drawPlaceIntro can reset it
        // to 0 before opening this screen.
        this.canvas.drawBattleScene(g);
        for (int i = 0; i < canvas.screenHeight / 20; i++) drawPixels(g, 0, i * 20);
        drawListBox(g, menuX - 60, menuTop - 10, 140, 3);
        g.setColor(0);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        for (int w = 0; w < 4; w++)
            g.drawString(placeMenuItems[w], menuX + 10, menuTop + w * menuRowHeight, Graphics.HCENTER | Graphics.TOP);
        TextUtil.drawOutlinedText(g, placeMenuItems[canvas.pauseMenuIndex], menuX + 10, menuTop + canvas.pauseMenuIndex * menuRowHeight, 16775606, 15545910, 2);
        int key = canvas.getKeyAction();
        // The key action is cleared before it is handled, so each press acts once and unmatched
        // keys are dropped.
        canvas.clearKeyAction();
        if (key == 4 || key == 8) {
            // Adding 3 modulo 4 steps back one entry without going negative, so from 0, (0 + 3) %
            // 4 = 3. Adding 1 steps forward, and 3 wraps to 0.
            canvas.pauseMenuIndex = (canvas.pauseMenuIndex + (key == 4 ? 3 : 1)) % 4;
        } else if (key == 131072 || (key == 16 || key == 65536) && canvas.pauseMenuIndex == 0) {
            // Cancel, or confirm on the first entry, goes to state 2 while a battle is running and
            // to state 1 otherwise.
            canvas.gameState = canvas.inBattle ? 2 : 1;
        } else if (key == 16 || key == 65536) {
            if (canvas.pauseMenuIndex == 1) {
                canvas.shop.selected = 0;
                canvas.shop.selectedIndex = 0;
                canvas.gameState = 55;
            } else if (canvas.pauseMenuIndex == 2) {
                // buyGold receives 59, the state number this screen runs under.
                canvas.buyGold(59);
            } else {
                // Seat 0 becomes the current player and isMidBattleLeave is set. finishSave later
                // reads that flag to choose state 11 and then clears it.
                canvas.currentPlayer = Round.seats[0];
                canvas.isMidBattleLeave = true;
                canvas.gameState = 63;
            }
        }
    }

    int introTick;
    boolean introDone;
    /**
     * Per-card velocities in pixels per tick for the fly-off phase of drawTitleMenu, indexed by
     * card 0 to 7.
     */
    int[][] moveOffsets = {{20, 30}, {-20, -30}, {20, -30}, {-30, 20}, {30, 30}, {-30, 30}, {25, -25}, {25, -30}, {-25, -35}};
    /**
     * Record stores opened in the constructor. NEEDACTIVE holds saveByte, WINANDLOST the per-stage
     * stats, ITEM one inventory record per stage, and SCORE the event, unlock and star bytes.
     */
    RmsCache needActiveSlot;
    RmsCache winLostSlot;
    RmsCache itemSlot;
    RmsCache scoreSlot;
    /**
     * Each reader and writer holds the stream of a save or load in progress and is set back to
     * null after a pass completes without an exception.
     */
    DataReader settingsReader;
    DataReader winLostReader;
    DataReader itemReader;
    DataReader scoreReader;
    ByteWriter needActiveStream;
    ByteWriter actorWriter;
    ByteWriter itemWriter;
    ByteWriter saveWriter;

    /**
     * Title screen. introTick counts frames up to a cap of 45 and picks the intro phase. On ticks
     * 1 to 5 eight cards stand in two rows of four (x 28 + 66 * column, y 114 and 218). On ticks 6
     * to 29 they turn one after another, and on ticks 30 to 44 they fly off. At tick 45 the screen
     * waits for key action 16 and then shows the menu on the desk image, one entry at a time.
     */
    public void drawTitleMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        AnimationSet sequence = AnimationSet.get(32);
        introTick++;
        if (introTick > 45) introTick = 45;
        if (introTick < 2) ;

        if (introTick < 6) {
            for (int i = 0; i < 8; i++) {
                if (i < 4)
                    sequence.draw(g, 28 + 66 * i, 114, i, 0, 0);
                else
                    sequence.draw(g, 28 + 66 * (i - 4), 218, i, 0, 0);
            }
        } else if (introTick < 30) {
            // cards flip one after another
            for (int i = 0; i < 8; i++) {
                if (i < 4) {
                    // Card i turns during ticks 6 + 3i to 8 + 3i, where (introTick - 6) / 3 equals
                    // i, with turn frame (introTick - 3) % 3. At tick 12, card 2 is on turn frame
                    // 0, cards 0 and 1 already show action 10, and cards 3 to 7 still show action
                    // i. Card 7 finishes at tick 29, just before the fly-off.
                    if ((introTick - 6) / 3 - i == 0)
                        sequence.draw(g, 28 + 66 * i, 114, 9, (introTick - 3) % 3, 0);
                    else if (((introTick - 6) / 3 - i) > 0)
                        sequence.draw(g, 28 + 66 * i, 114, 10, 0, 0);
                    else
                        sequence.draw(g, 28 + 66 * i, 114, i, 0, 0);
                } else {
                    if (((introTick - 6) / 3 - i) == 0)
                        sequence.draw(g, 28 + 66 * (i - 4), 218, 9, (introTick - 3) % 3, 0);
                    else if ((introTick - 6) / 3 - i > 0)
                        sequence.draw(g, 28 + 66 * (i - 4), 218, 10, 0, 0);
                    else
                        sequence.draw(g, 28 + 66 * (i - 4), 218, i, 0, 0);
                }
            }
        } else if (introTick < 45) {
            // cards fly off the screen
            for (int i = 0; i < 8; i++) {
                if (i < 4) {
                    // Each card moves by its moveOffsets entry times the ticks since 30. Card 0 at
                    // tick 35 is drawn at x 28 + 20 * 5 = 128 and y 114 + 30 * 5 = 264.
                    if ((28 + 66 * i + (moveOffsets[i])[0] * (introTick - 33)) > 0 ||
                            (28 + 66 * i + (moveOffsets[i])[0] * (introTick - 30)) < canvas.screenWidth ||
                            (114 + (moveOffsets[i])[1] * (introTick - 33)) > 0 ||
                            (114 + (moveOffsets[i])[1] * (introTick - 30)) < canvas.screenHeight) {
                        sequence.draw(g, 28 + 66 * i + (moveOffsets[i])[0] * (introTick - 30), 114 + (moveOffsets[i])[1] * (introTick - 30), 10, 0, 0);
                    }
                } else {
                    if ((28 + 66 * (i - 4) + (moveOffsets[i])[0] * (introTick - 30)) > 0 ||
                            (28 + 66 * (i - 4) + (moveOffsets[i])[0] * (introTick - 30)) < canvas.screenWidth ||
                            (218 + (moveOffsets[i])[1] * (introTick - 30)) > 0 ||
                            (218 + (moveOffsets[i])[1] * (introTick - 30)) < canvas.screenHeight) {
                        sequence.draw(g, 28 + 66 * (i - 4) + (moveOffsets[i])[0] * (introTick - 30), 218 + (moveOffsets[i])[1] * (introTick - 30), 10, 0, 0);
                    }
                }
            }
        }
        // Once introDone is set, the menu is drawn every frame: the desk image, the up and down
        // markers from font 21 frame 37, and the selected label near the bottom.
        if (introDone) {
            g.drawImage(deskImage, 0, 5, Graphics.LEFT | Graphics.TOP);
            ImageFont.get(21).drawFrame(g, canvas.screenWidth / 2 - 5, canvas.screenHeight - 43, 37 | ImageFont.FLIP_Y);
            ImageFont.get(21).drawFrame(g, canvas.screenWidth / 2 - 5, canvas.screenHeight - 18, 37);
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.setColor(16449397);
            g.drawString(mainMenuItems[selectedIndex], canvas.screenWidth / 2, canvas.screenHeight - 40, Graphics.HCENTER | Graphics.TOP);

            // Key actions 1 and 4 step back and 2 and 8 step forward, wrapping through menuSize.
            switch (canvas.getKeyAction()) {
                case 1:
                case 4:
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = menuSize - 1;
                    canvas.clearKeyAction();
                    break;
                case 2:
                case 8:
                    selectedIndex++;
                    if (selectedIndex >= menuSize) selectedIndex = 0;
                    canvas.clearKeyAction();
                    break;
                case 16:
                case 65536:
                    switch (selectedIndex) {
                        case 0:
                        {
                            if (soundOn) {
                                soundPlayer.stop();
                                soundPlayer.play(0, -1);
                            }
                            // animStep 14 is past the turning animation (10 or more), so
                            // drawModeSelect opens on the finished card, with modeChoice 0
                            // selected.
                            animStep = 14;
                            modeChoice = 0;
                            canvas.gameState = 41;
                            break;
                        }
                        case 1:
                        {

                            // With resumed false, the settings screen returns to state 20 when
                            // closed.
                            resumed = false;
                            canvas.gameState = 19;
                            break;
                        }
                        case 4:
                        {
                            canvas.gameState = 71;
                            break;
                        }
                        case 2:
                        {

                            textContent = ResourceUtil.loadText("/res/string.bin", 1, scratchInts);
                            textOffset = 0;
                            canvas.animFrame = 0;
                            canvas.gameState = 25;
                            break;
                        }
                        case 3:
                        {
                            textContent = ResourceUtil.loadText("/res/string.bin", 0, scratchInts);
                            textOffset = 0;
                            canvas.animFrame = 0;
                            canvas.gameState = 26;
                            break;
                        }

                        case 6:
                        {

                            soundPlayer.stop();
                            break;
                        }
                    }
                    // Both the pending action and the key queue are cleared, so the press does not
                    // carry into the next screen.
                    canvas.clearKeyAction();
                    canvas.resetKeyQueue();
                    break;
            }
        }
        // With introTick held at 45 no card phase draws, so animation group 32 is released here.
        // This block runs every frame until key action 16 sets introDone, and the menu appears
        // from the next frame. The prompt is on for 3 frames and off for 3, by frameCounter % 6.
        if ((introTick == 45) && (!introDone)) {
            AnimationSet.release(32);
            g.drawImage(deskImage, 0, 5, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.setColor(16449397);
            if (canvas.frameCounter % 6 < 3) g.drawString("按“5”键继续", canvas.screenWidth / 2, canvas.screenHeight - 40, Graphics.HCENTER | Graphics.TOP);
            if (canvas.getKeyAction() == 16) {
                introDone = true;
                canvas.clearKeyAction();
            }
        }
    }

    /**
     * Shows the saving notice over the battle scene and sets saving. The records themselves are
     * written in finishSave.
     */
    public void drawSaving(Graphics g) {
        canvas.drawBattleScene(g);
        drawInset(g, 25, 145, canvas.screenWidth - 50, 60);
        g.setColor(0);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.drawString("游戏保存中！", 160, 160, Graphics.HCENTER | Graphics.TOP);
        saving = true;
    }

    boolean saving = false;
    public int pendingAction = 0;
    public boolean keyLocked = false;
    public boolean firstRun = true;

    /**
     * Writes the SCORE record and the current stage's ITEM record, then leaves. It goes to state
     * 11 unless the place is 9 with no mid-battle leave pending. In that case the stage actor
     * plays action 4 and state 47 follows. isMidBattleLeave is cleared here, so one exit to the
     * map takes the state 11 branch once.
     */
    public void finishSave() {
        saveGame();
        saveInventory();
        saving = false;
        if ((canvas.progress.selected != 9) || (canvas.isMidBattleLeave)) {
            canvas.isMidBattleLeave = false;
            canvas.gameState = 11;
        } else {
            actorSprites[canvas.currentStage][0].setAction(4);
            canvas.gameState = 47;
        }
    }

    /**
     * SCORE record 1 layout, 50 bytes: 20 pairs of (eventFlags[i], unlockFlags[i]), then 10
     * stars. loadGame reads the same order, so both methods must change together. Write
     * errors are ignored.
     */
    public void saveGame() {
        saveWriter = new ByteWriter();
        try {
            for (int i = 0; i < 20; i++) {
                saveWriter.writeByte(canvas.eventFlags[i]);
                saveWriter.writeByte(canvas.unlockFlags[i]);
            }
            for (int i = 0; i < 10; i++) {
                saveWriter.writeByte(canvas.progress.stars[i]);
            }
            byte[] saveBytes = saveWriter.toByteArray();
            // Any exception from the writer or the store ends the method without a message.
            scoreSlot.writeRecord(saveBytes, 1);
            saveWriter = null;
            System.out.println("_gs._mainActorIndex::::" + canvas.currentStage + 1);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the current stage as saved, then writes WINANDLOST record 1. The layout is 20
     * entries of 9 bytes each (1 byte flag, a 4-byte gold int, and 4 win/loss bytes), 180 bytes in
     * total. loadActorData and resetSlot use the same layout.
     */
    public void saveActorData() {
        actorWriter = new ByteWriter();
        // The current stage is flagged before the loop, so its entry in record 1 carries the new
        // flag.
        scoreSaved[canvas.currentStage] = 1;
        try {
            for (int i = 0; i < 20; i++) {
                actorWriter.writeByte(scoreSaved[i]);
                // Each stage's gold comes from canvas.shop.recordGold(), which is called once per
                // entry.
                actorWriter.writeInt(canvas.shop.recordGold()[i]);
                actorWriter.writeByte(canvas.landlordWins[i]);
                actorWriter.writeByte(canvas.landlordLosses[i]);
                actorWriter.writeByte(canvas.farmerWins[i]);
                actorWriter.writeByte(canvas.farmerLosses[i]);

            }
            byte[] saveBytes = actorWriter.toByteArray();
            winLostSlot.writeRecord(saveBytes, 1);
            actorWriter = null;
        } catch (Exception e) {
        }
    }

    /**
     * ITEM record layout, 25 bytes: the saved flag, gold, vitality[1], vitality[2] (one int
     * each), maxUnlocked, savedIndex, then 10 item counts. The record number is stage + 1, so
     * stages 0 to 19 map to records 1 to 20, which matches the 20 slots opened for ITEM.
     */
    public void saveInventory() {
        // The flag is set in memory first and then written as the record's first byte.
        // loadInventory reads it back into actorSaved, so handleStageEntry treats this stage as a
        // saved run.
        actorSaved[canvas.currentStage] = 1;
        itemWriter = new ByteWriter();
        try {
            itemWriter.writeByte(actorSaved[canvas.currentStage]);
            itemWriter.writeInt(canvas.shop.gold);
            itemWriter.writeInt(canvas.vitality[1]);
            itemWriter.writeInt(canvas.vitality[2]);
            itemWriter.writeByte(canvas.progress.maxUnlocked);
            itemWriter.writeByte(canvas.progress.savedIndex);
            for (int i = 0; i < 10; i++) {

                // Item counts are static on the canvas class, so this record holds whichever
                // counts are current when it is saved.
                itemWriter.writeByte(CardBattleCanvas.itemCounts[i]);

            }
            byte[] saveBytes = itemWriter.toByteArray();
            itemSlot.writeRecord(saveBytes, canvas.currentStage + 1);

            itemWriter = null;
        } catch (Exception e) {
        }
    }

    /**
     * Writes saveByte alone as NEEDACTIVE record 1, the one-byte record loadSettings reads.
     */
    public void saveRecord() {
        needActiveStream = new ByteWriter();
        try {
            needActiveStream.writeByte(saveByte);
            byte[] saveBytes = needActiveStream.toByteArray();
            needActiveSlot.writeRecord(saveBytes, 1);
            needActiveStream = null;
        } catch (Exception e) {
        }
    }

    /**
     * Reads SCORE record 1 in the order saveGame writes it. A one-byte result counts as no saved
     * data and returns false before any canvas array is touched. A read exception is printed and
     * the method still returns true, keeping the fields read up to that point.
     */
    public boolean loadGame() {
        byte[] readBytes = scoreSlot.readRecord(1);
        if (readBytes.length == 1) return false;
        scoreReader = new DataReader(readBytes);

        try {
            for (int i = 0; i < 20; i++) {

                canvas.eventFlags[i] = scoreReader.readByte();
                canvas.unlockFlags[i] = scoreReader.readByte();
            }
            for (int i = 0; i < 10; i++) {
                canvas.progress.stars[i] = scoreReader.readByte();
            }
            scoreReader = null;
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return true;
    }

    /**
     * Reads the 180-byte layout written by saveActorData. The gold ints go into savedGold.
     */
    public boolean loadActorData() {
        // A one-byte result counts as no record and returns false. Otherwise the flags go into
        // scoreSaved, which handleStageEntry checks before restoring a stage's saved gold.
        byte[] readBytes = winLostSlot.readRecord(1);
        if (readBytes.length == 1) return false;
        winLostReader = new DataReader(readBytes);

        try {
            for (int i = 0; i < 20; i++) {
                scoreSaved[i] = winLostReader.readByte();
                canvas.shop.savedGold[i] = winLostReader.readInt();
                canvas.landlordWins[i] = winLostReader.readByte();
                canvas.landlordLosses[i] = winLostReader.readByte();
                canvas.farmerWins[i] = winLostReader.readByte();
                canvas.farmerLosses[i] = winLostReader.readByte();

            }
            winLostReader = null;
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return true;
    }

    /**
     * Reads the current stage's ITEM record (number stage + 1). With no record, gold is set to 100
     * + 1000 * SmsPurchaseScreen.recordData[0] after SmsPurchaseScreen.saveRecord(0); a value of 2
     * there gives 2100. actorSaved is left unchanged in that case. With a record, the fields are
     * read in saveInventory's order.
     */
    public boolean loadInventory() {
        byte[] readBytes = itemSlot.readRecord(canvas.currentStage + 1);
        if (readBytes.length == 1) {
            SmsPurchaseScreen.saveRecord(0);
            canvas.shop.gold = 100 + 1000 * SmsPurchaseScreen.recordData[0];
            return false;
        }
        itemReader = new DataReader(readBytes);

        try {
            actorSaved[canvas.currentStage] = itemReader.readByte();
            canvas.shop.gold = itemReader.readInt();
            canvas.vitality[1] = itemReader.readInt();
            canvas.vitality[2] = itemReader.readInt();
            canvas.progress.maxUnlocked = itemReader.readByte();
            canvas.progress.savedIndex = itemReader.readByte();
            for (int i = 0; i < 10; i++) {
                CardBattleCanvas.itemCounts[i] = itemReader.readByte();
            }
            itemReader = null;
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return true;
    }

    public boolean loadSettings() {
        // The real NEEDACTIVE record is itself one byte, so the one-byte "no record" test the
        // other loaders use cannot tell the cases apart here; the first byte is read either way.
        byte[] readBytes = needActiveSlot.readRecord(1);
        settingsReader = new DataReader(readBytes);

        try {
            saveByte = settingsReader.readByte();
            settingsReader = null;
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return true;
    }

    boolean waitingForKey = false;
    boolean loaded = false;
    public int highlightTick;

    String clearConfirmText = "确认要清除该人物对应的相关存档吗？";

    /**
     * Asks, over the dimmed stage list, whether to clear the selected character's save. Confirm in
     * score mode goes to state 24 with gold 0 at the stage's place. Confirm in fan mode goes to
     * state 68 with progress zeroed and the shop reset. In both cases resetSlot rewrites the
     * stored data for currentStage + 1. Cancel returns to state 46.
     */
    public void drawClearConfirm(Graphics g) {
        drawStageList(g);
        g.setColor(0);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        for (int i = 0; i < canvas.screenHeight / 20; i++) drawPixels(g, 0, i * 20);
        // The box is drawn through canvas.uiRenderer, and the question wraps to 240 px from (40,
        // 160) with 18 px lines.
        canvas.uiRenderer.drawInset(g, 20, 150, canvas.screenWidth - 40, 80);
        g.setColor(0);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        int lineCount = TextUtil.countLines(g, clearConfirmText, 240);
        TextUtil.drawWrappedText(g, clearConfirmText, 0, lineCount, 40, 160, 240, 18);
        drawArrows(g, true, true);
        int key = canvas.getKeyAction();
        if (key == 16 || key == 65536) {
            if (canvas.isScoreMode) {
                canvas.gameState = 24;
                canvas.progress.selected = canvas.progress.placeOf(canvas.currentStage);
                canvas.shop.gold = 0;
            } else {
                canvas.gameState = 68;
                canvas.progress.selected = 0;
                canvas.progress.maxUnlocked = 0;
                canvas.progress.savedIndex = 0;
                canvas.shop.reset();
            }
            animStep = 0;
            resetSlot(canvas.currentStage + 1);
            canvas.clearKeyAction();
        } else if (key == 131072) {
            canvas.gameState = 46;
            canvas.clearKeyAction();
        }
    }

    /**
     * The place's poem stays for 29 frames while the place loads. During those frames the bar
     * grows 6 px per frame, to 174 px. On the 30th frame the continue prompt appears. After that,
     * a key press restarts every stage actor and resets the counters before the state changes.
     */
    public void drawPlaceIntro(Graphics g, int confirm) {
        int iTitle;
        drawBorder(g, true);
        // Places 0 and 1 start the vertical poem at y 50, and all other places at y 10.
        if (canvas.progress.selected == 0 || canvas.progress.selected == 1) {
            iTitle = 50;
        } else iTitle = 10;
        drawProgressBar(g, 60, menuY, 200, loadBarWidth);
        System.out.println("LOADZILIAO_PAI_X:::" + loadBarWidth);
        // The poem for the selected place is split on the full-width comma, one phrase per column.
        wrappedLines = TextUtil.split(poems[canvas.progress.selected], "，");
        // Columns run from right to left, 20 px apart, and are centred as a group. With 4 phrases
        // the first column is at centre + 40 and the last at centre - 20, and each character sits
        // 20 px below the one before, starting at iTitle.
        int p_x = canvas.screenWidth / 2 + wrappedLines.length * 10;

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(0);
        // the poem written vertically, one column per phrase
        for (int k = 0; k < wrappedLines.length; k++) {
            for (int j = 0; j < wrappedLines[k].length(); j++) {
                TextUtil.drawOutlinedText(g, TextUtil.charAt(wrappedLines[k], j), p_x - k * 20, iTitle + j * 20, 16709042, 0, 1);
            }
        }
        if (hintCounter < 29) loadBarWidth += 6;
        if (hintCounter == 29) {
            TextUtil.drawOutlinedText(g, "按“5”键继续", canvas.screenWidth / 2, canvas.screenHeight - 30, 16709042, 0, 2);
            waitingForKey = true;
        } else {
            // Until the prompt shows, loadLevelData is called on every frame in which the
            // background or the overlay image is still null.
            if (canvas.backgroundImage == null || canvas.overlayImage == null) {
                System.out.println("_curPlace::" + canvas.progress.selected);
                canvas.progress.loadLevelData(canvas.progress.selected);
            }
            hintCounter++;
        }
        int key = canvas.getKeyAction();
        if (waitingForKey && (key == 16)) {
            // Every actor group 0 to 19 must exist here, which loadStep provides once step 19 has
            // run. Each gets action 5 before the round is reset.
            for (int i = 0; i < 20; i++) actorSprites[i][0].setAction(5);
            hintCounter = 0;
            loadBarWidth = 0;
            waitingForKey = false;

            canvas.resetRound();
            if (canvas.isFanMode) {
                canvas.unlockPlaceSkillCard();

                // A list is replaced unless one is already held and the shop now returns null, so
                // a held list is never swapped for null.
                if (canvas.cardDetails == null || canvas.shop.ownedCardNames() != null)
                    canvas.cardDetails = canvas.shop.ownedCardNames();
                if (canvas.cardSummaries == null || canvas.shop.ownedCardLabels() != null)
                    canvas.cardSummaries = canvas.shop.ownedCardLabels();

            }
            resumed = true;
            // confirm 0 opens the place menu (state 59, first entry) in fan mode, or state 1
            // otherwise. Any other value goes to state 54.
            if (confirm == 0) {
                if (canvas.isFanMode) {
                    canvas.pauseMenuIndex = 0;
                    canvas.gameState = 59;
                } else {
                    canvas.clearKeyAction();
                    canvas.gameState = 1;
                }
            } else {
                canvas.gameState = 54;
            }
            canvas.clearKeyAction();
        }
    }

    /**
     * hintCounter counts intro frames up to 29 and is reset when the player continues.
     */
    private int hintCounter = 0;

    /**
     * Pages through textContent, which the caller has loaded. page 0 selects title glyphs 0x33 and
     * 0x34, and any other value selects 0x35 and 0x36. They are drawn at the cursorY heights that
     * drawHeader has just set. TextUtil.drawLines draws from textOffset with the scratchInts
     * layout and returns true on the last page.
     */
    public void drawTextPage(Graphics g, int page) {
        drawHeader(g, true);
        if (canvas.currentSheet != ImageFont.get(21))
            canvas.currentSheet = ImageFont.get(21);

        if (page == 0) {
            canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 30, cursorY0, 0x33);
            canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2, cursorY1, 0x34);
        } else {
            canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 30, cursorY2, 0x35);
            canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2, cursorY3, 0x36);
        }
        // The left arrow appears only when scratchInts[0] exceeds scratchInts[1].
        if (scratchInts[0] > scratchInts[1]) {
            drawArrows(g, true, true);
        } else {
            drawArrows(g, false, true);
        }
        g.setColor(0);
        boolean lastPage = TextUtil.drawLines(g, textContent, textOffset, scratchInts[1], scratchInts[2], scratchInts[3], scratchInts[4], Graphics.LEFT | Graphics.TOP);
        int key = canvas.getKeyAction();
        // Key action 65536 advances by scratchInts[1], wrapping to the start after the last page.
        // Key action 131072 drops the text and leaves, to state 20 before a game or 21 after.
        if (key == 65536) {
            if (lastPage) {
                textOffset = 0;
            } else {
                textOffset += scratchInts[1];
            }
            canvas.resetKeyQueue();
            canvas.clearKeyAction();
        } else if (key == 131072) {
            textOffset = 0;
            if (!resumed)
                canvas.gameState = 20;
            else
                canvas.gameState = 21;
            textContent = null;
            canvas.resetKeyQueue();
            canvas.clearKeyAction();
        }
    }


    private int continueChoice;
    /**
     * modeChoice 0 selects fan mode and 1 selects score mode when confirmed. animStep counts
     * frames of the mode card animation.
     */
    public int modeChoice;
    public int animStep;
    public int cursorY0 = 9;
    public int cursorY1 = 9;
    public int cursorY2 = 9;
    public int cursorY3 = 9;

    /**
     * Animates the card for modeChoice through animStep phases. Steps 0 and 1 show an opening
     * frame with title jitter. Steps 2 and 3 move two card images apart by 10 px per step, and
     * steps 4 to 6 move them back across. Steps 7 to 9 turn the card, and from step 10 the
     * finished card shows with its title and description. From 10, animStep counts to 19 and wraps
     * to 10, so the final frame index animStep - 10 cycles 0 to 9.
     */
    public void drawModeSelect(Graphics g) {
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        drawHeader(g, false);
        drawPanel(g, 4, 32, 230, 193);
        AnimationSet sequence = AnimationSet.get(25);
        if (modeChoice == 0) {

            // The jitter here overrides the values drawHeader has just set, and steps 2 and 3 fix
            // them at 8. The glyphs drawn at the end therefore follow this animation rather than
            // animFrame.
            if (animStep < 2) {
                int y1 = canvas.battle.random.nextBounded(3);
                int y0 = canvas.battle.random.nextBounded(3);
                cursorY0 = 8 - y0;
                cursorY1 = 8 - y1;
                cursorY2 = 8 - y0;
                cursorY3 = 8 - y1;
                sequence.draw(g, 100, 130, 6, 0, 0);
                sequence.draw(g, 130, 150, 5, animStep, 0);
            } else if (animStep < 4) {
                cursorY3 = cursorY2 = cursorY1 = cursorY0 = 8;
                sequence.draw(g, 100 - animStep * 10, 130 - animStep * 10, 6, 0, 0);
                sequence.draw(g, 130 + animStep * 10, 150 + animStep * 10, 6, 0, 0);
            } else if (animStep < 7) {

                sequence.draw(g, 130 - (animStep - 2) * 15 + 30, 145 - (animStep - 2) * 10 + 27, 6, 0, 0);
                sequence.draw(g, 100 + (animStep - 2) * 15 - 30, 125 + (animStep - 2) * 10 - 27, 6, 0, 0);

            } else if (animStep < 10) {
                sequence.draw(g, 100, 130, 6, 0, 0);

                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(13499644);
                g.fillRect(canvas.screenWidth / 2 - 85, 80, 110, 110);
                sequence.draw(g, 130, 150, 0, animStep - 7, 0);
            } else {
                sequence.draw(g, 100, 130, 6, 0, 0);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(13499644);
                g.fillRect(canvas.screenWidth / 2 - 85, 80, 110, 110);
                sequence.draw(g, 130, 150, 1, animStep - 10, 0);
                canvas.drawFrame(g, canvas.screenWidth / 2 - 15, 60, 80, 15);
                ImageFont.get(21).drawFrame(g, canvas.screenWidth / 2 + 9, 77, 36 | ImageFont.FLIP_X);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(0);
                g.drawString("仙迷模式", canvas.screenWidth / 2 - 13, 60, Graphics.LEFT | Graphics.TOP);
                // maxScroll is the description's line count at 80 px width minus 10, the number of
                // lines drawn at once. The markers show which directions can still scroll.
                maxScroll = TextUtil.countLines(g, "\u4e3a\u4ed9\u5251\u7c89\u4e1d\u503e\u5fc3\u6253\u9020\u7684\u4e13\u5c5e\u6a21\u5f0f\uff0c\u5386\u4ee3\u4ed9\u5251\u7ecf\u5178\u4eba\u7269\u6089\u6570\u767b\u573a\uff0c\u5931\u4f20\u7edd\u6280\u201c\u98de\u9f99\u63a2\u4e91\u624b\u201d\u201c\u4e7e\u5764\u4e00\u63b7\u201d\u4e00\u4e00\u518d\u73b0\u4eba\u95f4\uff0c\u901a\u8fc7\u8003\u9a8c\u540e\u8fd8\u80fd\u4f7f\u7528\u91cd\u697c\u3001\u7384\u9704\u7b49\u7ecf\u5178\u53cd\u6d3e\u4e0e\u6b63\u9053\u9ad8\u624b\u4e8e\u4e94\u7075\u516d\u754c\u4e00\u51b3\u96cc\u96c4\u3002", 80) - 10;
                if (scrollPos == 0) {
                    ImageFont.get(21).drawFrame(g, canvas.screenWidth - 50, 220, 37);
                } else if (scrollPos == maxScroll) {
                    ImageFont.get(21).drawFrame(g, canvas.screenWidth - 50, 28, 37 | ImageFont.FLIP_Y);
                } else {
                    ImageFont.get(21).drawFrame(g, canvas.screenWidth - 50, 28, 37 | ImageFont.FLIP_Y);
                    ImageFont.get(21).drawFrame(g, canvas.screenWidth - 50, 220, 37);
                }
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                // Draws 10 lines starting at scrollPos, at (235, 30), 80 px wide, with 18 px
                // spacing.
                TextUtil.drawWrappedText(g, "\u4e3a\u4ed9\u5251\u7c89\u4e1d\u503e\u5fc3\u6253\u9020\u7684\u4e13\u5c5e\u6a21\u5f0f\uff0c\u5386\u4ee3\u4ed9\u5251\u7ecf\u5178\u4eba\u7269\u6089\u6570\u767b\u573a\uff0c\u5931\u4f20\u7edd\u6280\u201c\u98de\u9f99\u63a2\u4e91\u624b\u201d\u201c\u4e7e\u5764\u4e00\u63b7\u201d\u4e00\u4e00\u518d\u73b0\u4eba\u95f4\uff0c\u901a\u8fc7\u8003\u9a8c\u540e\u8fd8\u80fd\u4f7f\u7528\u91cd\u697c\u3001\u7384\u9704\u7b49\u7ecf\u5178\u53cd\u6d3e\u4e0e\u6b63\u9053\u9ad8\u624b\u4e8e\u4e94\u7075\u516d\u754c\u4e00\u51b3\u96cc\u96c4\u3002",
                        scrollPos, 10, 235, 30, 80, 18);
            }
            if (animStep <= 18) animStep++;
            else animStep = 10;
        } else {
            if (animStep < 2) {
                int y1 = canvas.battle.random.nextBounded(3);
                int y0 = canvas.battle.random.nextBounded(3);
                cursorY0 = 8 - y0;
                cursorY1 = 8 - y1;
                cursorY2 = 8 - y0;
                cursorY3 = 8 - y1;
                sequence.draw(g, 100, 130, 6, 0, 0);
                sequence.draw(g, 130, 150, 2, animStep, 0);
            } else if (animStep < 4) {
                cursorY3 = cursorY2 = cursorY1 = cursorY0 = 8;
                sequence.draw(g, 100 - animStep * 10, 130 - animStep * 10, 6, 0, 0);
                sequence.draw(g, 130 + animStep * 10, 150 + animStep * 10, 6, 0, 0);
            } else if (animStep < 7) {

                sequence.draw(g, 130 - (animStep - 2) * 15 + 30, 150 - (animStep - 2) * 10 + 27, 6, 0, 0);
                sequence.draw(g, 100 + (animStep - 2) * 15 - 30, 130 + (animStep - 2) * 10 - 27, 6, 0, 0);

            } else if (animStep < 10) {
                sequence.draw(g, 100, 130, 6, 0, 0);

                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(13499644);
                g.fillRect(canvas.screenWidth / 2 - 85, 80, 110, 110);
                sequence.draw(g, 130, 150, 3, animStep - 7, 0);
            } else {
                sequence.draw(g, 100, 130, 6, 0, 0);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(13499644);
                g.fillRect(canvas.screenWidth / 2 - 85, 80, 110, 110);
                sequence.draw(g, 130, 150, 4, animStep - 10, 0);
                canvas.drawFrame(g, canvas.screenWidth / 2 - 15, 60, 80, 15);
                ImageFont.get(21).drawFrame(g, canvas.screenWidth / 2 + 9, 77, 36 | ImageFont.FLIP_X);
                g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.setColor(0);
                g.drawString("积分模式", canvas.screenWidth / 2 - 13, 60, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                TextUtil.drawWrappedText(g, "正统的斗地主模式，获胜即可获得积分，无技能及道具辅助。",
                        0, TextUtil.countLines(g, "正统的斗地主模式，获胜即可获得积分，无技能及道具辅助。", 80), 235, 30, 80, 18);
            }
            if (animStep <= 18) animStep++;
            else animStep = 10;
        }
        if (canvas.currentSheet != ImageFont.get(21))
            canvas.currentSheet = ImageFont.get(21);

        g.setColor(255, 255, 0);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 45, cursorY0, 0x2b);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 22, cursorY1, 0x2c);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 1, cursorY2, 0x2d);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 24, cursorY3, 0x2e);
        switch (canvas.getKeyAction()) {
            // Key actions 1 and 2 switch between the two modes and restart the animation from step
            // 0. Key actions 4 and 8 move scrollPos, bounded below by 0 and above by maxScroll.
            case 1:
                animStep = 0;
                modeChoice--;
                if (modeChoice < 0) modeChoice = 1;
                break;
            case 2:
                animStep = 0;
                modeChoice++;
                if (modeChoice > 1) modeChoice = 0;
                break;
            case 4:
                scrollPos--;
                if (scrollPos < 0) scrollPos = 0;
                break;
            case 8:
                scrollPos++;
                if (scrollPos > maxScroll) scrollPos = maxScroll;
                break;
            case 16:
            case 65536:
                // only accept once the mode card has finished turning
                if (animStep >= 10 || animStep == 0) {
                    // Confirm sets exactly one of isScoreMode and isFanMode. It also starts action
                    // 4 on group 19, the actor drawStageList shows for stage 0, and opens state
                    // 47.
                    if (modeChoice == 1) {
                        canvas.isScoreMode = true;
                        canvas.isFanMode = false;
                    } else {
                        canvas.isFanMode = true;
                        canvas.isScoreMode = false;
                    }
                    animStep = 0;
                    actorSprites[19][0].setAction(4);
                    canvas.animFrame = 0;
                    canvas.gameState = 47;
                }
                break;
            case 131072:
                // Cancel clears resumed and returns to state 20 with selectedIndex back at 0.
                resumed = false;
                selectedIndex = 0;
                canvas.gameState = 20;
                break;
        }
        canvas.clearKeyAction();
    }


    /**
     * Offers, over the dimmed stage list, to continue the saved run or start over. Key actions 4
     * and 8 toggle between the two entries. Continue sets resumed and goes to state 24 in score
     * mode or 11 in fan mode. A new game goes to state 66, and cancel returns to 47.
     */
    public void drawContinueOrNew(Graphics g) {
        drawStageList(g);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        for (int i = 0; i < canvas.screenHeight / 20; i++) drawPixels(g, 0, i * 20);
        // A one-divider list box 120 px wide holds both entries, drawn at screenHeight / 2 - 19
        // and screenHeight / 2 + 11.
        drawListBox(g, 100, canvas.screenHeight / 2 - 30, 120, 1);
        if (continueChoice == 0) {
            TextUtil.drawOutlinedText(g, "继续游戏", canvas.screenWidth / 2 - 30, canvas.screenHeight / 2 - 19, 16775606, 14305116, 3);
            g.setColor(0);
            g.drawString("新的游戏", canvas.screenWidth / 2 - 30, canvas.screenHeight / 2 + 11, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0);
            g.drawString("继续游戏", canvas.screenWidth / 2 - 30, canvas.screenHeight / 2 - 19, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawOutlinedText(g, "新的游戏", canvas.screenWidth / 2 - 30, canvas.screenHeight / 2 + 11, 16775606, 14305116, 3);
        }

        switch (canvas.getKeyAction()) {
            case 4:
                animStep = 0;
                continueChoice--;
                if (continueChoice < 0) continueChoice = 1;
                break;
            case 8:
                animStep = 0;
                continueChoice++;
                if (continueChoice > 1) continueChoice = 0;
                break;
            case 16:
            case 65536:
                if (continueChoice == 0) {
                    canvas.clearKeyAction();
                    animStep = 0;
                    resumed = true;
                    if (canvas.isScoreMode)
                        canvas.gameState = 24;
                    else canvas.gameState = 11;
                } else canvas.gameState = 66;
                break;
            case 131072:
                canvas.gameState = 47;
                break;
        }
        canvas.clearKeyAction();
    }

    String prologueText = "\u4ed9\u5251\u4e16\u754c\u55a7\u56a3\u843d\u5b9a\uff0c\u516d\u754c\u4e00\u7247\u7965\u548c\u3002\u4e0d\u7518\u5bc2\u5bde\u7684\u795e\u517d\u82b1\u6979\u4e3a\u53d6\u5f97\u4ed9\u5251\u6597\u5730\u4e3b\u5927\u8d5b\u51a0\u519b\uff0c\u904d\u6e38\u4ed9\u5251\u4e16\u754c\uff0c\u4e0e\u5386\u4ee3\u7ecf\u5178\u4eba\u7269\u5207\u78cb\u724c\u6280\uff0c\u4e0d\u66fe\u60f3\u4f17\u4eba\u90fd\u5bf9\u6597\u5730\u4e3b\u4e00\u89c1\u5982\u6545\uff0c\u7231\u4e0d\u91ca\u624b\uff0c\u7eb7\u7eb7\u52a0\u5165\u5230\u82b1\u6979\u7684\u6311\u6218\u961f\u4f0d\u91cc\uff0c\u4e00\u540c\u5411\u7740\u4ed9\u5251\u6597\u5730\u4e3b\u5927\u8d5b\u6842\u51a0\uff0c\u53d1\u8d77\u4e86\u51b2\u51fb\u2026\u2026";
    int scrollSteps = 0;
    int scrollTick;
    int pageCount;

    /**
     * Scrolls the prologue up over the dimmed map image, 2 px per frame, clipped to the band from
     * y 50 to screenHeight - 50, then moves to state 11. Key actions 16, 65536 and 131072 skip
     * straight there.
     */
    public void drawPrologue(Graphics g) {
        g.drawImage(canvas.progress.mapImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < canvas.screenHeight / 20; i++) drawPixels(g, 0, i * 20);
        g.setColor(0xFFFFFF);
        int lineCount = TextUtil.countLines(g, prologueText, canvas.screenWidth - 40);
        int baseY = canvas.screenHeight - 50;
        g.setClip(0, 50, canvas.screenWidth, canvas.screenHeight - 100);
        TextUtil.drawWrappedText(g, prologueText, 0, lineCount, 22, baseY - scrollSteps * 2, canvas.screenWidth - 40, 40);
        scrollSteps++;
        // The scroll ends when the text top falls below 70 - 40 * lineCount, that is, when the
        // bottom of the last 40 px line rises above y 70. With 10 lines on a 240 px screen, baseY
        // is 190, and 190 - 2s < -330 first holds at s = 261.
        if (baseY - scrollSteps * 2 < 50 - lineCount * 40 + 20) {
            scrollSteps = 0;
            canvas.gameState = 11;
        }
        switch (canvas.getKeyAction()) {
            case 16:
            case 65536:
            case 131072:
                scrollSteps = 0;
                canvas.gameState = 11;
                canvas.clearKeyAction();
                break;
        }
    }

    /**
     * One poem per place, indexed by progress.selected and split into columns by drawPlaceIntro.
     */
    String[] poems = new String[10];

    /**
     * Draws the character list with the selected character's actor and the list title. Positions
     * are fixed point: 179200 >> 10 gives x 175, 105472 >> 10 gives y 103 for group 19, and 131072
     * >> 10 gives y 128 for the other groups. Each actor restarts action 4 when its animation
     * finishes.
     */
    public void drawStageList(Graphics g) {
        if (currentStage < 15) highlightTick = 0;
        drawHeader(g, false);
        drawMenuBox(g, 20, 45, visibleRows);
        if (currentStage == 0) {
            actorSprites[19][0].update();
            actorSprites[19][0].posX = 179200;
            actorSprites[19][0].posY = 105472;
            actorSprites[19][0].paint(g, 0, 0);
            if (actorSprites[19][0].isFinished()) actorSprites[19][0].setAction(4);
        } else {
            actorSprites[currentStage - 1][0].update();
            actorSprites[currentStage - 1][0].posX = 179200;
            actorSprites[currentStage - 1][0].posY = 131072;
            actorSprites[currentStage - 1][0].paint(g, 0, 0);
            if (actorSprites[currentStage - 1][0].isFinished()) actorSprites[currentStage - 1][0].setAction(4);
        }
        this.drawPanel(g, 158, 37, 130, 182);
        if (canvas.currentSheet != ImageFont.get(21))
            canvas.currentSheet = ImageFont.get(21);

        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 45, cursorY0, 0x27);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 22, cursorY1, 0x28);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 1, cursorY2, 0x29);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 24, cursorY3, 0x2A);
        canvas.currentSheet.drawFrame(g, 180, 200, 92);

        g.setColor(0);
        // The clip window (x 25, y 62, 100 by 140) shows about six rows. All 20 names are drawn at
        // listBaseY + w * 24 and the clip hides the rest, so scrolling only changes listBaseY.
        g.setClip(listX, listY, 100, 140);

        for (int w = 0; w < 20; w++)
            g.drawString(CardBattleCanvas.characterNames[w], listX + 20, listBaseY + w * 24, Graphics.LEFT | Graphics.TOP);

        // Locked stages other than 0 get the grey colour. Otherwise the selected name is outlined
        // first and then set up for a plain redraw in the highlight colour. Both paths end with
        // the plain drawString at the cursor row.
        if ((canvas.unlockFlags[currentStage] != 1) && currentStage != 0) {
            g.setColor(9015184);
        } else {
            g.setColor(14305116);
            TextUtil.drawOutlinedText(g, CardBattleCanvas.characterNames[currentStage], listX + 20, listY + cursorRow * 24, 16775606, 14305116, 3);
        }
        g.drawString(CardBattleCanvas.characterNames[currentStage], listX + 20, listY + cursorRow * 24, Graphics.LEFT | Graphics.TOP);
        if (canvas.isFanMode) {
        }
        // handleStageMenu sets showHint when a locked stage is chosen, and drawHintBox clears it
        // after its countdown.
        if (showHint) {
            drawHintBox(g);
        }
    }

    /**
     * hintTimer is incremented before the test, so from 0 the box shows on the frames where it
     * reaches 1 to 11. The frame that reaches 11 resets the timer and hides the box, 11 frames in
     * all.
     */
    public void drawHintBox(Graphics g) {
        hintTimer++;
        drawInset(g, 50, canvas.screenHeight / 2 - 25, 140, 50);
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(0);
        g.drawString("花盈通关依次", 65, canvas.screenHeight / 2 - 17, Graphics.LEFT | Graphics.TOP);
        g.drawString("激活两角色", 65, canvas.screenHeight / 2 + 2, Graphics.LEFT | Graphics.TOP);
        if (hintTimer > 10) {
            hintTimer = 0;
            showHint = false;
        }
    }

    /**
     * currentStage is the list index from 0 to 19, and cursorRow is the visible row from 0 to
     * visibleRows - 1. handleStageMenu keeps listBaseY equal to 62 - 24 * (currentStage -
     * cursorRow); stage 8 at row 5 gives -10.
     */
    public int currentStage;
    public int cursorRow;
    boolean showHint;
    /**
     * saveByte is the single NEEDACTIVE byte, read by loadSettings and written by saveRecord.
     */
    public byte saveByte;

    public void handleStageMenu() {
        // Key actions 4 and 8 move the selection. The visible row moves with it until it reaches
        // row 0 or visibleRows - 1, after which the list scrolls by 24 px instead. The bounds
        // checks on currentStage stop both at 0 and 19. From stage 5 at row 5, one press of 8
        // gives stage 6, row 5 and listBaseY 38. Each move restarts action 4 on the newly shown
        // actor.
        switch (canvas.getKeyAction()) {
            case 4:
                currentStage--;
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 0;
                    if (currentStage >= 0) listBaseY += 24;
                }
                if (currentStage < 0) currentStage = 0;
                if (currentStage == 0) actorSprites[19][0].setAction(4);
                else actorSprites[currentStage - 1][0].setAction(4);
                break;
            case 8:
                currentStage++;
                cursorRow++;
                if (cursorRow > (visibleRows - 1)) {
                    cursorRow = (visibleRows - 1);
                    if (currentStage <= 19) listBaseY -= 24;
                }
                if (currentStage > 19) currentStage = 19;
                if (currentStage == 0) actorSprites[19][0].setAction(4);
                else actorSprites[currentStage - 1][0].setAction(4);
                break;
            case 16:
            case 65536:
                // unlockAll lets a locked stage be entered.
                if ((!isStageUnlocked(currentStage)) && (!canvas.unlockAll)) {
                    showHint = true;
                    break;
                } else {
                    handleStageEntry();
                }
                break;
            // Key action 128 opens state 57 on its first page. Cancel goes to state 41 with
            // animStep 14, the same entry the title menu uses.
            case 128:
                scrollTick = 0;
                canvas.gameState = 57;
                break;
            case 131072:
                animStep = 14;
                canvas.animFrame = 0;
                canvas.gameState = 41;
                break;
        }
        canvas.clearKeyAction();
    }

    /**
     * The guard repeats the same unlock check so it still holds when this method is called
     * directly. In score mode, a saved stage restores its saved gold and goes to state 46. In fan
     * mode, a saved inventory resumes at the savedIndex place, and otherwise a fresh run starts
     * at place 0. In both modes, every per-battle flag and counter is cleared afterwards.
     */
    public void handleStageEntry() {
        if (isStageUnlocked(currentStage) || canvas.unlockAll) {

            // Music stops if it was on, the hero seat takes the character's name, and the canvas
            // takes over the stage index.
            if (soundOn) soundPlayer.stop();
            Round.seats[0].heroName = CardBattleCanvas.characterNames[currentStage];
            canvas.currentStage = currentStage;
            if (canvas.isScoreMode) {
                if (scoreSaved[canvas.currentStage] > 0) {
                    continueChoice = 0;
                    canvas.shop.gold = canvas.shop.savedGold[canvas.currentStage];
                    canvas.progress.selected = canvas.progress.placeOf(canvas.currentStage);
                    canvas.gameState = 46;
                } else {
                    canvas.gameState = 24;
                    animStep = 0;
                    canvas.progress.selected = canvas.progress.placeOf(canvas.currentStage);
                    canvas.shop.gold = 0;
                }
                // Shop prices are refreshed after the gold for this stage has been set.
                canvas.updateShopPrices();
            } else if (canvas.isFanMode) {
                // The shop is reset first. loadInventory then overwrites gold, vitality, progress
                // and item counts from the stage's record, or sets the default gold when there is
                // none.
                canvas.shop.reset();
                loadInventory();

                if (actorSaved[canvas.currentStage] > 0) {

                    canvas.progress.selected = canvas.progress.savedIndex;
                    continueChoice = 0;
                    canvas.gameState = 46;

                } else {
                    animStep = 0;
                    canvas.progress.selected = 0;
                    canvas.progress.maxUnlocked = 0;
                    canvas.progress.savedIndex = 0;
                    // A fresh fan run uses the same default gold formula as loadInventory and
                    // resetSlot.
                    SmsPurchaseScreen.saveRecord(0);
                    canvas.shop.gold = 100 + 1000 * SmsPurchaseScreen.recordData[0];
                    canvas.updateShopPrices();
                    canvas.gameState = 68;
                }

            }
            // Every per-battle flag and counter is cleared so the next battle starts from the
            // setup phase.
            canvas.isPaintingBattle = false;
            canvas.inBattle = false;
            canvas.battle.ready = true;
            canvas.isHeroTurn = true;
            canvas.isSetupDone = false;
            canvas.isFirstTurnDone = false;
            canvas.isSecondTurnDone = false;
            canvas.isThirdTurnDone = false;
            canvas.isStartDone = false;
            canvas.cardCount = 0;
            canvas.resultBuffer[0] = 1;
            canvas.isLeaveRequested = false;
            canvas.isMidBattleLeave = false;
            canvas.hasShield = false;
            canvas.isLoadingDone = false;
            canvas.isItemUsedThisTurn = false;
            canvas.speedBoostCount = 0;
            for (int i = 0; i < 3; i++) {
                canvas.damageAmounts[i] = 0;
                canvas.damageTargets[i] = 0;
                canvas.heroCardIds[i] = 0;
            }

            for (int i = 0; i < 10; i++) {
                canvas.itemUsedFlags[i] = 0;

            }
        } else {
            showHint = true;
        }
    }

    /**
     * Stage 0 is always open. Any other stage needs a positive unlockFlags entry, which loadGame
     * restores from SCORE.
     */
    public boolean isStageUnlocked(int i) {
        if ((canvas.unlockFlags[i] > 0) || (i == 0))
            return true;
        return false;
    }

    /**
     * In fan mode the description is paged 14 lines at a time. scrollTick 0 draws lines 0 to 13
     * and scrollTick 1 draws the rest. With more than 14 lines, pageCount is 1, and scrollTick
     * cycles 0, 1, 0.
     */
    public void drawStatsTable(Graphics g) {
        // Shows the selected character's page. In score mode it shows saved gold and the landlord
        // and farmer win-loss counts from the per-stage arrays. In fan mode it shows the character
        // description. The title glyphs are drawn at a fixed y of 4 rather than at the jittering
        // cursorY values.
        drawHeader(g, true);
        if (canvas.currentSheet != ImageFont.get(21))
            canvas.currentSheet = ImageFont.get(21);

        g.setColor(255, 255, 0);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 45, 4, 0x27);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 - 22, 4, 0x28);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 1, 4, 0x29);
        canvas.currentSheet.drawFrame(g, canvas.screenWidth / 2 + 24, 4, 0x2A);
        int lineCount = TextUtil.countLines(g, CardBattleCanvas.characterDescriptions[currentStage], canvas.screenWidth - 40);
        if (canvas.isScoreMode) {
            drawArrows(g, false, true);
            g.setColor(0);
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.drawString("当前金钱：", listX + 2, 55, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawNumber(g, ImageFont.get(21), canvas.screenWidth / 2 + 20, 60, canvas.shop.savedGold[currentStage], false);
            g.drawString("地主", listX + 2, 75, Graphics.LEFT | Graphics.TOP);
            g.drawString("胜：", listX + 50, 75, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawNumber(g, ImageFont.get(21), listX + 90, 80, canvas.landlordWins[currentStage], true);
            g.drawString("负：", canvas.screenWidth / 2 + 20, 75, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawNumber(g, ImageFont.get(21), canvas.screenWidth / 2 + 60, 80, canvas.landlordLosses[currentStage], true);
            g.drawString("农民", listX + 2, 95, Graphics.LEFT | Graphics.TOP);
            g.drawString("胜：", listX + 50, 95, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawNumber(g, ImageFont.get(21), listX + 90, 100, canvas.farmerWins[currentStage], true);
            g.drawString("负：", canvas.screenWidth / 2 + 20, 95, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawNumber(g, ImageFont.get(21), canvas.screenWidth / 2 + 60, 100, canvas.farmerLosses[currentStage], true);
        } else {
            drawArrows(g, lineCount > 10, true);
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            g.setColor(0);
            pageCount = lineCount > 14 ? 1 : 0;
            if (scrollTick == 0) {
                TextUtil.drawWrappedText(g, CardBattleCanvas.characterDescriptions[currentStage], 0, 14, 22, 35, canvas.screenWidth - 40, 18);
            }
            if (scrollTick == 1) {
                TextUtil.drawWrappedText(g, CardBattleCanvas.characterDescriptions[currentStage], 14, lineCount - 14, 22, 35, canvas.screenWidth - 40, 18);
            }
        }
        switch (canvas.getKeyAction()) {
            case 65536:
                // With 11 to 14 lines the key is accepted, but pageCount is 0, so scrollTick goes
                // to 1 and back to 0 on the same press and the page stays. In score mode the key
                // does nothing.
                if (lineCount > 10 && canvas.isFanMode) {
                    scrollTick++;
                    if (scrollTick > pageCount) scrollTick = 0;
                }
                canvas.clearKeyAction();
                break;
            case 131072:
                // Cancel restarts action 4 on group 19 and returns to state 47.
                actorSprites[19][0].setAction(4);
                canvas.gameState = 47;
                canvas.clearKeyAction();
                break;
        }
    }

    int maxScroll;
    int scrollPos;

    byte[] stageFlags = new byte[20];
    byte[] stageRecords = new byte[20];
    /**
     * scoreSaved marks stages with saved score-mode stats in WINANDLOST, and actorSaved marks
     * stages with a saved fan-mode inventory in ITEM. Both are indexed by stage 0 to 19.
     */
    byte[] scoreSaved = new byte[20];
    byte[] actorSaved = new byte[20];

    // slotIndex is the stage index plus one
    private void resetSlot(int slotIndex) {
        // Score mode zeroes this stage's counts, saved gold and flag, then rewrites the whole
        // 180-byte WINANDLOST record in the saveActorData layout, which keeps the other stages'
        // entries. Fan mode sets the default gold, vitality 100 and progress 0, and writes a
        // 25-byte ITEM record with saved flag 0.
        if (canvas.isScoreMode) {
            canvas.shop.gold = 0;
            canvas.landlordWins[slotIndex - 1] = 0;
            canvas.landlordLosses[slotIndex - 1] = 0;
            canvas.farmerWins[slotIndex - 1] = 0;
            canvas.farmerLosses[slotIndex - 1] = 0;
            canvas.shop.savedGold[slotIndex - 1] = 0;
            scoreSaved[slotIndex - 1] = 0;
            actorWriter = new ByteWriter();
            try {
                for (int i = 0; i < 20; i++) {
                    actorWriter.writeByte(scoreSaved[i]);
                    actorWriter.writeInt(canvas.shop.recordGold()[i]);
                    actorWriter.writeByte(canvas.landlordWins[i]);
                    actorWriter.writeByte(canvas.landlordLosses[i]);
                    actorWriter.writeByte(canvas.farmerWins[i]);
                    actorWriter.writeByte(canvas.farmerLosses[i]);
                }
                byte[] saveBytes = actorWriter.toByteArray();
                winLostSlot.writeRecord(saveBytes, 1);
                actorWriter = null;
            } catch (Exception e) {
            }
        } else {
            SmsPurchaseScreen.saveRecord(0);
            canvas.shop.gold = 100 + 1000 * SmsPurchaseScreen.recordData[0];
            canvas.vitality[1] = 100;
            canvas.vitality[2] = 100;
            canvas.progress.selected = 0;
            canvas.progress.maxUnlocked = 0;
            canvas.progress.savedIndex = 0;
            actorSaved[slotIndex - 1] = 0;
            itemWriter = new ByteWriter();
            try {
                // The fields follow saveInventory's order: flag 0, three ints of 100, maxUnlocked
                // and savedIndex 0, then ten zero item counts.
                itemWriter.writeByte((byte) 0);
                itemWriter.writeInt(100);
                itemWriter.writeInt(100);
                itemWriter.writeInt(100);
                itemWriter.writeByte((byte) 0);
                itemWriter.writeByte((byte) 0);
                for (int i = 0; i < 10; i++) {
                    itemWriter.writeByte((byte) 0);
                }
                byte[] saveBytes = itemWriter.toByteArray();
                System.out.println("_gs._mainActorIndex::::" + canvas.currentStage);
                // The record number comes from canvas.currentStage + 1, which equals slotIndex for
                // the call in drawClearConfirm.
                itemSlot.writeRecord(saveBytes, canvas.currentStage + 1);
                itemWriter = null;
            } catch (Exception e) {
            }
        }
    }

}
