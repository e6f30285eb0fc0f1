package com.moengage.core.executor;

/** Stand-in for the MoEngage SDK 10.x (not served here): what a task produced. */
public class TaskResult {
}
