/*
 * Static drawing helpers for MIDP text: width-based wrapping that counts or draws lines,
 * CR-separated lines, ImageFont digits, outlined text, string splitting, and mapping small anchor
 * codes to Graphics flags.
 */
package com.obvilio.util;

import javax.microedition.lcdui.Graphics;

import com.obvilio.engine.ImageFont;

public final class TextUtil {	
	public static String charAt (String text, int i) {		
		return text.substring (i, i + 1);
	}
	
	/**
	 * Greedy: a line takes chars while its width stays under maxWidth; with 6-pixel glyphs and
	 * maxWidth 20 each line holds 3 chars.
	 */
	public static int countLines (Graphics g, String text, int maxWidth) {
		int lines = 0;
		int length = text.length ();
		
		for (int i = 0, start = 0; i < length; ) {
			start = i;
			i++;
			
			for (; i < length; i++) {
				if (g.getFont ().substringWidth (text, start, i - start) >= maxWidth) {
					i--;
					break;
				}
			}
			
			lines++;
		}
		
		return lines;		
	}
	
	/**
	 * Uses the same cut as countLines, draws only the lines after the first skipLines and at most
	 * maxLines of them, and returns true when the whole text has been consumed.
	 */
	public static boolean drawWrappedText (Graphics g, String text, int skipLines, int maxLines, int x, int y, int width, int lineHeight) {
		int start = 0;
		int lineNum = 0;
		int length = text.length ();
		
		for (; start < length && maxLines > 0; ) {
			int end = start + 1;
			
			for (; end < length; end++) {
				if (x + g.getFont ().substringWidth (text, start, end - start) >= x + width) {
					end--;
					break;
				}
			}
			lineNum++;
			
			if (lineNum > skipLines) {				
				g.drawSubstring (text, start, end - start, x, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
				maxLines--;
			}
			
			start = end;
		}
		
		return start >= length;
	}
	
	/**
	 * Each segment ends at a CR and the char after it is skipped, so a, CR, LF, b gives the lines
	 * a and b; returns true once the last segment has been handled.
	 */
	public static boolean drawLines (Graphics g, String text, int skipLines, int maxLines, int x, int y, int lineHeight, int anchor) {
		int start = 0, pos = 0;
		
		do {
			pos = text.indexOf (0x0D, start);
			skipLines--;			

			if (skipLines < 0) {
				maxLines--;
				
				if (pos == -1) {
					g.drawString (text.substring (start), x, y, anchor);
				}else {
					g.drawString (text.substring (start, pos), x, y, anchor);
				}
				
				y += lineHeight;
			}
			
			start = pos + 2;
			
		}while (pos >= 0 && maxLines > 0);
		
		return pos < 0;	
	}
	
	/**
	 * Draws digits right to left ending at x with 1-pixel gaps, each as the digit plus 0x52 in the
	 * ImageFont, and returns the leftmost x; align pads a single digit to two, so 7 draws as 07,
	 * and only the lowest five digits are drawn.
	 */
	public static int drawNumber (Graphics g, ImageFont font, int x, int y, int number, boolean align) {
		int start = 0;
		int gx = x;
		int t = 0x52;
		int n = number;
		
		if (n < 0) {
    		n = -n;
    	}
		
		for (int i = 0; i < 5; i++) {
			t = n % 10;
			n = n / 10;
			gx -= 1 + font.charWidth (t + 0x52);
			
			font.drawChar (g, gx, y, t + 0x52);
			
			if (n == 0) {
				if (align && i < 1) {
					gx -= 1 + font.charWidth (0x52);
					font.drawChar (g, gx, y, 0x52);
				}
				
				if (number < 0) {
		        	gx -= 1 + font.charWidth (start + 0x52);
		        	
		        	g.drawString ("-", gx, y - 5, Graphics.TOP | Graphics.LEFT);
		        }
				
				break;
			}
		}
		
		return gx;
	}
	
	public static void drawOutlinedText (Graphics g, String s, int x, int y, int outline, int color, int anchor) {
		g.setColor (outline);
		// The outline colour is drawn at all eight one-pixel neighbours before the text itself is
		// drawn in color on top.
		g.drawString (s, x - 1, y + 1, getAnchorFlags (g, anchor));
		g.drawString (s, x, y + 1, getAnchorFlags (g, anchor));
		g.drawString (s, x + 1, y + 1, getAnchorFlags (g, anchor));
		g.drawString (s, x + 1, y, getAnchorFlags (g, anchor));
		g.drawString (s, x + 1, y - 1, getAnchorFlags (g, anchor));
		g.drawString (s, x, y - 1, getAnchorFlags (g, anchor));
		g.drawString (s, x - 1, y - 1, getAnchorFlags (g, anchor));
		g.drawString (s, x - 1, y, getAnchorFlags(g, anchor));
		g.setColor (color);
		g.drawString (s, x, y, getAnchorFlags(g, anchor));
	}
	
	/**
	 * The cursor moves one char past each match, so del is treated as one char; split("a,,b", ",")
	 * gives a, an empty string and b.
	 */
	public static String[] split (String text, String del) {
		int start = 0, end = 0, count = 0;
    	
        while ((end = text.indexOf (del, start)) >= 0) {
            count++;
            start = end + 1;
        }
		
		String[] ret = new String[count + 1];
        
    	start = end = count = 0;
        
        while ((end = text.indexOf (del, start)) >= 0) {
            ret[count++] = text.substring (start, end);
            start = end + 1;
        }
    	
        ret[count] = text.substring (start);
        
        return ret;
	}
	
	/**
	 * Codes 0 to 3 map to flag pairs; any other code gives -1.
	 */
	public static final int getAnchorFlags (Graphics g, int anchor) {
		if (anchor == 0) {
			return Graphics.LEFT | Graphics.BOTTOM;
		}else if (anchor == 1) {
			return Graphics.RIGHT | Graphics.TOP;
		}else if (anchor == 2) {
			return Graphics.TOP | Graphics.HCENTER;
		}else if (anchor == 3) {
			return Graphics.TOP | Graphics.LEFT;
		}
		
		return -1;	
	}
	
	private TextUtil () {
		
	}
	
	int offset = 0;
}
