/*
 * Holds a Position handed in through setPosition and returns it for PositionView to draw. Each set
 * requests a redraw, and null leaves the board blank.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renrerio.game.model.Position;

public class SimplePositionView extends PositionView {
    Position position;

    public SimplePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Position getPosition(){
        return position;
    }

    public void setPosition(Position position){
        this.position = position;
        invalidate();
    }
}
