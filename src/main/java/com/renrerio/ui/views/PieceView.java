/*
 * Draws one chess piece from a piece-icon typeface, scaled to the view's smaller side. setPiece
 * stores the piece and requests a redraw. onDraw sizes both paints to that square, and drawPiece
 * picks two glyphs for the piece's type and colour and draws them at the same spot, one over the
 * other, in two paints. The centring offsets are computed from the font on the first draw after
 * each measure pass, because onMeasure resets them to -1. The paints are static, so all instances
 * share them, and each non-edit-mode construction rebuilds them.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renrerio.R;
import com.renrerio.game.model.Piece;
import com.renrerio.util.TypefaceManager;

public class PieceView extends View {
    private Piece piece;
    /**
     * Static and replaced by every init call. onDraw sets their text size before each use, so
     * views of different sizes still draw at their own size.
     */
    private static Paint whitePiecePaint;
    private static Paint blackPiecePaint;
    /**
     * Offsets from the square's top-left corner to the text baseline origin. -1 marks them as not
     * yet computed, and drawPiece fills them in.
     */
    int pieceYDelta;
    int pieceXDelta;
    int sqSize;

    public PieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the typeface and paints are never created, and onDraw returns early
        // to match.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        final Typeface typeface = TypefaceManager.IconicTypeface.CHESS_PIECES.getTypeface(getContext());
        blackPiecePaint = new Paint();
        whitePiecePaint = new Paint();
        blackPiecePaint.setAntiAlias(true);
        whitePiecePaint.setAntiAlias(true);
        whitePiecePaint.setColor(getContext().getResources().getColor(R.color.app_color_2));
        blackPiecePaint.setColor(getContext().getResources().getColor(R.color.black_semi_transparent));
        whitePiecePaint.setTypeface(typeface);
        blackPiecePaint.setTypeface(typeface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The size may have changed, so the cached offsets are cleared and recomputed with the new
        // text size on the next draw. The measured size is kept as the superclass computed it.
        pieceYDelta = -1;
        pieceXDelta = -1;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paints are null in edit mode because init did not run.
        if (isInEditMode())
            return;

        if (piece != null) {
            int width = getWidth();
            int height = getHeight();
            // The square size is taken from the smaller side of the view, so the glyph fits. This
            // local hides the sqSize field.
            int sqSize = Math.min(width, height);

            blackPiecePaint.setTextSize(sqSize);
            whitePiecePaint.setTextSize(sqSize);
            // The piece is placed at the view's top-left corner, and drawPiece adds the centring
            // offsets.
            drawPiece(canvas, 0, 0, piece, sqSize);
        }
    }

    private void drawPiece(Canvas canvas, int left, int top, Piece piece, int sqSize) {
        String blackSymbol = null;
        String whiteSymbol = null;

        // Maps type and colour to a pair of glyph letters in the icon font. A type or colour that
        // matches no case leaves both null, and nothing is drawn.
        switch (piece.getType()) {
            case PAWN:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "M";
                        whiteSymbol = "p";
                        break;
                    case BLACK:
                        blackSymbol = "S";
                        whiteSymbol = "v";
                        break;
                }
                break;
            case ROOK:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "J";
                        whiteSymbol = "m";
                        break;
                    case BLACK:
                        blackSymbol = "P";
                        whiteSymbol = "s";
                        break;
                }
                break;
            case KNIGHT:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "L";
                        whiteSymbol = "o";
                        break;
                    case BLACK:
                        blackSymbol = "R";
                        whiteSymbol = "u";
                        break;
                }
                break;
            case BISHOP:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "K";
                        whiteSymbol = "n";
                        break;
                    case BLACK:
                        blackSymbol = "Q";
                        whiteSymbol = "t";
                        break;
                }
                break;
            case QUEEN:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "I";
                        whiteSymbol = "l";
                        break;
                    case BLACK:
                        blackSymbol = "O";
                        whiteSymbol = "r";
                        break;
                }
                break;
            case KING:
                switch (piece.getColor()) {
                    case WHITE:
                        blackSymbol = "H";
                        whiteSymbol = "k";
                        break;
                    case BLACK:
                        blackSymbol = "N";
                        whiteSymbol = "q";
                        break;
                }
                break;
            default:
                break;
        }


        if (blackSymbol != null) {
            // The offsets are measured once per measure pass from one fixed reference glyph at the
            // current text size, so every piece uses the same offsets.
            if (pieceXDelta < 0) {
                Rect bounds = new Rect();
                blackPiecePaint.getTextBounds("H", 0, 1, bounds);
                // Subtracting left+right centres the glyph's ink horizontally. top is negative
                // above the baseline, so with sqSize 80, bounds left 4, right 76, top -70 and
                // bottom 0, the x delta is 0 and the y delta is (80 + 70) / 2 = 75.
                pieceXDelta = (sqSize - (bounds.left + bounds.right)) / 2;
                pieceYDelta = (sqSize - (bounds.top + bounds.bottom)) / 2;
            }

            left += pieceXDelta;
            top += pieceYDelta;

            // Both glyphs share one origin to form a single layered piece: whiteSymbol is drawn in
            // whitePiecePaint first, and blackSymbol goes on top in blackPiecePaint.
            canvas.drawText(whiteSymbol, left, top, whitePiecePaint);
            canvas.drawText(blackSymbol, left, top, blackPiecePaint);
        }
    }


    public Piece getPiece() {
        return piece;
    }

    /**
     * Null leaves the view blank because onDraw skips drawing. invalidate schedules the redraw.
     */
    public void setPiece(Piece piece) {
        this.piece = piece;
        invalidate();
    }
}
