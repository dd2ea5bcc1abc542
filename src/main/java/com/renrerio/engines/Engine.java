/*
 * Contract for an analysis engine that takes positions as FEN strings and lets EngineListener
 * callbacks be registered and removed.
 */
package com.renrerio.engines;

public interface Engine {
	
	public void analyzePosition(String fen);

	public boolean isRunning();

	public String getName();

	public void stopEngine();

	public void registerListener(EngineListener engineListener);
	
	public void removeListener(EngineListener engineListener);

}
