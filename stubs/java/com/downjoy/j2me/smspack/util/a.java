/*
 * Stand-in for the billing SDK's settings class (SMS purchase), which is not to be had here.
 * It holds plain numbers and texts only; it sends nothing and never makes a purchase succeed.
 */
package com.downjoy.j2me.smspack.util;

public class a {
	/** Text of the purchase message. */
	public String a () {
		return "PAY";
	}

	/** Text of the message sent to the second number. */
	public String b () {
		return "PAY";
	}

	/** The number a purchase message goes to. */
	public String c () {
		return "10000";
	}

	/** Price note shown in the purchase prompt. */
	public String d () {
		return "（资费1元/条，不含通讯费）";
	}

	/** The second number. */
	public String e () {
		return "10000";
	}

	/** The count of messages a purchase takes. */
	public int f () {
		return 2;
	}

	/** Text colour of the purchase prompt. */
	public int g () {
		return 0xFFFFFF;
	}
}
