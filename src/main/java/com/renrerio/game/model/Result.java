package com.renrerio.game.model;

/**
 * How a game ended. Unfinished games and nodes hold the NO_RESULT instance itself, so it is
 * compared with ==.
 */
public class Result {

    public enum VALUE {
        WHITE_WIN, BLACK_WIN, DRAW, ABORTED, NONE;

        /**
         * The inverse of toString; an unknown text gives NONE.
         */
        public static VALUE fromString(String value) {
            for (VALUE v : values()) {
                if (v.name().equals(value)) return v;
            }
            return NONE;
        }
    }

    public enum REASON {
        NONE, CHECKMATE, STALEMATE, REPETITION, FIFTY_MOVES, INSUFFICIENT_MATERIAL, AGREEMENT, ABORT,
        FLAG, RESIGN, PLAYER_EXIT, OPPONENT_EXIT;

        /**
         * The inverse of toString; an unknown text gives NONE.
         */
        public static REASON fromString(String reason) {
            for (REASON r : values()) {
                if (r.name().equals(reason)) return r;
            }
            return NONE;
        }
    }

    public static final Result NO_RESULT = new Result(VALUE.NONE, REASON.NONE);
    public static final Result DRAW_BY_AGREEMENT = new Result(VALUE.DRAW, REASON.AGREEMENT);
    public static final Result ABORTED = new Result(VALUE.ABORTED, REASON.ABORT);
    // The colour named is the side that lost: WHITE_FLAG is white's clock running out.
    public static final Result WHITE_FLAG = new Result(VALUE.BLACK_WIN, REASON.FLAG);
    public static final Result BLACK_FLAG = new Result(VALUE.WHITE_WIN, REASON.FLAG);
    public static final Result WHITE_MATED = new Result(VALUE.BLACK_WIN, REASON.CHECKMATE);
    public static final Result BLACK_MATED = new Result(VALUE.WHITE_WIN, REASON.CHECKMATE);
    public static final Result STALEMATE = new Result(VALUE.DRAW, REASON.STALEMATE);
    public static final Result DRAW_BY_REPETITION = new Result(VALUE.DRAW, REASON.REPETITION);
    public static final Result DRAW_BY_FIFTY_MOVES = new Result(VALUE.DRAW, REASON.FIFTY_MOVES);
    public static final Result DRAW_BY_INSUFFICIENT_MATERIAL = new Result(VALUE.DRAW, REASON.INSUFFICIENT_MATERIAL);

    private final VALUE value;
    private final REASON reason;

    public Result(VALUE value, REASON reason) {
        this.value = value;
        this.reason = reason;
    }

    public VALUE getValue() {
        return value;
    }

    public REASON getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "Result{" +
                "value=" + value +
                ", reason=" + reason +
                '}';
    }
}
