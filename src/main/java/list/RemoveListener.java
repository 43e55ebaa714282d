package list;

/**
 * Marks a listener for rows removed from a list. It declares no callback: the reorder list
 * removes nothing, so its users implement it with an empty body.
 */
public interface RemoveListener {
}
