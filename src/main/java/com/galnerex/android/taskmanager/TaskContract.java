/*
 * Declares the content URIs of the task list provider and the column projection used to query it.
 * TaskListFragment pairs tasksUri with columns for its list loader and for the total count in its
 * title.
 */
package com.galnerex.android.taskmanager;

import android.net.Uri;
import android.provider.BaseColumns;

// This class holds the provider variables.
public abstract class TaskContract {

	/**
	 * Provider-level URIs that sit outside the tasks table. They share the same authority as the
	 * table URIs below.
	 */
	public static final Uri updateHeartbeatUri = Uri.parse("content://com.exampledev.provider.tasklist/update_heartbeat");
	public static final Uri restartAlarmsUri = Uri.parse("content://com.exampledev.provider.tasklist/restart_alarms");
	public static final Uri backupTasksUri = Uri.parse("content://com.exampledev.provider.tasklist/backup_tasks");

	/**
	 * URIs for operations on the tasks table itself. BaseColumns adds the _ID column name, which
	 * is the first entry in columns.
	 */
	public abstract static class TasksTable implements BaseColumns {
		public static final Uri tasksUri = Uri.parse("content://com.exampledev.provider.tasklist/tasks");
		public static final Uri distinctTasksUri = Uri.parse("content://com.exampledev.provider.tasklist/distinct_tasks");
		public static final Uri searchTasksUri = Uri.parse("content://com.exampledev.provider.tasklist/search_tasks");
		public static final Uri snoozeTaskUri = Uri.parse("content://com.exampledev.provider.tasklist/snooze_task");
	}

	/**
	 * The projection passed to every tasks query in TaskListFragment. Changing the order or
	 * removing a name changes the cursor that the list adapter receives.
	 */
	public static final String[] columns = {
		"_id",
		"task_id",
		"title",
		"due_date",
		"priority",
		"description",
		"completed",
		"category",
		"tags",
		"repeat",
		"alarm",
		"start_date",
		"location",
		"status",
		"percent_completed",
		"contacts",
		"total_work",
		"actual_work",
		"context",
		"goal",
		"flag",
		"meta_data",
		"sort_order",
		"parent_task_id",
		"no_children",
		"modified",
		"created"
	};

}
