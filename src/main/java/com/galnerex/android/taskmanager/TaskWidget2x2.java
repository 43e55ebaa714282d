/*
 * A member-less subclass of TaskListWidgetProvider, so it behaves exactly like its parent.
 */
package com.galnerex.android.taskmanager;

import app.widget.service.TaskListWidgetProvider;

public class TaskWidget2x2 extends TaskListWidgetProvider {
}
