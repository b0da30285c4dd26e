/*
 * Draws the mill board for one player, turns key presses into local moves sent to the opponent,
 * and applies the opponent's moves delivered from outside. A phase bit set drives both halves:
 * updateState reads it with the cursor position to choose the mask on the cursor's cell, onFire
 * advances it for local actions, and placePiece, removePiece, movePiece and setPending for remote
 * ones. myTurn gates every key handler, and pendingCount holds the turn while captures remain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
    extends BoardCanvas {
    /**
     * When false, own pieces carry cell bit 0x10 and blue icons, the opponent 0x20 and yellow;
     * true swaps both.
     */
    public boolean flipped = false;
    public MillGame game;
    /**
     * Own placement starts at 9 pieces. ownPieces counts own pieces on the board, opponentPieces
     * the opponent's: it rises when the opponent places and falls when we capture.
     */
    public byte piecesToPlace = 9;
    public byte ownPieces = 0;
    public byte opponentPieces = 0;
    /**
     * Phase bits: 0x01 placing, 0x02 capture pending, 0x04 moving, 0x08 jumping, 0x10 game over,
     * 0x20 choosing a piece to lift; with 0x04 or 0x08 set and 0x20 clear, a lifted piece waits
     * for its destination.
     */
    public byte phase = 1;
    /**
     * Captures still owed in the current turn; setPending sets it and each removal counts it down.
     */
    public byte pendingCount = 0;
    /**
     * Opponent pieces this player has removed; it drives the enemy icons on both sides of the
     * overlay.
     */
    public byte capturedCount = 0;
    /**
     * Source point of a piece lifted in the moving or jumping phase, compared with the cursor when
     * the piece is dropped.
     */
    public Point selected = new Point(0, 0);
    public boolean myTurn = false;
    public static Image blueSelectedImage = ImageUtils.loadImage("/images/blue6.png");
    public static Image yellowSelectedImage = ImageUtils.loadImage("/images/yellow6.png");
    public static Image blueImage = ImageUtils.loadImage("/images/blue.png");
    public static Image yellowImage = ImageUtils.loadImage("/images/yellow.png");

    public GameCanvas(MillGame controller, BoardGame brd) {
        super(brd, new DrawnCell(0), BoardImages.scaledTable, BoardImages.scaledTable.getWidth(),
            BoardImages.scaledTable.getHeight());
        this.game = controller;
        // Registering as the board's listener and then calling updateState puts the first cursor
        // mask on the board.
        brd.listener = this;
        this.updateState();
    }

    /**
     * Restores the start-of-game counters and phase only; board cells, flipped and selected stay
     * as they are and no repaint is requested.
     */
    public final void reset() {
        this.piecesToPlace = 9;
        this.ownPieces = 0;
        this.opponentPieces = 0;
        this.phase = 1;
        this.pendingCount = 0;
        this.capturedCount = 0;
        this.myTurn = false;
    }

    /**
     * Top left: one own icon per piece still to place, then one enemy icon per capture. Top right,
     * drawn leftwards from the edge: enemy icons for opponent pieces not yet placed, then own
     * icons for own pieces lost. Icons sit 8 pixels apart, seven to the first row.
     */
    public final void drawOverlay(Graphics g) {
        int rightX = 0;
        int leftX = 0;
        int y = 0;
        int icon = 0;
        int i = 0;
        Image ownSmall = null;
        Image ownLarge = null;
        Image enemySmall = null;

        if (this.flipped) {
            ownSmall = yellowSelectedImage;
            ownLarge = yellowImage;
            enemySmall = blueSelectedImage;
        } else {
            ownSmall = blueSelectedImage;
            ownLarge = blueImage;
            enemySmall = yellowSelectedImage;
        }

        for (icon = 0; icon < this.piecesToPlace; icon++) {
            g.drawImage(ownSmall, leftX, y, Graphics.TOP | Graphics.LEFT);

            leftX += 8;
            if (icon == 6) {
                leftX = 0;
                y = 8;
            }
        }

        // Captures continue the same rows, because icon carries on from the loop above.
        for (i = 0; i < this.capturedCount; i++) {
            g.drawImage(enemySmall, leftX, y, Graphics.TOP | Graphics.LEFT);

            leftX += 8;
            if (icon == 6) {
                leftX = 0;
                y = 8;
            }
            icon++;
        }

        g.drawImage(ownLarge, canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

        rightX = canvasWidth;
        y = 0;
        // For example, 2 captured and opponentPieces 3 draw 4 enemy icons.
        for (icon = 0; icon < 9 - this.capturedCount - this.opponentPieces; icon++) {
            g.drawImage(enemySmall, rightX, y, Graphics.TOP | Graphics.RIGHT);

            rightX -= 8;
            if (icon == 6) {
                rightX = canvasWidth;
                y = 8;
            }
        }

        // Own pieces lost are 9 minus those still to place minus those on the board; for example 0
        // to place and 7 on the board give 2 icons.
        for (i = 0; i < (9 - this.piecesToPlace - this.ownPieces); i++) {
            g.drawImage(ownSmall, rightX, y, Graphics.TOP | Graphics.RIGHT);

            rightX -= 8;
            if (icon == 6) {
                rightX = canvasWidth;
                y = 8;
            }
            icon++;
        }
    }

    /**
     * Mill protection applies only to opponent pieces; an own piece is selectable whenever it is
     * under the cursor.
     */
    private boolean canSelectPiece(boolean own) {
        int myColor = 0x10;
        int others = 0x20;
        if (this.flipped) {
            myColor = 0x20;
            others = 0x10;
        }

        // opponent's piece that is not in a mill, or (when own is set) own piece
        if (((this.board.cells[this.board.cursorX][this.board.cursorY] & others) > 0) && !own &&
            !((BoardGame) this.board).isInMill((byte) this.board.cursorX, (byte) this.board.cursorY) ||
            (own && ((this.board.cells[this.board.cursorX][this.board.cursorY] & myColor) > 0))) {
            return true;
        }

        return false;
    }

    /**
     * Picks the cursor mask from phase: 512 while capturing, 128 while choosing an own piece to
     * lift, 256 while choosing an empty point; then adds 0x800 on this player's turn and 0x400
     * when the cursor's cell is a legal choice. Game over matches no branch and leaves the base at
     * 0.
     */
    private void updateState() {
        boolean select = false;
        int state = 0;

        if ((this.phase & 0x01) > 0) {
            if ((this.phase & 0x02) > 0) {
                state = 512;
                select = canSelectPiece(false);
            } else {
                state = 256;
                if (((BoardGame) this.board).isFree((byte) this.board.cursorX,
                                                    (byte) this.board.cursorY)) {
                    select = true;
                }
            }
        } else if ((this.phase & 0x04) > 0) {
            if ((this.phase & 0x02) > 0) {
                state = 512;
                select = canSelectPiece(false);
            } else if ((this.phase & 0x20) > 0) {
                state = 128;

                if (((BoardGame) this.board).canMoveFrom((byte) this.board.cursorX,
                                                         (byte) this.board.cursorY)) {
                    select = canSelectPiece(true);
                }
            } else {
                state = 256;
                if (((BoardGame) this.board).isFree((byte) this.board.cursorX,
                                                    (byte) this.board.cursorY)) {
                    select = true;
                }
            }
        } else if ((this.phase & 0x08) > 0) {
            if ((this.phase & 0x02) > 0) {
                state = 512;
                select = canSelectPiece(false);
            } else if ((this.phase & 0x20) > 0) {
                state = 128;
                select = canSelectPiece(true);
            } else {
                state = 256;
                if (((BoardGame) this.board).isFree((byte) this.board.cursorX,
                                                    (byte) this.board.cursorY)) {
                    select = true;
                }
            }
        }

        if (this.myTurn) {
            state |= 0x800;
        }

        if (select) {
            state |= 0x400;
        }

        // For example, on this player's turn in placement with the cursor on a free point the mask
        // is 256|0x400|0x800 = 3328; setValue clears the previous mask from the cell before
        // setting it.
        this.board.setValue(state);
        this.repaint();
    }

    //
    // Event handlers
    ///////////////////////////////////////////////////////////////////////////////
    public final void onDown() {
        if (!this.myTurn) {
            return;
        }

        // While a lifted piece waits (0x04 set, 0x20 clear) the cursor moves through jumpDown
        // relative to selected; otherwise it steps one cell, throughout jumping too. The other
        // arrow handlers choose the same way.
        if ((this.phase & 0x04) > 0 && (this.phase & 0x20) == 0) {
            ((BoardGame) this.board).jumpDown(this.selected.x, this.selected.y);
        } else {
            ((BoardGame) this.board).moveDown();
        }

        updateState();
        this.repaint();
    }

    public final void onUp() {
        if (!this.myTurn) {
            return;
        }
        if ((this.phase & 0x04) > 0 && (this.phase & 0x20) == 0) {
            ((BoardGame) this.board).jumpUp(this.selected.x, this.selected.y);
        } else {
            ((BoardGame) this.board).moveUp();
        }

        updateState();
        this.repaint();
    }

    public final void onLeft() {
        if (!this.myTurn) {
            return;
        }
        if ((this.phase & 0x04) > 0 && (this.phase & 0x20) == 0) {
            ((BoardGame) this.board).jumpLeft(this.selected.x, this.selected.y);
        } else {
            ((BoardGame) this.board).moveLeft();
        }

        updateState();
        this.repaint();
    }

    public final void onRight() {
        if (!this.myTurn) {
            return;
        }
        if ((this.phase & 0x04) > 0 && (this.phase & 0x20) == 0) {
            ((BoardGame) this.board).jumpRight(this.selected.x, this.selected.y);
        } else {
            ((BoardGame) this.board).moveRight();
        }

        updateState();
        this.repaint();
    }

    public final void onFire() {
        if (!this.myTurn) {
            return;
        }

        // Placement needs phase exactly 1, so a pending capture (phase 3) goes to the branch below
        // instead.
        if (this.phase == 1) {
            if ((this.piecesToPlace > 0) &&
                ((BoardGame) this.board).select(this.flipped)) {
                this.piecesToPlace -= 1;
                this.ownPieces += 1;
                this.game.connection
                    .send(Protocol.buildPlace(this.board.cursorX, this.board.cursorY));

                // After the ninth placement phase becomes 0x24: moving, with a piece to choose.
                if (this.piecesToPlace == 0) {
                    this.phase = (byte) (this.phase & ~0x01);
                    this.phase = (byte) (this.phase | 0x04);
                    this.phase = (byte) (this.phase | 0x20);
                }

                // With captures pending the turn stays active so the 0x02 branch can take them.
                if (this.pendingCount == 0) {
                    setTurnActive(false);
                }
            }
        }

        else if ((this.phase & 0x02) > 0) {
            // Counters change and the removal is sent only when deselect succeeds.
            if (((BoardGame) this.board)
                .deselect(!this.flipped, true)) {
                this.pendingCount -= 1;
                this.capturedCount += 1;
                this.opponentPieces -= 1;
                this.game.connection
                    .send(Protocol.buildRemove(this.board.cursorX, this.board.cursorY));

                // If every remaining opponent piece sits in a mill no capture is possible, so the
                // rest of the count is dropped.
                if (!((BoardGame) this.board).hasPieceOutsideMill(!this.flipped)) {
                    this.pendingCount = 0;
                }

                if (this.pendingCount == 0) {
                    this.phase = (byte) (this.phase & ~0x02);
                    setTurnActive(false);
                }

                // Two opponent pieces after placement ends is a win; phase 0x10 matches no branch
                // of updateState or onFire.
                if (this.opponentPieces == 2 && this.piecesToPlace == 0) {
                    this.phase = (byte) 0x10;
                    this.setTurnActive(false);
                    this.game.showWon();
                }
            }
        } else if ((this.phase & 0x04) > 0) {
            if ((this.phase & 0x20) > 0) {
                // canMoveFrom is checked first, so an own piece is lifted only when it has
                // somewhere to go.
                if ((((BoardGame) this.board).canMoveFrom((byte) this.board.cursorX,
                        (byte) this.board.cursorY)) &&
                        ((BoardGame) this.board).deselect(this.flipped,
                                                          false)) {
                    this.selected.x = (byte) this.board.cursorX;
                    this.selected.y = (byte) this.board.cursorY;
                    this.phase = (byte) (this.phase & ~0x20);
                }
            } else if ((this.phase & 0x20) == 0) {
                // Dropping on another point sends the move from selected to the cursor; dropping
                // back on selected restores the piece with markSelected, sends nothing and keeps
                // the turn.
                if ((this.selected.x != this.board.cursorX) ||
                    (this.selected.y != this.board.cursorY)) {
                    if (((BoardGame) this.board)
                        .select(this.flipped)) {
                        this.phase = (byte) (this.phase | 0x20);
                        this.game.connection
                            .send(Protocol.buildMove(this.selected.x, this.selected.y,
                                                    this.board.cursorX, this.board.cursorY));

                        if (this.pendingCount == 0) {
                            this.setTurnActive(false);
                        }
                    }
                } else {
                    ((BoardGame) this.board)
                        .markSelected(this.flipped);
                    this.phase = (byte) (this.phase | 0x20);
                }
            }
        } else if ((this.phase & 0x08) > 0) {
            // Jumping follows the same lift-and-drop steps without the canMoveFrom check and sends
            // a jump message.
            if ((this.phase & 0x20) > 0) {
                if (((BoardGame) this.board)
                    .deselect(this.flipped, false)) {
                    this.selected.x = (byte) this.board.cursorX;
                    this.selected.y = (byte) this.board.cursorY;
                    this.phase = (byte) (this.phase & ~0x20);
                }
            } else if ((this.phase & 0x20) == 0) {
                if ((this.selected.x != this.board.cursorX) ||
                    (this.selected.y != this.board.cursorY)) {
                    if (((BoardGame) this.board)
                        .select(this.flipped)) {
                        this.phase = (byte) (this.phase | 0x20);
                        this.game.connection
                            .send(Protocol.buildJump(this.selected.x,
                                                         this.selected.y,
                                                         this.board.cursorX,
                                                         this.board.cursorY));

                        if (this.pendingCount == 0) {
                            this.setTurnActive(false);
                        }
                    }
                } else {
                    ((BoardGame) this.board)
                        .markSelected(this.flipped);
                    this.phase = (byte) (this.phase | 0x20);
                }
            }
        }

        updateState();
    }

    public final void onHash() {
        ScreenManager.showScreen(this.game.chatForm);
    }

    /**
     * Checks run only in the moving phase: taking the turn with no legal move loses, and handing
     * it to an opponent with no move wins unless that opponent has exactly 3 pieces.
     */
    public final void setTurnActive(boolean active) {
        this.myTurn = active;

        // Can't move, lose
        if ((this.phase & 0x04) > 0) {
            if (this.myTurn && !((BoardGame) this.board)
                .hasMove(this.flipped)) {
                this.game.showLost();
            } else if (!this.myTurn && !((BoardGame) this.board)
                       .hasMove(!this.flipped) &&
                       this.opponentPieces != 3) {
                this.game.showWon();
            }
        }

        this.updateState();
    }

    /**
     * The side that must lose a piece is the opponent on our turn and this player otherwise; if it
     * has nothing outside a mill the count drops to 0. Only a positive count sets 0x02 and
     * refreshes the mask.
     */
    public final void setPending(byte count) {
        this.pendingCount = count;

        if ((myTurn && !((BoardGame) this.board).hasPieceOutsideMill(!this.flipped)) ||
            (!myTurn && !((BoardGame) this.board).hasPieceOutsideMill(this.flipped))) {
            this.pendingCount = 0;
        }

        if (this.pendingCount > 0) {
            this.phase = (byte) (this.phase | 0x02);
            this.updateState();
        }

        this.repaint();
    }

    /**
     * Applies the opponent's placement: the cursor jumps to the point, taking its mask along, and
     * the opponent's piece is set there.
     */
    public final void placePiece(byte x, byte y) {
        this.opponentPieces++;
        this.board.moveCursor(x, y);
        ((BoardGame) this.board).select(!this.flipped);
        this.refresh();
    }

    public final void removePiece(byte x, byte y) {
        this.pendingCount--;
        this.board.moveCursor(x, y);
        ((BoardGame) this.board).deselect(this.flipped,
                                          true);
        this.repaint();

        this.ownPieces--;

        // Phase 40 is 0x28: jumping with a piece to choose, which also clears 0x02 and 0x04. For
        // example 4 own pieces minus this capture leaves 3.
        if ((this.ownPieces <= 3) && (this.piecesToPlace == 0)) {
            this.phase = 40;
            this.updateState();
        }

        // (ha elobbvesztett)
        if (this.ownPieces == 2 && this.piecesToPlace == 0) {
            this.phase = (byte) 0x10;

            this.setTurnActive(false);
            this.updateState();
            this.game.showLost();
        }

        // With no own piece outside a mill the opponent cannot capture again, so its remaining
        // count is dropped and the turn returns.
        if (!((BoardGame) this.board).hasPieceOutsideMill(this.flipped)) {
            this.pendingCount = 0;
        }

        if (this.pendingCount == 0) {
            this.phase = (byte) (this.phase & ~0x02);
            this.setTurnActive(true);
            this.updateState();
        }
    }

    /**
     * Applies the opponent's move or jump: its piece is lifted from (x, y) and set at (toX, toY).
     */
    public final void movePiece(byte x, byte y, byte toX, byte toY) {
        this.board.moveCursor(x, y);
        ((BoardGame) this.board).deselect(!this.flipped, false);
        this.board.moveCursor(toX, toY);
        ((BoardGame) this.board).select(!this.flipped);
        this.refresh();
    }

    /**
     * Takes the turn back only when no captures are pending; otherwise removePiece hands it back
     * once they are done.
     */
    private void refresh() {
        if (this.pendingCount == 0) {
            this.setTurnActive(true);
        }

        this.repaint();
    }
}
