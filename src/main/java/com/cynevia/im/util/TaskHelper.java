/*
 * Tracks tasks in two static maps keyed by task ID: AddTask stores the task with a false flag,
 * UpdateTask sets the flag true, and RemoveTask drops the ID from both maps.
 */
package com.cynevia.im.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class TaskHelper {

	public static HashMap<String, Boolean> taskList = new HashMap<String, Boolean>();
	public static HashMap<String, AsyncTask> taskListAsync = new HashMap<String, AsyncTask>();

	public static void AddTask(String taskID, AsyncTask task) {
		taskList.put(taskID, false);
		taskListAsync.put(taskID, task);

	}

	/**
	 * An ID that was never added gets a flag entry here but no task entry.
	 */
	public static void UpdateTask(String taskID) {
		taskList.put(taskID, true);
	}

	public static void RemoveTask(String taskID) {
		taskList.remove(taskID);
		taskListAsync.remove(taskID);
	}

	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		// From API 11 the serial executor is named explicitly, so tasks run one at a time; older
		// versions use plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

}
