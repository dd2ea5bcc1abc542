/*
 * Carries one EngineListener in a public field; the class has no other state.
 */
package com.renrerio.application.messages.system;

import com.renrerio.engines.EngineListener;

public class StartEngineMessage{

    public EngineListener listener;
    public StartEngineMessage(EngineListener listener){
        this.listener = listener;
    }

}
