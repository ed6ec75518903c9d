/*
 * Wraps a text to a width, shows a window of its lines and, when they overflow, draws a scroll bar
 * with a round thumb and arrow marks to its right. setText must run first: it sets the static
 * font, wraps the text, sizes the window and calls layout to compute the bar geometry. paint
 * draws, then passes host.getKeyAction() to handleKey, which moves firstLine and the fixed-point
 * thumb offset scrollPos together by one line.
 */
package com.obvilio.util;

import com.obvilio.game.CardBattleCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollableText {
	CardBattleCanvas host;
	
	//文本分割成的行
	private String[] lines; 
	//文本显示窗口的坐标
	private int x, y;
	//显示文本时候的第一行
	private int firstLine; 
	//文本的总行数
	private int lineTotal;
	//文本显示的行高
	private int lineHeight;
	//文本显示窗口条目最大数目
	private int visibleCount;
	//文本显示区域宽度
	private int textWidth;

    int padding = 6, gap = 0, barWidth = 4,
        thumbSize = 10, borderColor = 0x333333, trackColor = 0x333333, thumbColor = 0x555555, centerX,
        topY, barX, thumbX, thumbY, scrollPos, arrowSpace,
        trackLength, maxScroll, scrollStep;
    
    public ScrollableText (CardBattleCanvas canvas) {
		this.host = canvas;
	}

    public void setText (int x, int y, int width, int height, String text, Font font) {
    	try {
    		this.font = font;
    		
    		this.x = x;
    		this.y = y;    		
    		this.textWidth = width - padding - gap;
    		
    		// wrapText reads x and textWidth and sets lineHeight, so these must be set before it
    		// and the height division must come after it.
    		lines = wrapText (text, font);
    		
    		//计算可视窗口的条数
    		visibleCount = height / lineHeight;
    		if (visibleCount == 0) {
    			visibleCount = 1;
    		}
    		
    		lineTotal = lines.length;
    		firstLine = 0;    		
    		
    		layout ();
    	}catch (Exception e) {
    		System.out.println ("initDrawText err:" + e);
    	}
	}
    
    /**
     * A first pass estimates the line count, stepping back one char whenever a line grows wider
     * than textWidth; a second pass cuts each line just before the next char would overflow, and
     * the array is trimmed to the lines made. With 6-pixel glyphs, textWidth 20 and "abcdef", both
     * passes give "abc" and "def".
     */
    public String[] wrapText (String text, Font f) {
		if (text == null) {
			return null;
		}
		
		int startPos = 0;
		int endPos = 0;
		int endFlag = text.length ();
		lineHeight = f.getHeight ();
		int lines = 0;

		startPos = 0;
		
		//计算文本需要的行数
		for (int i = 0; i < text.length (); i++) {
			if (f.substringWidth (text, startPos, i - startPos) > this.textWidth) {
				startPos = --i;
				lines++;
			}
		}
		
		lines++;
		String[] ss = new String[lines];
		startPos = 0;
		
		lines = 0;
		while (startPos < endFlag) {
			int lineX = this.x;
			for (endPos = startPos + 1; lineX < this.x + this.textWidth && endPos < endFlag; endPos++) {
				lineX = this.x + f.substringWidth (text, startPos, endPos - startPos);
				if ((endPos + 1 < endFlag) 
						&& (f.substringWidth (text, startPos, endPos + 1 - startPos) > this.textWidth)) {
					break;
				}
			}
		
			ss[lines] = text.substring (startPos, startPos + endPos - startPos);
			startPos = endPos;
			lines++;
		}
		
		if (lines > ss.length - 1) {
			return ss;
		}else {
			String[] tempS = new String[lines];
			for (int i = 0; i < tempS.length; i++)
				tempS[i] = ss[i];
			return tempS;
		}
	}
    
    //空间布局    
    public void layout () {    	
    	// The bar's centre sits right of the text column, half the padding past textWidth.
    	centerX = x + textWidth + padding / 2 + gap;    	
    	topY = y;    	
    	barX = centerX - barWidth / 2;
    	thumbX = centerX - thumbSize / 2;
    	thumbY = topY + padding;
    	scrollPos = 0;
    	
    	// With padding 6, visibleCount 5 and lineHeight 16, arrowSpace is 74, trackLength 67 and
    	// maxScroll 53 pixels of thumb travel; 9 lines give scrollRange 4 and scrollStep 13568,
    	// about 13.25 pixels per line.
    	arrowSpace = visibleCount * lineHeight - padding;
    	trackLength = arrowSpace - padding - 1;

    	maxScroll = trackLength - thumbSize * 3 / 2 + 1;
        
    	// Number of possible scroll steps.
    	int scrollRange = lineTotal - visibleCount;
    	
    	if (scrollRange != 0) {
    		//滚动位置以左移10位的定点数保存
    		scrollStep = (maxScroll << 10) / scrollRange;
    		
    		// When scrollRange is 0, scrollStep keeps its earlier value; 120 is used only when the
    		// division rounds to 0.
    		if (scrollStep == 0) {
    			scrollStep = 120;
    		}
    	}
    }
    
    public void paint (Graphics composeG, int color) {
    	//画文字
    	int textY = 0;
    	
    	for (int i = firstLine; i < firstLine + visibleCount && i < lines.length; i++) {
    		composeG.setColor (color);
    		composeG.drawString (lines [i], x, y + textY, Graphics.LEFT | Graphics.TOP);
    		textY += lineHeight;
    	}
    	
    	if (visibleCount < lineTotal) {    
    		//画线- 就是中间滚动条
    		if (trackLength >= thumbSize * 2) {
    			composeG.setColor (trackColor);
    			composeG.fillRect (barX, topY + padding, barWidth, trackLength);
    			composeG.setColor (thumbColor);
    			composeG.fillArc (thumbX, thumbY + (scrollPos >> 10), thumbSize, thumbSize, 0, 360);
    		}
    		
    		//画上下箭头
    		drawArrow (composeG, centerX, topY, ARROW_UP, padding, borderColor);
    		if (arrowSpace > padding) {
    			drawArrow (composeG, centerX, topY + arrowSpace, ARROW_DOWN, padding, borderColor);
    		}
    		else {
    			drawArrow (composeG, centerX, topY + padding * 2 + 1, ARROW_DOWN, padding, borderColor);
    		}

    		// Keys are polled only here, so scrolling responds only while painting and only when
    		// the text overflows.
    		handleKey (host.getKeyAction ());
    	}
    }
    
    /**
     * Code 4 scrolls up and 8 scrolls down; firstLine and scrollPos are clamped separately, so the
     * last step pins the thumb at maxScroll even when scrollStep times the range falls short of
     * it.
     */
    public void handleKey (int keyCode) {
        //4 向上滚动一行, 8 向下滚动一行
        if (keyCode == 4) {
            firstLine--;
            
            if (firstLine < 0)
            	firstLine = 0;
            
            scrollPos -= scrollStep;
            
            if (scrollPos < 0)
            	scrollPos = 0;
        } else if (keyCode == 8 && visibleCount < lineTotal) {
            firstLine++;
            
            if (firstLine + visibleCount > lineTotal)
            	firstLine = lineTotal - visibleCount;
            
            scrollPos += scrollStep;
            
            //因为scrollStep * i = maxScroll << 10 所以这里求的结果将移1024位
            if (scrollPos > maxScroll << 10) 
            	scrollPos = maxScroll << 10;
        } 
    }    

    public static int ARROW_LEFT = 0, ARROW_RIGHT = 1, ARROW_UP = 2, ARROW_DOWN = 3;
    
    /**
     * Draws size lines from the apex at (x, y), each one pixel longer on both sides, filling a
     * triangle; ARROW_UP with size 6 spans x-5 to x+5 on its last row, 5 pixels below y.
     */
    public void drawArrow (Graphics g, int x, int y, int direction, int size, int color) {
        g.setColor (color);
        
        int x0 = x, y0 = y;
        //x,y 是直角的顶点 x0,y0是一角
        int x1 = x, y1 = y;
        //x1,y1另一个角
        int dx0 = 0, dy0 = 0;
        int dx1 = 0, dy1 = 0;
        
        if (direction == ARROW_LEFT) {
            dx0 = 1;
            dy0 = -1;
            dx1 = 1;
            dy1 = 1;
        } else if (direction == ARROW_RIGHT) {
            dx0 = -1;
            dy0 = -1;
            dx1 = -1;
            dy1 = 1;
        } else if (direction == ARROW_UP) {
            dx0 = -1;
            dy0 = 1;
            dx1 = 1;
            dy1 = 1;
        } else if (direction == ARROW_DOWN) {
            dx0 = -1;
            dy0 = -1;
            dx1 = 1;
            dy1 = -1;
        }
        
        for (int i = 0; i < size; i++) {
            g.drawLine (x0, y0, x1, y1);
            x0 += dx0;
            y0 += dy0;
            x1 += dx1;
            y1 += dy1;
        }
    }

	public static Font font; //set in setText
}
