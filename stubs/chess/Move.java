// Stand-in for the engine library's chess.Move: squares 0..63 (a1 = 0, h8 = 63) and promotion
// piece codes as in the app's MoveImpl, so new MoveImpl(from, to, promoteTo) is the same move.
package chess;

public class Move {
    public int from;
    public int to;
    public int promoteTo;

    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    @Override
    public String toString() {
        return square(from) + square(to) + (promoteTo != 0 ? "=" + promoteTo : "");
    }

    private static String square(int s) {
        return "" + (char) ('a' + (s & 7)) + (char) ('1' + (s >> 3));
    }
}
