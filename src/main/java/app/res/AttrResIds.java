/*
 * Holds twelve ints in public static fields: four ascending literals, from 2130772010 to
 * 2130772017, and eight values copied from R.anim when the class initializes.
 */
package app.res;

import app.R;

public abstract class AttrResIds {
	public static int attrIdA = 2130772010;
	public static int attrIdB = 2130772011;
	public static int attrIdC = 2130772016;
	public static int attrIdD = 2130772017;

	/**
	 * These fields pair up on one source each: nextIn and nextMonthIn both read R.anim.next_in,
	 * and nextOut and nextMonthOut both read R.anim.next_out. The previous fields pair the same
	 * way, so each pair holds one value.
	 */
	public static int nextIn = R.anim.next_in;
	public static int nextMonthIn = R.anim.next_in;
	public static int nextMonthOut = R.anim.next_out;
	public static int nextOut = R.anim.next_out;
	public static int previousIn = R.anim.previous_in;
	public static int previousMonthIn = R.anim.previous_in;
	public static int previousMonthOut = R.anim.previous_out;
	public static int previousOut = R.anim.previous_out;
}
