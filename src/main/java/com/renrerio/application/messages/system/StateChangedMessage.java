/*
 * Records a state transition: the state that was left and the Trigger that caused the move. Both
 * fields are private and set only in the constructor, and the class has no setters. The new state
 * is not part of this message. toString shows both values.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.StateType;
import com.renrerio.application.Trigger;

public class StateChangedMessage {

    private StateType oldState;
    private Trigger trigger;

    public StateChangedMessage(final StateType oldState, final Trigger trigger) {
        this.oldState = oldState;
        this.trigger = trigger;
    }

    public StateType getOldState(){
        return oldState;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    @Override
    public String toString() {
        return "StateChangedMessage{" +
                "oldState=" + oldState +
                ", trigger=" + trigger +
                '}';
    }
}
