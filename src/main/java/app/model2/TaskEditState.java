package app.model2;

/** A container class holding the current edit state
 *  
 */

public class TaskEditState 
{
	public int sortOrder = 0;
	public int filterOrder = 0;
	public int groupMode = 0;
	/**
	 * Each edit state owns its own field settings, starting from their defaults.
	 */
	public TaskFieldsObject fieldSettings = new TaskFieldsObject();
	public boolean changed = false;
	public boolean showHeader = true;
}
