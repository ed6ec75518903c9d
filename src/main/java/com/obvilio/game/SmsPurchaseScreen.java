/*
 * Runs an SMS purchase dialog as a small state machine shared with CardBattleCanvas. The static
 * state selects 100 for the prompt with two buttons, 101 after a send result and 102 after a
 * failure; tick handles input and paint draws for that state. showPrompt records the canvas's
 * previous gameState, switches the canvas to 70 and lays out wrapped text through ScrollableText.
 * Confirming in state 100 starts a thread that sends text messages; each success increments
 * canvas.uiRenderer.saveByte and calls onSendResult, which compares that count with smsConfig.f()
 * before thanking the player or crediting gold and saving a one-byte record. buttonIndex 0 and 1
 * select two flows with different exits.
 */
package com.obvilio.game;

import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.obvilio.util.ScrollableText;

class SmsPurchaseScreen {

  /**
   * Static, so every instance shares one dialog state.
   */
  public static int state = 0;

  private ScrollableText renderer;

  int frameCounter = 0;

  int fillColor = 15724504;

  public CardBattleCanvas canvas;

  /**
   * Dialog rectangle as x, y, width, height, read through the indexX to indexHeight fields (0 to
   * 3).
   */
  public int[] bounds = new int[4];

  /**
   * Text rectangle inside bounds, leaving a bottom row one font height plus lineSpacing tall for
   * the button labels.
   */
  public int[] textBounds = new int[4];

  private int indexX = 0;

  private int indexY = 1;

  private int indexWidth = 2;

  private int indexHeight = 3;

  int padding = 20;

  int lineSpacing = 10;

  public int textColor;

  private int borderColor;

  private int highlightColor;

  /**
   * Set by the last argument of showPrompt; 0 and 1 pick different thresholds and exit states.
   */
  private int buttonIndex;

  int totalSmsCount;

  int sentSmsCount;

  /**
   * Set by the send thread on its first branch; while true, thresholds use smsConfig.f() + 1
   * instead of smsConfig.f().
   */
  boolean sending = false;

  public boolean sent;
  public static Random random = new Random();
  /**
   * Canvas state before the first prompt; it is restored only when it is 61 or 9.
   */
  private int lastState = -1;
  public static final String resultTexts[] = {
  "    恭喜您通过本关！请购买下一关继续体验精彩的游戏内容,资费1元，不含通讯费。",
  "", "    发送失败！", "    发送成功！"};
  private String[] messages = {
    "发送短信成功,已发送" + sentSmsCount + "次还需发送" + (totalSmsCount - sentSmsCount) +
    "次.", "恭喜您成功激活正版游戏,谢谢支持正版!"};
  /**
   * Makes paintPromptButtons draw the waiting text, and makes startSend consume keys without
   * acting.
   */
  private boolean busy;
  public static int pendingState = -1;
  /**
   * One-byte counter that saveRecord reads from or writes to the record store.
   */
  public static byte[] recordData = {0};
  com.downjoy.j2me.smspack.util.a smsConfig;


  public SmsPurchaseScreen(CardBattleCanvas c) {
    canvas = c;
    renderer = new ScrollableText(c);
  }

  public void tick() {
    switch (state) {
      case 100:
        startSend();
        break;
      case 101:
        handleConfirm();
        break;
      case 102:
        handleBack();
        break;

    }
  }

  public void paint(Graphics g) {
    switch (state) {
      case 100:
        paintPromptButtons(g);
        break;
      case 101:
        paintOkButton(g);
        break;
      case 102:
        paintSendFailed(g);
        break;


    }
  }

  /**
   * The guard keeps a prompt shown on top of another prompt from overwriting lastState with 70.
   */
  public void saveLastState() {
    if (canvas.gameState != 70) {
      lastState = canvas.gameState;
    }
    canvas.gameState = 70;
  }

  public void setState(int i) {
    state = i;
  }

  /**
   * Pending key actions are cleared on every paint of the prompt.
   */
  public void paintPromptButtons(Graphics g) {
    paintBackground(g);
    if (busy) {
      paintSending(g);
      return;
    }
    renderer.paint(g, borderColor);
    canvas.clearKeyAction();
    g.setColor(highlightColor);
    // Anchor 0x20|0x4 is BOTTOM|LEFT and 0x20|0x8 is BOTTOM|RIGHT, so the labels sit in the bottom
    // corners.
    g.drawString("点播", bounds[indexX] + 10,
                 bounds[indexY] + bounds[indexHeight] - 5, 0x20 | 0x4);
    g.drawString("返回", bounds[indexX] + bounds[indexWidth] - 10,
                 bounds[indexY] + bounds[indexHeight] - 5, 0x20 | 0x8);

  }

  public void paintBackground(Graphics g) {
    canvas.uiRenderer.drawBorder(g, false);

  }

  public void showPrompt(String textString, int textColor,
                         Font font, int borderColor, int highlightColor, int buttonIndex) {
    saveLastState();
    setState(100);
    layoutPrompt(CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight,
                 textString, font);
    this.textColor = textColor;
    this.borderColor = borderColor;
    this.highlightColor = highlightColor;
    this.buttonIndex = buttonIndex;

  }

  /**
   * For 240x320 and a 16-pixel font: bounds (0,64,240,256), textBounds (20,74,200,230).
   */
  public void layoutPrompt(int w, int h, String text, Font f) {
    bounds[indexX] = (0);
    bounds[indexY] = (h / 5);
    bounds[indexWidth] = (w);
    bounds[indexHeight] = (h - bounds[indexY]);
    textBounds[indexX] = (bounds[indexX] + padding);
    textBounds[indexY] = (bounds[indexY] + lineSpacing );
    textBounds[indexWidth] = (bounds[indexWidth] - padding * 2);
    textBounds[indexHeight] = (bounds[indexHeight] - (f.getHeight() + lineSpacing));
    renderer.setText(textBounds[indexX], textBounds[indexY],
                     textBounds[indexWidth], textBounds[indexHeight], text, f);
  }

  /**
   * Handles the OK key in state 101. With buttonIndex 0 and sending set, f() = 2 and saveByte 1,
   * it re-prompts asking for 2 more; once the count is reached it returns to lastState if that is
   * 61 or 9.
   */
  public void handleConfirm() {
    switch (canvas.dequeueKey()) {

      case 65536:

        switch (buttonIndex)
        {
          case 0:
            if (sending==true) {

              if (canvas.uiRenderer.saveByte < smsConfig.f() + 1) {
                showPrompt("您已发送" + canvas.uiRenderer.saveByte +
                           "条，还需发送" +
                           (smsConfig.f() + 1 - canvas.uiRenderer.saveByte) +
                           "条，请点击确认发送" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                           smsConfig.g(), canvas.font, 0, 0, 0);
              }else
              {
                switch(lastState)
                {
                  case 61:
                  canvas.gameState = 61;break;
                  case 9:
                  canvas.gameState= 9;  break;
                }
              }

            } else {
              if (canvas.uiRenderer.saveByte < smsConfig.f()) {
                showPrompt("您已发送" + canvas.uiRenderer.saveByte +
                           "条，还需发送" + (smsConfig.f() - canvas.uiRenderer.saveByte) +
                           "条，请点击确认发送" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                           smsConfig.g(), canvas.font, 0, 0, 0);
                return;
              } else {
                switch(lastState)
                {
                  case 61:
                  canvas.gameState = 61;break;
                  case 9:
                  canvas.gameState= 9;  break;  
                }
                return;
              }
            }

            // Reached only on the sending path, because the other branch returns in both cases.
            canvas.uiRenderer.saveRecord();
            break;
          // Once the count is reached the flow resets saveByte to 0 and exits to 59 or 55,
          // following nextDialogState; the inventory is saved either way.
          case 1:
            if (!sending) {

              if (canvas.uiRenderer.saveByte < smsConfig.f()) {


                showPrompt("您已发送" + canvas.uiRenderer.saveByte +
                           "条，还需发送" + (smsConfig.f() - canvas.uiRenderer.saveByte) +
                           "条，请点击确认发送" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                           smsConfig.g(), canvas.font, 0, 0, 1);
              } else {
            if (canvas.nextDialogState == 59) {
              canvas.uiRenderer.saveByte = 0;
              canvas.gameState = 59;
            } else {
              canvas.uiRenderer.saveByte = 0;
              canvas.gameState = 55;
            }
          }
          canvas.uiRenderer.saveInventory();
        } else {
          if (canvas.uiRenderer.saveByte < smsConfig.f() + 1) {
            showPrompt("您已发送" + canvas.uiRenderer.saveByte +
                       "条，还需发送" + (smsConfig.f() + 1 - canvas.uiRenderer.saveByte) +
                       "条，请点击确认发送" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                       smsConfig.g(), canvas.font, 0, 0, 1);
          }else if (canvas.nextDialogState == 59) {
                canvas.uiRenderer.saveByte = 0;
                canvas.gameState = 59;
              } else {
                canvas.uiRenderer.saveByte = 0;
                canvas.gameState = 55;
              }
          canvas.uiRenderer.saveInventory();
        }

        canvas.resetKeyQueue();
        canvas.clearKeyAction();
        default: ;
        }

        break;
      default: ;
    }
  }

  /**
   * Handles keys in state 102: key 65536 re-shows the prompt numbering the next message as
   * saveByte + 1, and key 131072 leaves the dialog.
   */
  public void handleBack() {

    switch (canvas.dequeueKey()) {
      case 65536:

        if (buttonIndex == 0) {
          showPrompt("您已发送" + canvas.uiRenderer.saveByte + "条，还需发送" +
                     (smsConfig.f() - canvas.uiRenderer.saveByte) +
                     "条，请点击确认发送第" + (canvas.uiRenderer.saveByte + 1) +
                     "条" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                     smsConfig.g(), canvas.font, 0, 0, 0);

          busy = false;
        } else if (buttonIndex == 1) {
          showPrompt("您已发送" + canvas.uiRenderer.saveByte + "条，还需发送" +
                     (smsConfig.f() - canvas.uiRenderer.saveByte) +
                     "条，请点击确认发送第" + (canvas.uiRenderer.saveByte + 1) +
                     "条" + smsConfig.d() + "您还未完成付费，建议您继续付费",
                     smsConfig.g(), canvas.font, 0, 0, 1);
        }
        canvas.clearKeyAction();
        break;

      case 131072:
        if (buttonIndex == 0) {
          canvas.gameState = 47;
        }
        else if (buttonIndex == 1)
        {
          if (canvas.uiRenderer.saveByte == 0) {
            // The text is set here, but the gameState assignment below takes the canvas to 59 or
            // 55 anyway.
            showPrompt("您已发送0条，还需发送2条，请点击确认发送第1条" +
                       smsConfig.d() + "您还未完成付费，建议您继续付费",
                       smsConfig.g(), canvas.font, 0, 0, 1);

          } else if (canvas.uiRenderer.saveByte == 1){
            showPrompt("您已发送1条，还需发送1条，请点击确认发送第2条" +
                       smsConfig.d() + "您还未完成付费，建议您继续付费",
                       smsConfig.g(), canvas.font, 0, 0, 1);

          }
          if (canvas.nextDialogState == 59) {
            canvas.gameState = 59;
          } else {
            canvas.gameState = 55;
          }
        }

        canvas.clearKeyAction();
        break;
    }
  }

  public void paintOkButton(Graphics g) {
    paintBackground(g);
    g.setColor(borderColor);
    if (buttonIndex == 0) {
      renderer.paint(g, borderColor);
    } else {
      renderer.paint(g, borderColor);
    }
    g.setColor(highlightColor);
    g.drawString("确定", bounds[indexX] + 10,
                 bounds[indexY] + bounds[indexHeight] - 10, 0x20 | 0x4);

  }

  /**
   * TOP|LEFT anchor puts the failure text at the corner of textBounds.
   */
  public void paintSendFailed(Graphics g) {
    paintBackground(g);
    g.setColor(borderColor);
    g.drawString("发送失败", textBounds[indexX], textBounds[indexY],
    0x10 | 0x4);
    g.setColor(highlightColor);
    g.drawString("确定", bounds[indexX] + 10,
                 bounds[indexY] + bounds[indexHeight] - 10, 0x20 | 0x4);
    g.drawString("返回", bounds[indexX] + bounds[indexWidth] - 10,
                 bounds[indexY] + bounds[indexHeight] - 5, 0x20 | 0x8);
  }

  /**
   * The key is dequeued before the busy check, so keys pressed while busy are discarded.
   */
  public void startSend() {
    int k = canvas.dequeueKey();
    if (busy) {
      return;
    }
    switch (k) {
      case 65536:
        busy = true;
        pendingState = 100;
        switch (buttonIndex) {
          case 0:
            new Thread() {
              public void run() {

                // The first number and text are used once per thread while sending is false; the
                // second pair is used unless both sent and sending are true.
                if ((smsConfig.c() != null) && (smsConfig.a() != null) && (sending == false)) {

      sending = true;
          sendSms(smsConfig.c(), smsConfig.a());
          sent = true;
        }

        if (!sent || !sending) {

            sendSms(smsConfig.e(), smsConfig.b());
        }
              }
            }.start();
            // busy is cleared as soon as the thread starts, not when the send finishes.
            busy=false;
            break;
          case 1:
            new Thread() {
              public void run() {

                if ((smsConfig.c() != null) && (smsConfig.a() != null) && (sending == false)) {

      sending = true;
          sendSms(smsConfig.c(), smsConfig.a());
          sent = true;
        }

        if (!sent || !sending) {

            sendSms(smsConfig.e(), smsConfig.b());
        }
              }
            }.start();
            busy=false;
            sent=false;
            break;
          default: ;
        }
        ;

        canvas.clearKeyAction();
        break;
      // Back exits without sending: state 47 for flow 0, otherwise 59 or 55.
      case 131072:
        if (buttonIndex == 0) {
          canvas.gameState = 47;
        } else if (buttonIndex == 1) {
          if (canvas.nextDialogState == 59) {
            canvas.gameState = 59;
          } else {
            canvas.gameState = 55;
          }
        }
        canvas.clearKeyAction();
        break;

    }

  }

  /**
   * Moves the dialog to state 102, where handleBack reads keys.
   */
  public void onSendFailed(int smsCode, String message) {
    busy = false;
    setState(102);
  }

  /**
   * Runs on the send thread after saveByte was incremented. Below the threshold it returns in
   * state 101 with the old text. For flow 1 with sending set and f() = 2, the third success makes
   * saveByte 3, which credits 1000 gold and saves both the inventory and recordData.
   */
  public void onSendResult(int smsCode, String message) {
    busy = false;
    setState(101);
    if (buttonIndex == 0) {
      if (sending) {
        if (canvas.uiRenderer.saveByte < smsConfig.f() + 1) {
          return;
        } else if (canvas.uiRenderer.saveByte == smsConfig.f() + 1) {
          renderer.setText(textBounds[indexX], textBounds[indexY],
                           textBounds[indexWidth],
                           textBounds[indexHeight], "谢谢支持正版游戏!", canvas.font);
        }
      }else
      {
        if (canvas.uiRenderer.saveByte < smsConfig.f()) {
          return;
        } else if (canvas.uiRenderer.saveByte == smsConfig.f()) {
          renderer.setText(textBounds[indexX], textBounds[indexY],
                           textBounds[indexWidth],
                           textBounds[indexHeight], "谢谢支持正版游戏!", canvas.font);
        }
      }
    } else if (buttonIndex == 1) {
      if (sending) {
        if (canvas.uiRenderer.saveByte < smsConfig.f() + 1) {
          return;
        } else if (canvas.uiRenderer.saveByte == smsConfig.f() + 1) {
          recordData[0]++;
          canvas.shop.gold += 1000;
          canvas.uiRenderer.saveInventory();
          saveRecord(1);
        }
      } else {
        // Without sending, any count at or above f() credits gold, not only an exact match.
        if (canvas.uiRenderer.saveByte < smsConfig.f()) {
          return;
        }
      recordData[0]++;
      canvas.shop.gold += 1000;
      renderer.setText(textBounds[indexX], textBounds[indexY],
                       textBounds[indexWidth],
                       textBounds[indexHeight], "恭喜您成功购买金钱，谢谢支持!",
                       canvas.font);
      canvas.uiRenderer.saveInventory();
      saveRecord(1);
      }
    }
  }

  /**
   * With n 0 it loads the first record into recordData, and with n 1 it writes one byte to that
   * record, adding it if the store is empty; the store is created if missing, and any exception is
   * ignored.
   */
  public static void saveRecord(int n) {
    RecordStore rr = null;
    RecordEnumeration re = null;

    try {
      //第一个参数的  值要小于32

      rr = (RecordStore.openRecordStore("Heroical", true));
      re = rr.enumerateRecords(null, null, false);
      //判断 是否已有记录
      if (re.hasNextElement()) {
        int id = re.nextRecordId();
        if (n == 0) {
          //读取数据
          recordData = rr.getRecord(id);
        } else if (n == 1) {
          //保存数据
          rr.setRecord(id, recordData, 0, 1);
        }
      } else {
        // Reading from an empty store leaves recordData unchanged.
        if (n == 1) {
          //第一次保存数据，添加一条记录
          rr.addRecord(recordData, 0, 1);
        }
      }

      re.destroy();
      rr.closeRecordStore();

      rr = null;
      re = null;
    } catch (Exception e) {
    }
  }

  private void sendSms(String destno, String message) {
    String url = "sms://" + destno;
    try {
      MessageConnection clientConnection = null;
      clientConnection = (MessageConnection) Connector.open(url);
      if (clientConnection != null) {
        TextMessage msg = (TextMessage) clientConnection.
                          newMessage(MessageConnection.TEXT_MESSAGE);
        msg.setPayloadText(message);
        clientConnection.send(msg);
        canvas.uiRenderer.saveByte++;
        onSendResult(0, "");
        clientConnection.close();

      } else {
        onSendFailed(0, "");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void paintSending(Graphics g) {
    g.setColor(borderColor);
    // Centred horizontally at mid-screen, with the text's top on the centre line.
    g.drawString("发送中，请等待", CardBattleCanvas.screenWidth >> 1,
                 CardBattleCanvas.screenHeight >> 1,
                 0x10 | Graphics.HCENTER);
  }
}
