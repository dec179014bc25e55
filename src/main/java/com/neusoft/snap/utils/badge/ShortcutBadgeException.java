package com.neusoft.snap.utils.badge;

/**
 * ShortcutBadgeException is fired if failed to execute badge.
 */
public class ShortcutBadgeException extends Exception
{
	public ShortcutBadgeException(String message) {
		super(message);
	}
}
