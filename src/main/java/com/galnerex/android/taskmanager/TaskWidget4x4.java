/*
 * A member-less subclass, so TaskListWidgetProvider defines all of its behaviour.
 */
package com.galnerex.android.taskmanager;

import app.widget.service.TaskListWidgetProvider;

public class TaskWidget4x4 extends TaskListWidgetProvider {
}
