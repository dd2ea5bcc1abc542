/*
 * Holds one Services instance. init creates it by reflection only while none exists, getService
 * throws until init has succeeded, and destroy clears it so that init can run again.
 */
package com.renrerio.services;

public class ServiceFactory {
    private static Services service = null;

    private ServiceFactory() {
    }

    public static synchronized void init(Class<? extends Services> serviceImpl) {
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor; failures are only printed, leaving
                // service null.
                service = serviceImpl.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static Services getService() {
        checkInit();
        return service;
    }

    private static void checkInit() {
        if (service == null) {
            throw new RuntimeException("Service layer not initialized!");
        }
    }

    public static void destroy() {
        service = null;
    }

}
