/*
 * Defines callbacks that set two int values, a long timeout, and reset.
 */
package app.res;

public interface ValueCallback {
	public abstract void setState(int value);
	public abstract void setMode(int value);
	public abstract void setTimeout(long value);
	public abstract void reset();
}
