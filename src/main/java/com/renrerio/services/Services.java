/*
 * Holds the shared player, log and game services in static fields.
 */
package com.renrerio.services;

public abstract class Services
{
    public static PlayersService Players;
    public static LogsFactory Logs;
    public static GamesService Games;
}
