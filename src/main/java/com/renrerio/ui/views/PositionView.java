/*
 * Draws an 8x8 chessboard for the Position that the subclass returns from getPosition. It shows
 * textured squares, glyph-font pieces, a highlighted selected square, move arrows and a sliding
 * piece animation. onMeasure and onDraw derive the square size from the smaller of width/8 and
 * height/8. onDraw stores that size in sqSize, which getSquare, drawArrow and PieceAnimator read
 * later, so hit tests and animations use the size from the most recent draw. The squares are
 * cached in a bitmap that is rebuilt when the size changes, the paints and textures are static and
 * shared, and animation frames return through onAnimationUpdate.
 */
package com.renrerio.ui.views;

import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.renrerio.R;
import com.renrerio.game.model.Factory;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Piece;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Square;
import com.renrerio.util.TypefaceManager;

public abstract class PositionView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static Paint whitePiecePaint;
    private static Paint blackPiecePaint;
    /**
     * Repeating tile textures for dark and light squares. createTable paints each square with one
     * of them.
     */
    private static BitmapDrawable darkSquareDrawable;
    private static BitmapDrawable lightSquareDrawable;
    /**
     * Guards the body of initSharedResources, which runs whenever this is false.
     */
    private static boolean sharedResourcesInit = false;
    /**
     * Cached board background, sqSize*8 pixels per side. onDraw rebuilds it when its width stops
     * matching.
     */
    private Bitmap table;
    /**
     * Baseline offsets inside a square. They stay -1 until drawPiece computes them from the font,
     * and onMeasure resets them.
     */
    int pieceYDelta = -1;
    int pieceXDelta = -1;
    /**
     * Square side from the last onDraw. It is zero before the first draw, so getSquare then finds
     * no square.
     */
    int sqSize;
    private boolean flipped = false;
    private static Paint selectedSquarePaint;
    /**
     * While non-null, it is drawn as an arrow on every draw.
     */
    protected Move lastMove;
    private static Paint moveInfoArrowPaint;
    private static Paint premoveInfoArrowPaint;
    /**
     * With only a start square it highlights that square; with both squares set it draws an arrow.
     */
    protected MoveInfo moveInfo;
    /**
     * Non-null only while an animation runs. onAnimationUpdate clears it on the last frame.
     */
    private PieceAnimator pieceAnimator;

    public PositionView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initSharedResources();
        }
    }

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initSharedResources();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Each dimension allows width/8 or height/8 pixels per square. The smaller one wins so the
        // whole board fits.
        int widthBasedSqSize = getSqSizeW(width);
        int heightBasedSqSize = getSqSizeH(height);

        int sqSize = Math.min(widthBasedSqSize, heightBasedSqSize);

        // A new size means a new text size, so the cached piece offsets must be recomputed.
        pieceYDelta = -1;
        pieceXDelta = -1;

        // Only the longer side is trimmed, to eight squares or a share of that side, whichever is
        // smaller. Portrait 1080x1920: sqSize = min(135, 240) = 135, height = min(1080, 1440) =
        // 1080. Landscape 1920x1080: width = min(1080, 1248) = 1080.
        if (height > width) {
            int p = getMaxHeightPercentage();

            height = Math.min(getHeight(sqSize), height * p / 100);
        } else {
            int p = getMaxWidthPercentage();

            width = Math.min(getWidth(sqSize), width * p / 100);
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        final Position position = getPosition();
        if (position != null) {
            int w = getWidth();
            int h = getHeight();
            // Kept in the field rather than a local because getSquare, drawArrow and new animators
            // read it later.
            sqSize = Math.min(getSqSizeW(w), getSqSizeH(h));

            // The static paints are shared, so the text size is set before every draw to this
            // view's square size.
            blackPiecePaint.setTextSize(sqSize);
            whitePiecePaint.setTextSize(sqSize);

            Rect selectionBounds = null;
            // The highlight shows only while a start square is chosen and no end square is set
            // yet. A full moveInfo gets an arrow instead.
            if ((moveInfo != null) && (moveInfo.startSquare != null) && (moveInfo.endSquare == null)) {
                selectionBounds = getBoundsForSquare(moveInfo.startSquare, sqSize, flipped);
            }

            // The bitmap is built on the first draw and after a size change; otherwise the cached
            // one is reused.
            if (table == null || table.getWidth() != sqSize * 8) {
                table = createTable(sqSize);
            }

            canvas.drawBitmap(table, 0, 0, null);

            // Each square draws its highlight before its piece, so the glyph lands on top.
            for (char file = 'a'; file <= 'h'; file++) {
                for (int rank = 1; rank <= 8; rank++) {
                    Square sq = Factory.getFactory().getSquare(file, rank);
                    Rect bounds = getBoundsForSquare(sq, sqSize, flipped);
                    if (selectionBounds != null && bounds.equals(selectionBounds)) {
                        canvas.drawRect(bounds, selectedSquarePaint);
                    }

                    // During an animation the start square stays empty because the moving piece is
                    // drawn separately below. The end square shows the piece that stood there when
                    // the animation began, if there was one.
                    if (pieceAnimator != null) {
                        if (sq.equals(pieceAnimator.end) && pieceAnimator.capturePiece != null) {
                            drawPiece(canvas, bounds.left, bounds.top, pieceAnimator.capturePiece, sqSize);
                        } else if (!sq.equals(pieceAnimator.start)){
                            drawPiece(canvas, bounds.left, bounds.top, position.getPieceAt(sq), sqSize);
                        }
                    } else {
                        drawPiece(canvas, bounds.left, bounds.top, position.getPieceAt(sq), sqSize);
                    }
                }
            }
            //draw animated piece
            if (pieceAnimator != null) {
                // Drawn after all squares so it passes over the other pieces. Its rect comes from
                // the latest animation frame.
                drawPiece(canvas, pieceAnimator.piecePosition.left, pieceAnimator.piecePosition.top, pieceAnimator.piece, sqSize);
            }


            // Arrows come last so they cover the pieces. The last move uses the same paint as a
            // non-premove move.
            if (moveInfo != null && moveInfo.isFull()) {
                drawArrow(canvas, moveInfo);
            }

            if(lastMove != null) {
                drawArrow(canvas, lastMove.getSource(), lastMove.getDestination(), moveInfoArrowPaint);
            }
        }
    }

    public void animatePiece(Position pos, Square start, Square end) {
        // Runs for 200 ms, and this view is the listener for its frames. A running animation is
        // cancelled first, so its frames cannot overwrite the new one.
        if (pieceAnimator != null)
            pieceAnimator.animator.cancel();
        // The moving piece and any piece on the end square are read from pos now, and the path
        // uses the current sqSize and flip. The frames therefore assume neither changes during the
        // 200 ms.
        pieceAnimator = new PieceAnimator(pos, start, end, 200, this);
        pieceAnimator.animator.start();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        // Redraws only on a real change.
        if (this.flipped != flipped) {
            this.flipped = flipped;
            invalidate();
        }
    }

    public void setSelection(Square square) {
        if (square != null) {
            // An existing MoveInfo is reused, so its isPremove flag carries over, while a new one
            // starts as a normal move. Clearing the end square turns a drawn arrow back into a
            // highlight.
            if (this.moveInfo == null) {
                this.moveInfo = new MoveInfo(square, null);
            }
            this.moveInfo.startSquare = square;
            this.moveInfo.endSquare = null;
            invalidate();
        } else {
            // Null removes both the highlight and any arrow that moveInfo produced.
            moveInfo = null;
            invalidate();
        }
    }

    private void initSharedResources() {
        // Builds the static paints and textures used by all instances. Each view's onDraw then
        // sets the text size it needs.
        if (!sharedResourcesInit) {
            whitePiecePaint = new Paint();
            selectedSquarePaint = new Paint();
            selectedSquarePaint.setAntiAlias(true);
            selectedSquarePaint.setStyle(Paint.Style.FILL);
            selectedSquarePaint.setColor(Color.parseColor("#9399CCFF"));
            whitePiecePaint.setAntiAlias(true);
            blackPiecePaint = new Paint();
            blackPiecePaint.setAntiAlias(true);
            whitePiecePaint.setColor(Color.parseColor("#FFFFFFFF"));
            blackPiecePaint.setColor(Color.parseColor("#FF000000"));
            moveInfoArrowPaint = new Paint();
            premoveInfoArrowPaint = new Paint();
            premoveInfoArrowPaint.setColor(Color.parseColor("#45ff0000"));
            moveInfoArrowPaint.setColor(Color.parseColor("#3000FF48"));
            // Both piece paints use the same icon typeface, so pieces differ only by glyph and
            // paint colour.
            whitePiecePaint.setTypeface(TypefaceManager.IconicTypeface.CHESS_PIECES.getTypeface(getContext()));
            blackPiecePaint.setTypeface(TypefaceManager.IconicTypeface.CHESS_PIECES.getTypeface(getContext()));
            final Bitmap lightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.light);
            final Bitmap darkBmp = BitmapFactory.decodeResource(getResources(), R.drawable.dark);
            lightSquareDrawable = new BitmapDrawable(getResources(), lightBmp);
            // Repeat tiling lets one texture bitmap cover a square of any size without being
            // stretched.
            lightSquareDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            darkSquareDrawable = new BitmapDrawable(getResources(), darkBmp);
            darkSquareDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * Integer division leaves the remainder unused. A height of 1085 gives 135 px squares and 5
     * spare pixels.
     */
    private int getSqSizeH(int height) {
        return height / 8;
    }

    private int getSqSizeW(int width) {
        return width / 8;
    }

    /**
     * Caps the share of the longer side the board may take in onMeasure: 75 percent in portrait
     * and 65 percent in landscape.
     */
    private int getMaxHeightPercentage() {
        return 75;
    }

    private int getMaxWidthPercentage() {
        return 65;
    }

    /**
     * Board side for a square size. onMeasure uses it to trim the longer dimension.
     */
    private int getWidth(int sqSize) {
        return sqSize * 8;
    }

    private int getHeight(int sqSize) {
        return sqSize * 8;
    }

    /**
     * Uses the same glyph pairs as PieceView: two glyphs per piece at one origin, the second over
     * the first. A type or colour with no case draws nothing.
     */
    private void drawPiece(Canvas canvas, int left, int top, Piece piece, int sqSize) {
        String blackSymbol = null;
        String whiteSymbol = null;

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
            // Offsets come from a fixed reference glyph at the current text size and are reused
            // for every square until onMeasure resets them. Bounds 4..76 and -70..0 with sqSize 80
            // give an x delta of 0 and a baseline 75 px down.
            if (pieceXDelta < 0) {
                Rect bounds = new Rect();
                blackPiecePaint.getTextBounds("H", 0, 1, bounds);
                pieceXDelta = (sqSize - (bounds.left + bounds.right)) / 2;
                pieceYDelta = (sqSize - (bounds.top + bounds.bottom)) / 2;
            }

            // The offsets turn the square's top-left corner into the text's baseline origin.
            left += pieceXDelta;
            top += pieceYDelta;

            canvas.drawText(whiteSymbol, left, top, whitePiecePaint);
            canvas.drawText(blackSymbol, left, top, blackPiecePaint);
        }
    }

    /**
     * Unflipped, file a is column 0 and rank 8 is row 0. Flipped, file h is column 0 and rank 1 is
     * row 0.
     */
    Rect getBoundsForSquare(Square square, int squareSize, boolean flipped) {
        int left;
        if (flipped) {
            left = ('h' - square.getFile()) * squareSize;
        } else {
            // Equals (file - 'a') * squareSize. For 'c' at size 100: (8 - 5) * 100 - 100 = 200,
            // the third column.
            left = (8 - ('h' - square.getFile())) * squareSize - squareSize;
        }
        int top;
        if (flipped) {
            top = (square.getRank() - 1) * squareSize;
        } else {
            // Rank 2 at size 100 gives top 600, the seventh row.
            top = (8 - square.getRank()) * squareSize;
        }

        int right = left + squareSize;
        int bottom = top + squareSize;
        // Rect.contains excludes right and bottom, so a point on a shared edge belongs to only one
        // square.
        return new Rect(left, top, right, bottom);
    }

    /**
     * Hit test for a point in view coordinates. It tries all 64 squares with the size and
     * orientation of the last draw and returns null for points off the board.
     */
    public Square getSquare(int x, int y) {
        for (char file = 'a'; file <= 'h'; file++) {
            for (int rank = 1; rank <= 8; rank++) {
                final Square sq = Factory.getFactory().getSquare(file, rank);
                Rect bounds = getBoundsForSquare(sq, sqSize, flipped);
                if (bounds.contains(x, y)) {
                    return sq;
                }
            }
        }

        return null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (pieceAnimator != null) {
            // Keeps the old rect so both the area the piece left and the area it now covers get
            // redrawn.
            pieceAnimator.piecePreviousPosition = pieceAnimator.piecePosition;
            pieceAnimator.piecePosition = (Rect) animation.getAnimatedValue();
            // On the last frame the animator is dropped and the whole view is redrawn, so the
            // board shows the position's own pieces again.
            if (animation.getAnimatedFraction() == 1) {
                pieceAnimator = null;
                invalidate();
            } else {
                // Between frames only the two rects are invalidated, not the whole board.
                if (pieceAnimator.piecePreviousPosition != null) {
                    invalidate(pieceAnimator.piecePreviousPosition);
                }
                invalidate(pieceAnimator.piecePosition);
            }
        }
    }

    /**
     * Paints the 64 squares into a new ARGB bitmap using getBoundsForSquare with the current flip.
     * Squares whose colour is BLACK get the dark texture and the rest get the light one. onDraw
     * draws the result at the view's origin.
     */
    private Bitmap createTable(int sqSize) {
        final Bitmap table = Bitmap.createBitmap(sqSize * 8, sqSize * 8, Bitmap.Config.ARGB_8888);
        table.setHasAlpha(true);
        Canvas tmpCanvas = new Canvas(table);
        for (char file = 'a'; file <= 'h'; file++) {
            for (int rank = 1; rank <= 8; rank++) {
                final Square sq = Factory.getFactory().getSquare(file, rank);
                Rect bounds = getBoundsForSquare(sq, sqSize, flipped);
                BitmapDrawable drawable = sq.getColor() == com.renrerio.game.model.Color.BLACK ? darkSquareDrawable : lightSquareDrawable;
                drawable.setBounds(bounds);
                drawable.draw(tmpCanvas);
            }
        }

        return table;
    }

    /**
     * Supplies the position to draw. onDraw draws nothing while this returns null.
     */
    public abstract Position getPosition();

    /**
     * Holds the state of one sliding piece, which PositionView reads in onDraw and updates in
     * onAnimationUpdate.
     */
    class PieceAnimator {
        Rect piecePosition;
        Rect piecePreviousPosition;
        ValueAnimator animator;
        Square start, end;
        long time;
        Piece piece;
        Piece capturePiece;

        public PieceAnimator(Position pos, Square start, Square end, long time, ValueAnimator.AnimatorUpdateListener listener) {
            // Both pieces are taken from pos when the animation is created, so onDraw can keep
            // showing the captured piece on the end square until the last frame.
            this.piece = pos.getPieceAt(start);
            this.capturePiece = pos.getPieceAt(end);
            this.start = start;
            this.end = end;
            this.piecePosition = PositionView.this.getBoundsForSquare(start, PositionView.this.sqSize, PositionView.this.flipped);
            this.piecePreviousPosition = null;
            // The no-argument RectEvaluator gives each frame a new Rect, so onAnimationUpdate can
            // keep the previous position as a separate object.
            this.animator = ValueAnimator.ofObject(new RectEvaluator(), piecePosition, PositionView.this.getBoundsForSquare(end, PositionView.this.sqSize, PositionView.this.flipped));
            this.animator.setDuration(time);
            this.animator.addUpdateListener(listener);
        }
    }


    /**
     * Builds the arrow in local coordinates with its tail at the origin, pointing along +x. It
     * then rotates the arrow to the move's direction and moves it to the start square's centre.
     * The head edges are half a square long, and head and shaft thickness derive from an eighth of
     * a square.
     */
    private void drawArrow(Canvas canvas, Square from, Square to, Paint color) {
        float arrowWidth = (float) (sqSize / 2.0);
        float distance = (float) (sqSize / 8.0);
        // Angle in radians between each head edge and the shaft axis. Its cosine, sine and tangent
        // shape the head below.
        double arrowAngle = 0.6108652381980153;

        double cosPhi = Math.cos(arrowAngle);
        double sinPhi = Math.sin(arrowAngle);
        double tanPhi = Math.tan(arrowAngle);

        Rect fromRect = getBoundsForSquare(from, sqSize, isFlipped());
        Rect toRect = getBoundsForSquare(to, sqSize, isFlipped());

        // Example: sqSize 80 from e2 to e4, unflipped. The centres are (360, 520) and (360, 360),
        // so the length is 160 and tipX is 170, one eighth of a square past the destination
        // centre.
        float startX = fromRect.centerX();
        float startY = fromRect.centerY();
        float endX = toRect.centerX();
        float endY = toRect.centerY();

        // arrow is built along the x axis, then rotated and moved to the start square
        float tipX = (float) (Math.hypot(endX - startX, endY - startY) + distance);
        float tipY = 0;

        // outer corner of the head
        float headX = (float) (tipX - arrowWidth * cosPhi);
        float headY = (float) (tipY - arrowWidth * sinPhi);

        // inner corner of the head
        float innerX = (float) (headX - distance * sinPhi);
        // Stepping distance perpendicular to the outer edge, toward the axis, gives the head a
        // uniform thickness.
        float innerY = (float) (headY + distance * cosPhi);

        // where the head meets the shaft
        float neckX = (float) (innerX + (-distance / 2 - innerY) / tanPhi);
        // neckX follows a line from the inner corner, parallel to the outer edge, until it reaches
        // the shaft's half-width distance/2.
        float neckY = -distance / 2;

        // tail of the shaft
        float tailX = 0;
        // The shaft tapers from a width of distance at the neck to distance/2 at the tail, which
        // sits on the start square's centre.
        float tailY = neckY / 2;

        Path arrow = new Path();
        // The outline goes round the upper half, then repeats the points with y negated for the
        // mirrored lower half.
        arrow.moveTo(tipX, tipY);
        arrow.lineTo(headX, headY);
        arrow.lineTo(neckX, neckY);
        arrow.lineTo(tailX, tailY);
        arrow.lineTo(tailX, -tailY);
        arrow.lineTo(neckX, -neckY);
        arrow.lineTo(headX, -headY);
        arrow.close();

        Matrix mtx = new Matrix();
        // atan2 gives radians and postRotate takes degrees. Rotating before translating turns the
        // arrow about its own tail, while the reverse order would swing it around the view's
        // origin. In the e2-e4 example the angle is -90, so the arrow points up.
        mtx.postRotate((float) (Math.atan2(endY - startY, endX - startX) * 180 / Math.PI));
        mtx.postTranslate(startX, startY);
        arrow.transform(mtx);

        canvas.drawPath(arrow, color);
    }

    private void drawArrow(Canvas canvas, MoveInfo moveInfo) {
        // Premove arrows use the premove paint, and all others use the normal arrow paint.
        drawArrow(canvas, moveInfo.startSquare, moveInfo.endSquare, moveInfo.isPremove ? premoveInfoArrowPaint : moveInfoArrowPaint);
    }

    /**
     * Start and end squares of a selection or move, plus a premove flag. A null end square means
     * only the start square is selected.
     */
    protected class MoveInfo {
        Square startSquare;
        Square endSquare;
        boolean isPremove;

        public MoveInfo(Square start, Square end, boolean isPremove) {
            this.startSquare = start;
            this.endSquare = end;
            this.isPremove = isPremove;
        }

        public MoveInfo(Square start, Square end) {
            this(start, end, false);
        }

        /**
         * Copies the three fields into a new object, so later assignments to the copy's fields
         * leave the source unchanged.
         */
        public MoveInfo(MoveInfo moveInfo) {
            this.startSquare = moveInfo.startSquare;
            this.endSquare = moveInfo.endSquare;
            this.isPremove = moveInfo.isPremove;
        }

        @Override
        public String toString() {
            // isPremove is not included in the text.
            return "MoveInfo{" +
                    "startSquare=" + startSquare +
                    ", endSquare=" + endSquare +
                    '}';
        }

        /**
         * onDraw draws an arrow for moveInfo only when this is true.
         */
        public boolean isFull() {
            return startSquare != null && endSquare != null;
        }
    }

}
