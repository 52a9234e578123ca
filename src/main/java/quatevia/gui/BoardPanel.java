/*
 * Shows the engine's board as a scrollable grid of square cells and lets the player choose where
 * and how to place the currently drawn tile. refresh rebuilds the candidate cells from the
 * engine's legal placements, recomputes the grid bounds, then updates the hint, the buttons and
 * the grid size. A click is turned into a cell using the shared minX/minY origin: a first click on
 * a candidate selects it, and further clicks cycle its rotations. Confirming passes the position
 * and rotation to the registered listener. GridPanel reads the same bounds, candidates and
 * selection to paint the placed tiles, meeples, candidate highlights and a translucent preview.
 */
package quatevia.gui;

import quatevia.engine.QuateviaEngine;
import quatevia.engine.Placement;
import quatevia.model.Meeple;
import quatevia.model.PlacedTile;
import quatevia.model.TilePos;
import quatevia.model.TileType;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class BoardPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final int TILE_SIZE = 68;
    private static final int MARGIN = 2;

    private final GridPanel grid = new GridPanel();
    private final JLabel hint = new JLabel(" ");
    private final RoundButton rotateButton = new RoundButton("Pivoter", Theme.PANEL_BG_LIGHT);
    private final RoundButton confirmButton = new RoundButton("Confirmer le placement", Theme.ACCENT);

    private QuateviaEngine engine;
    private boolean interactionEnabled;
    private PlacementChosenListener listener;

    /**
     * Maps each legal position to its allowed rotations, in the order the engine returned them. It
     * is empty when there is no engine, when interaction is off or when no tile is drawn.
     * selectedRotationIndex is an index into the selected position's list, not a rotation value.
     */
    private final Map<TilePos, List<Integer>> candidateRotations = new HashMap<TilePos, List<Integer>>();
    private TilePos selectedPos;
    private int selectedRotationIndex;

    /**
     * Cell-coordinate bounds of the grid, with MARGIN included, so (minX, minY) is the cell drawn
     * at pixel (0, 0). For example, tiles spanning x from -1 to 3 give minX -3 and maxX 5, which
     * is 9 columns or 612 pixels.
     */
    private int minX, minY, maxX, maxY;

    public BoardPanel() {
        setLayout(new java.awt.BorderLayout());
        setBackground(Theme.BOARD_BG);

        JPanel controlBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 8));
        controlBar.setOpaque(true);
        controlBar.setBackground(Theme.PANEL_BG);
        hint.setFont(Theme.bodyFont());
        hint.setForeground(Theme.TEXT_LIGHT);
        hint.setHorizontalAlignment(JLabel.LEFT);
        rotateButton.setForeground(Theme.TEXT_LIGHT);
        confirmButton.setForeground(Theme.TEXT_DARK);
        rotateButton.setEnabled(false);
        confirmButton.setEnabled(false);
        controlBar.add(hint);
        controlBar.add(rotateButton);
        controlBar.add(confirmButton);
        controlBar.setBorder(new EmptyBorder(0, 4, 0, 0));

        rotateButton.addActionListener(e -> cycleRotation());
        confirmButton.addActionListener(e -> confirmSelection());

        JScrollPane scroll = new JScrollPane(grid);
        scroll.getViewport().setBackground(Theme.BOARD_BG);
        scroll.setBorder(null);

        add(controlBar, java.awt.BorderLayout.NORTH);
        add(scroll, java.awt.BorderLayout.CENTER);

        grid.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                handleClick(e.getX(), e.getY());
            }
        });
    }

    public void setPlacementChosenListener(PlacementChosenListener l) {
        this.listener = l;
    }

    public void setEngine(QuateviaEngine engine) {
        this.engine = engine;
        // A position selected under the previous engine means nothing on the new board, so the
        // selection is dropped.
        clearSelection();
        refresh();
    }

    public void setInteractionEnabled(boolean enabled) {
        this.interactionEnabled = enabled;
        // Dropping the selection means re-enabling always starts with no cell chosen.
        if (!enabled) {
            clearSelection();
        }
        refresh();
    }

    private void clearSelection() {
        selectedPos = null;
        selectedRotationIndex = 0;
    }

    public void refresh() {
        // The order matters here. The bounds include candidate cells, so candidates must be
        // computed first. Candidate recomputation can clear a stale selection, which the hint and
        // the button states then read.
        recomputeCandidates();
        recomputeBounds();
        updateHint();
        rotateButton.setEnabled(interactionEnabled && selectedPos != null);
        confirmButton.setEnabled(interactionEnabled && selectedPos != null);
        grid.setPreferredSize(new Dimension(
                (maxX - minX + 1) * TILE_SIZE, (maxY - minY + 1) * TILE_SIZE));
        grid.revalidate();
        grid.repaint();
    }

    private void recomputeCandidates() {
        candidateRotations.clear();
        // Returning here leaves the map empty, so no cells are highlighted and every click is
        // ignored.
        if (engine == null || !interactionEnabled || engine.getCurrentDrawnTile() == null) {
            return;
        }
        TileType type = engine.getCurrentDrawnTile();
        List<Placement> placements = engine.getLegalPlacements(type);
        for (Placement p : placements) {
            List<Integer> rots = candidateRotations.get(p.getPos());
            if (rots == null) {
                rots = new ArrayList<Integer>();
                candidateRotations.put(p.getPos(), rots);
            }
            rots.add(Integer.valueOf(p.getRotation()));
        }
        // A selected position that is no longer legal is discarded, so later lookups of
        // candidateRotations.get(selectedPos) find a list.
        if (selectedPos != null && !candidateRotations.containsKey(selectedPos)) {
            clearSelection();
        }
    }

    private void recomputeBounds() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        if (engine != null) {
            for (TilePos p : engine.getBoard().keySet()) {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
        }
        for (TilePos p : candidateRotations.keySet()) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        // With neither tiles nor candidates, the bounds fall back to cell 0. After the margin this
        // becomes -2..2, a 5 by 5 grid of 340 pixels.
        if (minX == Integer.MAX_VALUE) {
            minX = 0;
            minY = 0;
            maxX = 0;
            maxY = 0;
        }
        minX -= MARGIN;
        minY -= MARGIN;
        maxX += MARGIN;
        maxY += MARGIN;
    }

    private void updateHint() {
        if (!interactionEnabled) {
            hint.setText(" ");
        } else if (selectedPos == null) {
            hint.setText("Cliquez une case en surbrillance pour y poser la tuile.");
        } else {
            // The stored rotation is multiplied by 90 to show degrees, so 3 is shown as 270°.
            int rotation = candidateRotations.get(selectedPos).get(selectedRotationIndex).intValue();
            hint.setText("Emplacement " + selectedPos + ", rotation " + (rotation * 90)
                    + "\u00b0 \u2014 cliquez \u00e0 nouveau pour pivoter.");
        }
    }

    private void handleClick(int px, int py) {
        if (!interactionEnabled) {
            return;
        }
        // Integer division gives the column offset from the grid origin, and adding minX turns it
        // into a board coordinate. For example, px 150 gives 150 / 68 = 2, and with minX -3 that
        // is cell -1.
        int cellX = (px / TILE_SIZE) + minX;
        int cellY = (py / TILE_SIZE) + minY;
        TilePos pos = new TilePos(cellX, cellY);
        List<Integer> rots = candidateRotations.get(pos);
        if (rots == null) {
            return;
        }
        // Clicking the selected cell again advances through its rotations and wraps with modulo.
        // With two rotations, the index goes 0, 1, 0. Choosing a different candidate starts at its
        // first rotation.
        if (pos.equals(selectedPos)) {
            selectedRotationIndex = (selectedRotationIndex + 1) % rots.size();
        } else {
            selectedPos = pos;
            selectedRotationIndex = 0;
        }
        refresh();
    }

    /**
     * Only the rotation index changes, so there is no need to recompute candidates or bounds.
     * Updating the hint and repainting is enough, and the buttons stay enabled because a selection
     * exists.
     */
    private void cycleRotation() {
        if (selectedPos == null) {
            return;
        }
        List<Integer> rots = candidateRotations.get(selectedPos);
        selectedRotationIndex = (selectedRotationIndex + 1) % rots.size();
        updateHint();
        grid.repaint();
        rotateButton.setEnabled(true);
        confirmButton.setEnabled(true);
    }

    private void confirmSelection() {
        if (selectedPos == null || listener == null) {
            return;
        }
        // The rotation is read and the selection cleared before the listener runs. The panel then
        // holds no selection whatever the listener does next, for example calling refresh or
        // setEngine.
        int rotation = candidateRotations.get(selectedPos).get(selectedRotationIndex).intValue();
        TilePos pos = selectedPos;
        clearSelection();
        listener.onPlacementChosen(pos, rotation);
    }

    /**
     * Callback for a confirmed choice. It receives the cell and a rotation value taken from the
     * engine's legal placements.
     */
    public interface PlacementChosenListener {
        void onPlacementChosen(TilePos pos, int rotation);
    }

    private class GridPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        GridPanel() {
            setBackground(Theme.BOARD_BG);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Works on a copy so the antialiasing hint, strokes and composites set below do not
            // leak into the Graphics Swing passed in. The copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if (engine != null) {
                for (Map.Entry<TilePos, PlacedTile> entry : engine.getBoard().entrySet()) {
                    TilePos p = entry.getKey();
                    PlacedTile pt = entry.getValue();
                    int x = (p.x - minX) * TILE_SIZE;
                    int y = (p.y - minY) * TILE_SIZE;
                    TileGraphics.paintTile(g2, x, y, TILE_SIZE, pt.getType(), pt.getRotation());

                    // Scans every meeple for each tile and stops at the first match, so at most
                    // one meeple is drawn per cell.
                    for (Meeple m : engine.getMeeples()) {
                        if (m.getPos().equals(p)) {
                            TileGraphics.paintMeeple(g2, x, y, TILE_SIZE,
                                    m.getOwner().getColor(), m.getFeature());
                            break;
                        }
                    }

                    // The outline is inset by one pixel so the 2.4-pixel stroke stays inside the
                    // cell.
                    if (p.equals(engine.getLastPlacedPos())) {
                        g2.setColor(Theme.HIGHLIGHT);
                        g2.setStroke(new BasicStroke(2.4f));
                        g2.drawRect(x + 1, y + 1, TILE_SIZE - 2, TILE_SIZE - 2);
                    }
                }
            }

            // Candidates are painted after the board, so their fills and outlines sit on top of
            // anything already drawn at those cells.
            for (Map.Entry<TilePos, List<Integer>> entry : candidateRotations.entrySet()) {
                TilePos p = entry.getKey();
                int x = (p.x - minX) * TILE_SIZE;
                int y = (p.y - minY) * TILE_SIZE;
                boolean isSelected = p.equals(selectedPos);

                g2.setColor(isSelected ? Theme.CELL_SELECTED : Theme.CELL_CANDIDATE);
                g2.fillRect(x, y, TILE_SIZE, TILE_SIZE);
                g2.setColor(Theme.ACCENT);
                g2.setStroke(new BasicStroke(isSelected ? 2.2f : 1.2f));
                g2.drawRect(x + 1, y + 1, TILE_SIZE - 2, TILE_SIZE - 2);

                if (isSelected && engine != null && engine.getCurrentDrawnTile() != null) {
                    int rotation = entry.getValue().get(selectedRotationIndex).intValue();
                    Composite oldComposite = g2.getComposite();
                    // The preview of the drawn tile is painted at 70% opacity. The previous
                    // composite is then restored so later cells are drawn opaque.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                    TileGraphics.paintTile(g2, x, y, TILE_SIZE, engine.getCurrentDrawnTile(), rotation);
                    g2.setComposite(oldComposite);
                }
            }

            g2.dispose();
        }
    }
}
