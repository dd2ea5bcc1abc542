/*
 * When this class initializes, it fills the shared Services slots with a player registry and a log
 * factory that makes one LogServiceImpl per tag.
 */
package com.renrerio.services.impl;

import com.renrerio.services.LogService;
import com.renrerio.services.LogsFactory;
import com.renrerio.services.Services;

public class ServicesServiceImpl extends Services {
	
	static {
		Services.Players = new PlayersServiceImpl();
		Services.Logs = new LogsFactory() {

			@Override
			public LogService createLog(String tag) {
				return new LogServiceImpl(tag);
			}
			
		};
	}
}
