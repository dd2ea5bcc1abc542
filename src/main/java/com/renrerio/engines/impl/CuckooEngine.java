/*
 * Runs a ComputerPlayer search on a background thread for a position given as FEN, and passes the
 * search's depth, current move, principal variation and statistics callbacks on to registered
 * EngineListeners, turning each chess Move into a MoveImpl. analyzePosition starts a thread only
 * when none is alive. That thread parses the FEN, searches until the time limit ends it, and then
 * fires onStopEngine. stopEngine sets a zero time limit and joins the thread. Listeners sit in a
 * copy-on-write list, so they can be added or removed while a fire loop is iterating.
 */
package com.renrerio.engines.impl;

import chess.ChessParseError;
import chess.ComputerPlayer;
import chess.Move;
import chess.Search;
import chess.TextIO;

import com.renrerio.application.AndroidServices;
import com.renrerio.engines.Engine;
import com.renrerio.engines.EngineListener;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.services.LogService;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class CuckooEngine implements Engine {

    LogService LOG = AndroidServices.Logs.createLog("CuckooEngine");

    /**
     * Passed as both of the first two timeLimit arguments when a search starts, so by default a
     * search is bounded only by stopEngine's zero limit.
     */
    private int timeLimit = Integer.MAX_VALUE;
    private ComputerPlayer computerPlayer = new ComputerPlayer();
    private Thread computerThread;
    private CopyOnWriteArrayList<EngineListener> listeners;
    /**
     * Stack size requested for the search thread; a value of zero or below falls back to a plain
     * Thread with the default stack.
     */
    private int threadStack;

    public CuckooEngine() {
        computerPlayer.setTTLogSize(16);
        computerPlayer.verbose = false;
        // With the book off, every position is searched rather than answered from an opening book.
        computerPlayer.useBook(false);
        threadStack = 32768;
        listeners = new CopyOnWriteArrayList<>();
        computerPlayer.setListener(new Search.Listener() {
            @Override
            public void notifyDepth(int depth) {
                LOG.debug("notifyDepth : " + depth);
                fireOnNotifyDepth(depth);
            }

            @Override
            public void notifyCurrMove(Move m, int moveNr) {

                LOG.debug("notifyCurrMove : " + m.to + "," + moveNr);
                // Listeners only ever see the application's move type, built from the engine
                // move's from, to and promoteTo fields.
                fireOnNotifyCurrMove(new MoveImpl(m.from, m.to, m.promoteTo), moveNr);
            }


            @Override
            public void notifyPV(int depth, int score, int time, long nodes, int nps,
                                 boolean isMate, boolean upperBound, boolean lowerBound,
                                 ArrayList<Move> pv) {

                LOG.debug("notifyPV : depth"+depth+",score:"+score+",time"+time
                        +",nodes:"+nodes+",nps:"+nps+",isMate:"+isMate+",pv:"+pv.toString());
                // A fresh list is built for each notification, so no listener shares it with a
                // later PV.
                ArrayList<com.renrerio.game.model.Move> moves = new ArrayList<>();
                for(Move move : pv)
                    moves.add(new MoveImpl(move.from,move.to,move.promoteTo));
                fireOnNotifyPV(depth,score,time,nodes,nps,isMate,upperBound,lowerBound,moves);

            }

            @Override
            public void notifyStats(long nodes, int nps, int time) {
                fireOnNotifyStats(nodes,nps,time);
            }

        });

    }
    @Override
    public void analyzePosition(final String fen) {
        startComputerThinking(fen);

    }

    private void startComputerThinking(final String fen){

        // Only one search at a time: while the search thread runs, a new request is ignored, even
        // one for a different FEN.
        if(!isRunning()){
            // Set before the thread starts, so a stopEngine that comes before the thread's first
            // line still ends the search.
            computerPlayer.timeLimit(timeLimit, timeLimit, false);
            Runnable r = new Runnable() {
                public void run() {
                    try{


                        // Blocks until the search ends, either by its limit or by the zero limit
                        // from stopEngine; the returned command is not used, and the empty list
                        // gives the search no prior game history.
                        computerPlayer.getCommand(TextIO.readFEN(fen), false, new ArrayList<Move>());
                        fireOnEngineStop();
                    } catch (ChessParseError chessParseError) {
                        // A FEN that fails to parse ends the thread with onStopEngine too.
                        chessParseError.printStackTrace();
                        fireOnEngineStop();
                    }

                }

            };
            if (threadStack > 0) {
                // Each started search gets its own new ThreadGroup named "searcher".
                ThreadGroup tg = new ThreadGroup("searcher");
                computerThread = new Thread(tg, r, "searcher", threadStack);
            } else {
                computerThread = new Thread(r);
            }

            computerThread.start();
            // Fired on the caller's thread, whereas onStopEngine and all search notifications are
            // fired on the search thread.
            fireOnEngineStart();

        }

    }

    @Override
    public synchronized void stopEngine() {
        if(computerThread != null){
            // A zero limit ends the search; join then waits for the thread to exit before it is
            // cleared. The thread itself sends onStopEngine as it ends.
            computerPlayer.timeLimit(0,0,false);

            try {
                computerThread.join();
            } catch (InterruptedException e) {
                System.out.printf("Could not stop thread%n");
            }
            computerThread = null;

        }

    }

    @Override
    public void registerListener(EngineListener listener) {
        // A listener that is already registered is not added twice; removing one that is absent
        // does nothing.
        if(!listeners.contains(listener))
            listeners.add(listener);

    }

    @Override
    public void removeListener(EngineListener listener) {
        if(listeners.contains(listener))
            listeners.remove(listener);

    }

    @Override
    public boolean isRunning() {
        // False before the first search, after stopEngine has cleared the thread, and once the
        // thread has finished by itself.
        return computerThread != null && computerThread.isAlive();
    }

    @Override
    public String getName() {
        return ComputerPlayer.engineName;
    }

    /**
     * Each fire method calls the listeners in registration order, on whichever thread invokes it.
     */
    private void fireOnNotifyDepth(int depth){
        for(EngineListener listener : listeners){
            listener.onDepth(depth);
        }
    }

    private void fireOnNotifyCurrMove(com.renrerio.game.model.Move m, int moveNr){
        for(EngineListener listener : listeners){
            listener.onCurrMove(m,moveNr);
        }
    }

    private void fireOnNotifyPV(int depth, int score, int time, long nodes, int nps, boolean isMate, boolean upperBound, boolean lowerBound, ArrayList<com.renrerio.game.model.Move> pv){
        for(EngineListener listener : listeners){
            listener.onPV(depth, score, time, nodes, nps, isMate, upperBound, lowerBound, pv);
        }
    }

    private void fireOnNotifyStats(long nodes, int nps, int time){
        for(EngineListener listener : listeners){
            listener.onStats(nodes, nps, time);
        }
    }

    private void fireOnEngineStart(){
        for(EngineListener listener : listeners){
            listener.onStartEngine();
        }
    }

    private void fireOnEngineStop(){
        for(EngineListener listener : listeners){
            listener.onStopEngine();
        }
    }
}
