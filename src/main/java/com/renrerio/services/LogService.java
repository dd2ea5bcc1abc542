/*
 * Defines a logging contract with four severities. LEVEL.priority maps each severity to a number
 * from 0 to 3 in declaration order, so levels can be compared; for example, WARNING (2) outranks
 * INFO (1).
 */
package com.renrerio.services;

public interface LogService {
    void debug(String message);
    void info(String message);
    void warning(String message);
    void warning(String message, Exception e);
    void error(String message, Exception e);

    enum LEVEL {
        DEBUG,
        INFO,
        WARNING,
        ERROR;
        public int priority() {
            int result =0;
            switch (this) {
                case DEBUG : result = 0;
                break;
                case INFO : result =1;
                break;
                case WARNING : result =2;
                break;
                case ERROR : result =3;
                break;
            }
            return result;
        }
    }
}
