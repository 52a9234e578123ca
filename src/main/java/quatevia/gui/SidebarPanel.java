/*
 * Shows the game state beside the board and forwards the human's meeple choice. initPlayers builds
 * one row per player and keeps each name label in playerLabels. refreshPlayers then rewrites label
 * i from engine.getPlayers().get(i), so initPlayers must first receive the players in that same
 * order. showMeepleOptions builds buttons that call the listener given to setMeepleChoiceListener,
 * and hideMeepleOptions removes them. The log only grows through appendLog and is emptied by
 * clearLog.
 */
package quatevia.gui;

import quatevia.engine.QuateviaEngine;
import quatevia.model.Feature;
import quatevia.model.Player;
import quatevia.model.TileType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Panneau lateral : joueurs (score, pions restants, joueur actif), tuile piochee, ligne
 * d'etat, choix du pion, journal de la partie et bouton "Nouvelle partie".
 */
public class SidebarPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final int TILE_PREVIEW_SIZE = 72;

    private final JPanel playersBox = new JPanel();
    /**
     * Each entry holds the name label of one row, in the order given to initPlayers, and
     * refreshPlayers matches them by index.
     */
    private final List<JLabel> playerLabels = new ArrayList<JLabel>();
    private final TilePreview tilePreview = new TilePreview();
    private final JLabel deckLabel = label(" ");
    private final JTextArea status = textArea();
    private final JPanel meeplePanel = new JPanel(new GridLayout(0, 2, 6, 6));
    private final JTextArea log = textArea();
    private final RoundButton newGameButton = new RoundButton("Nouvelle partie", Theme.ACCENT);

    /**
     * The listener is looked up when a button is clicked, not when the button is built, so setting
     * it after showMeepleOptions still takes effect.
     */
    private MeepleChoiceListener meepleListener;

    public SidebarPanel() {
        super(new BorderLayout(0, 8));
        setBackground(Theme.PANEL_BG);
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setPreferredSize(new Dimension(320, 700));

        JPanel top = new JPanel();
        top.setOpaque(false);
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        playersBox.setOpaque(false);
        playersBox.setLayout(new BoxLayout(playersBox, BoxLayout.Y_AXIS));
        JPanel drawn = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        drawn.setOpaque(false);
        drawn.add(tilePreview);
        drawn.add(deckLabel);
        meeplePanel.setOpaque(false);
        // The panel stays hidden until showMeepleOptions has filled it.
        meeplePanel.setVisible(false);
        // BoxLayout places components by their alignmentX. Giving all of them LEFT_ALIGNMENT keeps
        // them flush instead of offset from each other.
        for (JComponent c : new JComponent[]{label("Joueurs"), playersBox, label("Tuile piochée"),
                drawn, status, meeplePanel, label("Journal")}) {
            c.setAlignmentX(Component.LEFT_ALIGNMENT);
            top.add(c);
        }

        JScrollPane logScroll = new JScrollPane(log);
        logScroll.setBorder(null);
        logScroll.getViewport().setBackground(Theme.PANEL_BG_LIGHT);
        newGameButton.setForeground(Theme.TEXT_DARK);

        add(top, BorderLayout.NORTH);
        add(logScroll, BorderLayout.CENTER);
        add(newGameButton, BorderLayout.SOUTH);
    }

    private static JLabel label(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Theme.bodyFont());
        l.setForeground(Theme.TEXT_LIGHT);
        l.setBorder(new EmptyBorder(4, 0, 4, 0));
        return l;
    }

    /** Zone de texte en lecture seule, a la ligne automatique. */
    private static JTextArea textArea() {
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setFocusable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setFont(Theme.bodyFont());
        area.setForeground(Theme.TEXT_LIGHT);
        return area;
    }

    /** Une ligne par joueur, dans l'ordre de jeu. */
    public void initPlayers(List<Player> players) {
        // The old rows are removed first, so a new game does not stack its rows under those of the
        // previous game.
        playersBox.removeAll();
        playerLabels.clear();
        for (Player p : players) {
            JPanel row = new JPanel(new BorderLayout(6, 0));
            row.setOpaque(false);
            row.setAlignmentX(Component.LEFT_ALIGNMENT);
            JLabel dot = label("\u25cf");
            dot.setForeground(Theme.forPlayerColor(p.getColor()));
            JLabel info = label(p.getName());
            row.add(dot, BorderLayout.WEST);
            row.add(info, BorderLayout.CENTER);
            playersBox.add(row);
            playerLabels.add(info);
        }
        // Rows added after the panel is shown only appear once the layout is revalidated and the
        // panel repainted.
        playersBox.revalidate();
        playersBox.repaint();
    }

    /** Met a jour scores, pions restants, joueur actif, tuile piochee et taille de la pioche. */
    public void refreshPlayers(QuateviaEngine engine) {
        // At GAME_OVER, no row gets the marker or the bold font.
        boolean over = engine.getPhase() == QuateviaEngine.Phase.GAME_OVER;
        // The loop runs over the labels, not over the engine's list.
        for (int i = 0; i < playerLabels.size(); i++) {
            Player p = engine.getPlayers().get(i);
            // The comparison is by reference, so the marker goes to the row whose Player object is
            // the engine's current one.
            boolean current = !over && p == engine.getCurrentPlayer();
            JLabel info = playerLabels.get(i);
            // For example, a current player named Joueur with 12 points and 5 meeples gets the
            // marker prefix, then "Joueur : 12 pt(s), 5 pion(s)", in bold.
            info.setText((current ? "\u25b6 " : "") + p.getName() + " : " + p.getScore() + " pt(s), "
                    + p.getMeeplesAvailable() + " pion(s)");
            info.setFont(Theme.bodyFont().deriveFont(current ? Font.BOLD : Font.PLAIN));
        }
        // The drawn tile may be null, and the preview then paints nothing.
        tilePreview.tile = engine.getCurrentDrawnTile();
        tilePreview.repaint();
        deckLabel.setText(engine.getRemainingDeckSize() + " tuile(s) dans la pioche");
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    public void appendLog(String line) {
        log.append(line + "\n");
        // Moving the caret to the end makes the scroll pane follow the newest line.
        log.setCaretPosition(log.getDocument().getLength());
    }

    public void clearLog() {
        log.setText("");
    }

    public RoundButton getNewGameButton() {
        return newGameButton;
    }

    public void setMeepleChoiceListener(MeepleChoiceListener listener) {
        this.meepleListener = listener;
    }

    /** Un bouton par feature proposee, plus "Passer", toujours present. */
    public void showMeepleOptions(List<Feature> options) {
        // The old buttons are cleared first, so repeated calls do not pile up buttons. With an
        // empty list, only Passer is shown.
        meeplePanel.removeAll();
        for (Feature f : options) {
            RoundButton b = new RoundButton("Pion : " + featureName(f), Theme.ACCENT);
            b.setForeground(Theme.TEXT_DARK);
            b.addActionListener(e -> meepleListener.onFeatureChosen(f));
            meeplePanel.add(b);
        }
        RoundButton skip = new RoundButton("Passer", Theme.PANEL_BG_LIGHT);
        skip.setForeground(Theme.TEXT_LIGHT);
        skip.addActionListener(e -> meepleListener.onSkip());
        meeplePanel.add(skip);
        meeplePanel.setVisible(true);
        // The whole panel is revalidated because showing meeplePanel changes the height of the
        // stacked top area.
        revalidate();
        repaint();
    }

    public void hideMeepleOptions() {
        meeplePanel.removeAll();
        meeplePanel.setVisible(false);
        revalidate();
        repaint();
    }

    private static String featureName(Feature f) {
        // Any value other than ROUTE, CITE and PRE falls through to default and is shown as
        // cloître.
        switch (f) {
            case ROUTE:
                return "route";
            case CITE:
                return "cité";
            case PRE:
                return "pré";
            default:
                return "cloître";
        }
    }

    /** Choix du joueur humain apres la pose de sa tuile. */
    public interface MeepleChoiceListener {
        void onFeatureChosen(Feature feature);

        void onSkip();
    }

    /** Apercu de la tuile a poser, sous sa rotation de base. */
    private static class TilePreview extends JPanel {
        private static final long serialVersionUID = 1L;

        /**
         * refreshPlayers writes this field directly. A null value leaves the preview empty.
         */
        private TileType tile;

        TilePreview() {
            setOpaque(false);
            // The preferred size is two pixels larger than the tile, which is drawn from (0, 0).
            setPreferredSize(new Dimension(TILE_PREVIEW_SIZE + 2, TILE_PREVIEW_SIZE + 2));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (tile != null) {
                // The rotation argument 0 draws the tile in its base orientation.
                TileGraphics.paintTile((Graphics2D) g, 0, 0, TILE_PREVIEW_SIZE, tile, 0);
            }
        }
    }
}
