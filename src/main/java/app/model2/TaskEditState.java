package app.model2;

/** A container class holding the current edit state
 *  
 */

public class TaskEditState 
{
	public int exportMode = 0;
	public int filterMode = 0;
	public int fileFormat = 0;
	/**
	 * Each edit state owns its own field settings, starting from their defaults.
	 */
	public TaskFieldsObject fieldSettings = new TaskFieldsObject();
	public boolean dateInName = false;
	public boolean flatList = true;
}
