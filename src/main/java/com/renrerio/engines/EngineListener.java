/*
 * Callbacks for engine analysis output: search statistics, the move currently being searched, each
 * principal variation with its score, bounds and mate flag, depth changes, and engine start and
 * stop.
 */
package com.renrerio.engines;

import com.renrerio.game.model.Move;

import java.util.List;

public interface EngineListener {

	public void onStats(long nodes, int nps, int time);

	public void onCurrMove(Move move, int moveNr);

	public void onPV(int depth, int score, int time, long nodes, int nps,
					 boolean mate, boolean upperBound, boolean lowerBound, List<Move> variant);

	public void onDepth(int depth);

	public void onStartEngine();

	public void onStopEngine();

}
