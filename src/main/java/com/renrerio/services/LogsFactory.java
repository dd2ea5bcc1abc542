/*
 * Creates a LogService for a given name, as the services here do with their own class names.
 */
package com.renrerio.services;

public interface LogsFactory {
    LogService createLog(String className);
}
