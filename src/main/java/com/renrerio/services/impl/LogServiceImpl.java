/*
 * Prints tagged log lines, to standard output or to standard error for errors, with one tag per
 * instance. Each method prints only when the instance's level priority is at least the priority of
 * the message's own level.
 */
package com.renrerio.services.impl;

import com.renrerio.services.LogService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogServiceImpl implements LogService {

	/**
	 * Only debug lines use this pattern; the other methods print the default Date.toString() form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z");
	
	private String tag;
	private LEVEL level; 
	
	public LogServiceImpl(String tag) {
		this.tag = tag;
		// Every new logger starts at DEBUG, and no method in this class changes it later.
		level = LEVEL.DEBUG;
	}
	
	@Override
	public void info(String message) {
		if (level.priority() >= LEVEL.INFO.priority()) {
			System.out.println("INFO->" + tag + "->" + new Date().toString());
			System.out.println(message);
		}
	}

	@Override
	public void debug(String message) {
		if (level.priority() >= LEVEL.DEBUG.priority()) {
			System.out.println(sdf.format(new Date()) + "->" + "DEBUG->" + tag + "->" + message);
		}
	}

	@Override
	public void warning(String message, Exception e) {
		if (level.priority() >= LEVEL.WARNING.priority()) {
			System.out.println("WARNING->" + tag + "->" + new Date().toString());
			System.out.println(message);
			// The exception is used only after the level check passes, so it must be non-null
			// whenever the warning prints.
			e.printStackTrace();
		}
	}

	@Override
	public void warning(String message) {
		if (level.priority() >= LEVEL.WARNING.priority()) {
			System.out.println("WARNING->" + tag + "->" + new Date().toString());
			System.out.println(message);
		}
	}

	@Override
	public void error(String message, Exception e) {
		if (level.priority() >= LEVEL.ERROR.priority()) {
			System.err.println("ERROR->" + tag + "->" + new Date().toString());
			System.err.println(message);
		}
	}

}
