package quatevia.gui;

import quatevia.engine.QuateviaAiPlayer;
import quatevia.engine.QuateviaEngine;
import quatevia.engine.Placement;
import quatevia.model.Feature;
import quatevia.model.Player;
import quatevia.model.TilePos;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Connects the engine to the board and sidebar. Every action ends in pump, which decides who acts
 * next.
 */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private static final int AI_STEP_DELAY_MS = 600;

    private final BoardPanel boardPanel = new BoardPanel();
    private final SidebarPanel sidebar = new SidebarPanel();
    private final Random random = new Random();

    private QuateviaEngine engine;
    private List<Player> players;

    public MainFrame() {
        super("Quatevia");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setBackground(Theme.BG_TOP);
        setLayout(new BorderLayout());
        add(boardPanel, BorderLayout.CENTER);
        add(sidebar, BorderLayout.EAST);
        setSize(1280, 820);
        setMinimumSize(new Dimension(1000, 660));
        setLocationRelativeTo(null);

        boardPanel.setPlacementChosenListener(new BoardPanel.PlacementChosenListener() {
            @Override
            public void onPlacementChosen(TilePos pos, int rotation) {
                attemptPlaceTile(pos, rotation);
            }
        });

        sidebar.setMeepleChoiceListener(new SidebarPanel.MeepleChoiceListener() {
            @Override
            public void onFeatureChosen(Feature feature) {
                attemptPlaceMeeple(feature);
            }

            @Override
            public void onSkip() {
                attemptSkipMeeple();
            }
        });

        sidebar.getNewGameButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int confirm = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Démarrer une nouvelle partie ? La partie en cours sera perdue.",
                        "Nouvelle partie", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    startNewGame();
                }
            }
        });

        // Deferred so the setup dialog opens only after the frame is fully built.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                startNewGame();
            }
        });
    }

    private void startNewGame() {
        SetupDialog dlg = new SetupDialog(this);
        dlg.setVisible(true);
        if (!dlg.isConfirmed()) {
            // Cancelling the very first setup quits, because there is no game to return to. A
            // later cancel keeps the current game.
            if (engine == null) {
                System.exit(0);
            }
            return;
        }
        players = new ArrayList<Player>();
        for (SetupDialog.PlayerSetup ps : dlg.getPlayerSetups()) {
            players.add(new Player(ps.name, ps.color, ps.ai));
        }
        // Each game gets a fresh seed from the frame's Random.
        long seed = random.nextLong();
        engine = new QuateviaEngine(players, seed);
        boardPanel.setEngine(engine);
        sidebar.initPlayers(players);
        sidebar.clearLog();
        pump();
    }

    /**
     * Syncs the sidebar with the engine, then either enables human input or schedules an AI step.
     * AI turns chain through here until a human must act or the game ends.
     */
    private void pump() {
        drainLogToSidebar();
        sidebar.refreshPlayers(engine);

        QuateviaEngine.Phase phase = engine.getPhase();
        if (phase == QuateviaEngine.Phase.GAME_OVER) {
            onGameOver();
            return;
        }

        Player cur = engine.getCurrentPlayer();
        String who = cur.getName() + " (" + cur.getColor() + ")" + (cur.isAi() ? " — ordinateur" : "");

        if (phase == QuateviaEngine.Phase.PLACE_TILE) {
            sidebar.hideMeepleOptions();
            if (cur.isAi()) {
                sidebar.setStatus(who + " réfléchit à son placement...");
                boardPanel.setInteractionEnabled(false);
                scheduleAiStep();
            } else {
                sidebar.setStatus(who + " doit poser sa tuile (cliquez une case en surbrillance).");
                boardPanel.setInteractionEnabled(true);
            }
        } else { // PLACE_MEEPLE
            boardPanel.setInteractionEnabled(false);
            if (cur.isAi()) {
                sidebar.setStatus(who + " choisit un pion...");
                sidebar.hideMeepleOptions();
                scheduleAiStep();
            } else {
                sidebar.setStatus(who + " peut poser un pion sur la tuile qui vient d'être posée.");
                sidebar.showMeepleOptions(engine.getMeepleOptions());
            }
        }
    }

    private void scheduleAiStep() {
        final QuateviaEngine scheduledFor = engine; // une nouvelle partie annule ce coup
        Timer t = new Timer(AI_STEP_DELAY_MS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A reference comparison, so a step queued for an older engine does nothing.
                if (engine == scheduledFor) {
                    performAiAction();
                }
            }
        });
        // One-shot timer. The next AI step is scheduled by pump, not by repetition.
        t.setRepeats(false);
        t.start();
    }

    private void performAiAction() {
        if (engine.getPhase() == QuateviaEngine.Phase.GAME_OVER) {
            pump();
            return;
        }
        if (engine.getPhase() == QuateviaEngine.Phase.PLACE_TILE) {
            Placement p = QuateviaAiPlayer.choosePlacement(engine, engine.getCurrentDrawnTile(), random);
            if (p != null) {
                try {
                    engine.placeTile(p.getPos(), p.getRotation());
                } catch (IllegalStateException ex) {
                    sidebar.appendLog("(IA) placement ignoré : " + ex.getMessage());
                }
            }
        } else if (engine.getPhase() == QuateviaEngine.Phase.PLACE_MEEPLE) {
            List<Feature> options = engine.getMeepleOptions();
            Feature choice = QuateviaAiPlayer.chooseMeepleOption(options);
            try {
                if (choice != null) {
                    engine.placeMeeple(choice);
                } else {
                    engine.skipMeeple();
                }
            } catch (IllegalStateException ex) {
                sidebar.appendLog("(IA) décision ignorée : " + ex.getMessage());
            }
        }
        pump();
    }

    private void attemptPlaceTile(TilePos pos, int rotation) {
        Player cur = engine.getCurrentPlayer();
        // Ignores board events during an AI turn or the wrong phase.
        if (cur.isAi() || engine.getPhase() != QuateviaEngine.Phase.PLACE_TILE) {
            return;
        }
        try {
            engine.placeTile(pos, rotation);
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        // pump runs even after a rejected move, so the UI matches the engine again.
        pump();
    }

    private void attemptPlaceMeeple(Feature feature) {
        Player cur = engine.getCurrentPlayer();
        if (cur.isAi() || engine.getPhase() != QuateviaEngine.Phase.PLACE_MEEPLE) {
            return;
        }
        try {
            engine.placeMeeple(feature);
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        pump();
    }

    private void attemptSkipMeeple() {
        Player cur = engine.getCurrentPlayer();
        if (cur.isAi() || engine.getPhase() != QuateviaEngine.Phase.PLACE_MEEPLE) {
            return;
        }
        engine.skipMeeple();
        pump();
    }

    private void onGameOver() {
        boardPanel.setInteractionEnabled(false);
        sidebar.hideMeepleOptions();
        List<Player> winners = engine.getWinners();
        StringBuilder names = new StringBuilder();
        // Winner names are joined with " et ".
        for (int i = 0; i < winners.size(); i++) {
            if (i > 0) {
                names.append(" et ");
            }
            names.append(winners.get(i).getName());
        }
        String msg;
        // On a tie all winners share the top score, so the first one's score stands for all.
        // winners must not be empty here.
        if (winners.size() > 1) {
            msg = "Égalité entre " + names + " avec " + winners.get(0).getScore() + " points !";
        } else {
            msg = names + " remporte la partie avec " + winners.get(0).getScore() + " points !";
        }
        sidebar.setStatus(msg);
        JOptionPane.showMessageDialog(this, msg, "Fin de la partie", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Called at the start of every pump, so the sidebar log follows each action.
     */
    private void drainLogToSidebar() {
        for (String line : engine.drainLog()) {
            sidebar.appendLog(line);
        }
    }
}
