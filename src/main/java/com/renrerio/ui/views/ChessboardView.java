/*
 * Draws a chess position and turns the local player's taps into moves on a Chessboard that it
 * listens to. Taps build a start and end square in the inherited moveInfo. A complete pair is
 * matched against the legal moves, then sent to the Player or, for a promotion, held until the
 * piece is picked in a popup. Taps made while the opponent is to move are stored as a premove.
 * onPositionChange then plays that premove 100 ms later if it is still legal. Position changes
 * also trigger sounds and animation, and a game result ends input by clearing the player's color.
 */
package com.renrerio.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.Player;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Factory;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Piece;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Square;
import com.renrerio.game.model.Util;
import com.renrerio.ui.popups.AppPopupWindow;

import java.util.List;

public class ChessboardView extends PositionView implements View.OnTouchListener, Chessboard.ChessboardListener{

    private Chessboard chessboard = null;
    private Color playerColor;
    private Player player;
    private AppPopupWindow promotionPopup;
    private PieceView queenPiece, rookPiece, bishopPiece, knightPiece;
    private Context context;
    private Handler premoveHandler;

    /**
     * Both constructors install the touch listener, build the promotion popup once for reuse and
     * create the Handler used for premoves.
     */
    public ChessboardView(Context context) {
        super(context);
        this.setOnTouchListener(this);
        this.context = context;
        this.promotionPopup = this.buildPromotionPopup(context);
        premoveHandler = new Handler();
    }

    public ChessboardView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.setOnTouchListener(this);
        this.context = context;
        this.promotionPopup = this.buildPromotionPopup(context);
        premoveHandler = new Handler();
    }

    public void setPlayer(Player player, Color color){
        this.player = player;
        this.playerColor = color;
    }

    @Override
    public Position getPosition(){
        // With no chessboard attached, the standard start position is drawn.
        return this.chessboard == null ? Factory.getFactory().getStartPosition() : this.chessboard.getPosition();
    }

    public Chessboard getChessboard() {
        return chessboard;
    }

    /**
     * Moves the listener registration from the old board to the new one, so the old board stops
     * calling back into this view; passing null detaches the view.
     */
    public void setChessboard(Chessboard newChessboard) {

        if(this.chessboard != null){
            this.chessboard.removeChessboardListener(this);
        }
        this.chessboard = newChessboard;
        if(this.chessboard != null){
            this.chessboard.addChessboardListener(this);
        }
        refreshBoard();
        
    }
    
    // ON TOUCH
    /////////////////////

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Taps are ignored unless a board is attached, the player has a color and the board is in
        // PLAY mode; only finger-up events are handled.
        if(chessboard != null && playerColor != null && chessboard.getMode()== Chessboard.MODE.PLAY){

            if(event.getAction()==MotionEvent.ACTION_UP){
                int x = (int)event.getX();
                int y = (int)event.getY();
                Square sq=getSquare(x, y);
                if(sq==null){
                    setSelection(null);
                }else{
                    // A tap on an empty square clears the selection unless a start square is
                    // already chosen, since an empty square can only be a destination.
                    if(chessboard.getPosition().getPieceAt(sq).getType() == Piece.Type.NONE && (moveInfo == null || moveInfo.startSquare == null)){
                        setSelection(null);
                    }else {
                        // On the player's own turn, a complete start/end pair is played at once if
                        // legal; otherwise, the alert sound plays.
                        if(chessboard.getPosition().getActiveColor() == this.playerColor){
                            this.updateMoveInfo(sq);
                            if(moveInfo.isFull()){
                                Move move = this.getRealMove(moveInfo);
                                if(move != null && Util.isMoveLegal(getPosition(), move)){
                                    handleChessboardMove(move);
                                }else{
                                    handleIllegalMove();
                                }
                            }else{
                                invalidate();
                            }
                        }else{
                            // While the opponent is to move, the taps are kept and flagged as a
                            // premove for onPositionChange.
                            this.updateMoveInfo(sq);
                            moveInfo.isPremove = true;
                            invalidate();
                        }

                    }
                    }
                }
            }


        // Every event is consumed, including ignored ones.
        return true;
    }

    /**
     * Advances a four-step cycle. With no MoveInfo, the tap becomes the start. Without a start, it
     * sets the start and clears the end. Without an end, it sets the end. With both set, it clears
     * both and drops the tapped square. For example, e2 then e4 gives a full pair, and a third tap
     * resets it.
     */
    private void updateMoveInfo(Square sq){

        if(moveInfo == null){
            moveInfo = new MoveInfo(sq, null);
        } else if (moveInfo.startSquare == null) {
            moveInfo.startSquare = sq;
            moveInfo.endSquare = null;
        } else if(moveInfo.endSquare == null) {
            moveInfo.endSquare = sq;
        }else{
            moveInfo.startSquare = null;
            moveInfo.endSquare = null;
        }

        invalidate();
    }

    // CHESSBOARDLISTENER
    /////////////////////

    @Override
    public void onPositionChange(Chessboard source, Position prevPos, Move move) {

        // Sound and animation need both the previous position and the move; a backward change,
        // such as a takeback, animates the piece from its destination back to its source.
        if(prevPos != null && move != null){
            this.playSoundForMove(move);
            if(isMoveForward(prevPos, getPosition(), move)){
                animatePiece(prevPos, move.getSource(), move.getDestination());
            }else{
                animatePiece(prevPos, move.getDestination(), move.getSource());
            }
        }
        lastMove = move;

        // A stored premove is resolved against the new position; if it is no longer legal, it is
        // discarded.
        if(this.moveInfo != null && this.moveInfo.isFull() && this.moveInfo.isPremove){
            // Assumes the premove can be played as soon as the position changes.

            final Move premove = getRealMove(this.moveInfo);
                   if(premove != null && Util.isMoveLegal(getPosition(), premove)){
                       premoveHandler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               handleChessboardMove(premove);
                           }
                       }, 100);
                   }else {
                       moveInfo = null;
                   }


        }

        refreshBoard();
    }

    private void handleIllegalMove() {
        AndroidServices.Sounds.play(AndroidServices.ALERT_SOUND_ID, 1, 1, 1, 0, 1);
    }

    /**
     * For example, after 1.e4 the previous value is 1*2+0 = 2 and the current value is 1*2+1 = 3,
     * so the move counts as forward.
     */
    private boolean isMoveForward(Position previous, Position current, Move move){
        // Compared in half-moves, so taking back a white move, which keeps the move number, counts
        // as backward.
        return current.getFullMoveNumber() * 2 + (current.getActiveColor() == Color.BLACK ? 1 : 0)
                > previous.getFullMoveNumber() * 2 + (previous.getActiveColor() == Color.BLACK ? 1 : 0);
    }

    @Override
    public void onResult(Chessboard source) {
        AndroidServices.Sounds.play(AndroidServices.ALERT_SOUND_ID, 1, 1, 1, 0, 1);
        refreshBoard();
        // Clearing the color makes onTouch ignore all further taps for this game.
        playerColor = null;
    }

    private void  playSoundForMove(Move move){
        if(move.isCapture()){
            AndroidServices.Sounds.play(AndroidServices.CAPTURE_SOUND_ID, 1, 1, 1, 0, 1);
        }else{
            AndroidServices.Sounds.play(AndroidServices.MOVE_SOUND_ID, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Drawing goes through runOnUiThread when the context is an Activity, so invalidate runs on
     * the UI thread whatever thread the chessboard listener calls from.
     */
    private void refreshBoard(){
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }else{
            invalidate();
        }
    }


    private void handleChessboardMove(Move move){
        // A move matched by getRealMove carries a promotion piece when it is a promotion, so the
        // player is asked to choose before anything is sent.
        if(move.getPromotionPiece() != null && move.getPromotionPiece().getType() != Piece.Type.NONE){
            handlePromotion(move, this.moveInfo);
        }else{
            this.player.move("1", move);
        }
        setSelection(null);
    }

    private void handlePromotion(final Move move, MoveInfo info) {

        OnClickListener listener = new OnClickListener(){
            @Override
            public void onClick(View view) {
                // The clicked piece view only supplies the type; getPromotePiece gives it the
                // active color.
                move.setPromotionPiece(getPromotePiece(((PieceView) view).getPiece().getType()));
                player.move("1", move);
                promotionPopup.dismiss();
            }
        };

        // The listeners are set again on every promotion so that they capture the current move.
        queenPiece.setOnClickListener(listener);
        rookPiece.setOnClickListener(listener);
        bishopPiece.setOnClickListener(listener);
        knightPiece.setOnClickListener(listener);

        this.showPromotionPopup(info.endSquare);
    }

    /**
     * Matches only on source and destination, so for a promotion the first listed promotion move
     * is returned and its piece is replaced later. Returns null when no legal move matches, which
     * callers treat as illegal.
     */
    private Move getRealMove(MoveInfo cbMove) {

        Factory fact = Factory.getFactory();
        Move result = null;
        Move testMove = fact.getMove(cbMove.startSquare, cbMove.endSquare);
        List<Move> legalMoves = Util.legalMoves(chessboard.getPosition());
        for (Move move : legalMoves) {
            // do not test promotion piece; the promotion info is not avail in
            // the start/end info of the move info

            if (move.getSource() == testMove.getSource()
                    && move.getDestination() == testMove.getDestination()) {
                result = move;
                break;
            }
        }
        return result;
    }

    private Piece getPromotePiece(Piece.Type type) {

        // pick a promotion piece of the active color for the chosen type
        Factory fact = Factory.getFactory();
        Piece promotion = null;
        switch (type) {
            case QUEEN:
                promotion = fact.getPiece(chessboard.getPosition().getActiveColor(),
                        Piece.Type.QUEEN);
                break;
            case ROOK:
                promotion = fact.getPiece(chessboard.getPosition().getActiveColor(),
                        Piece.Type.ROOK);
                break;
            case BISHOP:
                promotion = fact.getPiece(chessboard.getPosition().getActiveColor(),
                        Piece.Type.BISHOP);
                break;
            case KNIGHT:
                promotion = fact.getPiece(chessboard.getPosition().getActiveColor(),
                        Piece.Type.KNIGHT);
                break;
            // Any type other than the four choices falls back to a queen.
            default:
                promotion = fact.getPiece(chessboard.getPosition().getActiveColor(),
                        Piece.Type.QUEEN);
        }

        return promotion;
    }



    private AppPopupWindow buildPromotionPopup(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.promotion_popup, null);

        queenPiece = (PieceView) popupView.findViewById(R.id.qeenButton);
        rookPiece = (PieceView) popupView.findViewById(R.id.rookButton);
        bishopPiece = (PieceView) popupView.findViewById(R.id.bishopButton);
        knightPiece = (PieceView) popupView.findViewById(R.id.knightButton);

        // The popup always shows white pieces; the color that is actually played comes from the
        // active color at click time.
        Color color = Color.WHITE;

        queenPiece.setPiece(Factory.getFactory().getPiece(color, Piece.Type.QUEEN));
        rookPiece.setPiece(Factory.getFactory().getPiece(color, Piece.Type.ROOK));
        bishopPiece.setPiece(Factory.getFactory().getPiece(color, Piece.Type.BISHOP));
        knightPiece.setPiece(Factory.getFactory().getPiece(color, Piece.Type.KNIGHT));

        return new AppPopupWindow(context, popupView);
    }

    private void showPromotionPopup(Square endSquare){

        int location[] = new int[2];
        this.getLocationOnScreen(location);
        Rect bounds = getBoundsForSquare(endSquare, this.sqSize, this.isFlipped());
        // The popup is placed at the square's lower-left corner on screen; with the view at (0,
        // 200) and square bounds left 90, bottom 180, it opens at (90, 380).
        this.promotionPopup.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + bounds.left, location[1] + bounds.bottom);
    }

}
