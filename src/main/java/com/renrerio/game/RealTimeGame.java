/*
 * A Game that also exposes a GameTimer through getTimer.
 */
package com.renrerio.game;

public interface RealTimeGame extends Game {

    GameTimer getTimer();
}
