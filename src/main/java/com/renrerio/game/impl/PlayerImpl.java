/*
 * Holds a player's id and name and passes each player action on to the listeners. Every action
 * method delivers one event per registered listener, in registration order, tagged with the game
 * id it was given. The listener list is transient, so it can be null after deserialization;
 * getListeners creates it when needed, and every method here that uses it calls getListeners
 * first.
 */
package com.renrerio.game.impl;

import com.renrerio.game.Game;
import com.renrerio.game.Player;
import com.renrerio.game.PlayerOffer;
import com.renrerio.game.model.Move;

import java.util.ArrayList;
import java.util.List;

public class PlayerImpl implements Player {

    private String id;
    private String name;
    private transient List<PlayerListener> listeners;

    public PlayerImpl(String playerId) {
       // A player made from an id alone is named Unknown until setName changes it.
       this(playerId,"Unknown");
    }

    public PlayerImpl(String playerId,String name) {
        this.id = playerId;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void registerPlayerListener(PlayerListener listener) {
        // getListeners runs first, so the list exists before the field is used directly.
        if(!getListeners().contains(listener)) {
            listeners.add(listener);
        }

    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        if(getListeners().contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void resign(String gameId) {
        for (PlayerListener listener : getListeners()) {
            listener.onPlayerResign(this,gameId);
        }
    }

    @Override
    public void exit(String gameId) {
        for (PlayerListener listener : getListeners()) {
            listener.onPlayerExit(this,gameId);
        }
    }

    @Override
    public void flag(String gameId) {
        for (PlayerListener listener : getListeners()) {
            listener.onPlayerFlag(this,gameId);
        }
    }

    @Override
    public void offer(String gameId, Game.OFFER offer) {
        for (PlayerListener listener : getListeners()) {
            // Each listener gets its own PlayerOffer, stamped with the time of that call.
            listener.onPlayerOffer(new PlayerOffer(offer,this,System.currentTimeMillis()),gameId);
        }
    }

    @Override
    public void ready(String gameId) {
        for (PlayerListener listener : getListeners()) {
            listener.onPlayerReady(this,gameId);
        }
    }

    @Override
    public void move(String gameId, Move move) {
        for (PlayerListener listener : getListeners()) {
            listener.onPlayerMove(this,gameId,move);
        }
    }

    public List<PlayerListener> getListeners() {
        if(listeners==null) {
            listeners = new ArrayList<PlayerListener>();
        }
        return listeners;
    }

    @Override
    public String toString() {
        // Prints the field directly, so a list that has not been created yet shows as null.
        return "PlayerImpl{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", listeners=" + listeners +
                '}';
    }
}
