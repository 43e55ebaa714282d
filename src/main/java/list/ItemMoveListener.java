/*
 * Contract for moving a list entry from one position to another.
 */
package list;

public interface ItemMoveListener {
	public void moveItem(int from, int to);
}
