/*
 * Runs a whole game in a visible MainFrame: it fills in the setup dialog, lays a tile and a meeple
 * for the human, lets the computer play, then starts a new game while the computer is about to
 * move. Every Swing read or action goes through onEdt, which blocks in invokeAndWait, while this
 * thread polls with await until the window shows an expected line. Buttons are found by the prefix
 * of their label through SidebarPanelTest.button. Game state is read only from the labels and text
 * components the window shows.
 */
package quatevia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quatevia.gui.SidebarPanelTest.button;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * A game in the real window, as a player clicks it: setup, a human's tile and meeple, the
 * computer's turn, then "Nouvelle partie". Modal dialogs are answered from this thread.
 */
public class MainFrameTest {
    private MainFrame frame;

    @After
    public void close() throws Exception {
        // Disposing the frame after the test keeps its windows from lingering into later tests.
        onEdt(() -> frame.dispose());
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        // The FutureTask carries the callable's result, or its exception, back from the event
        // thread; get rethrows a failure wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 200 tries, giving a condition about 10 seconds before the
        // test fails with "timed out".
        for (int i = 0; !onEdt(condition); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
        }
    }

    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            // Depth-first: a direct match wins, otherwise a child container is searched before the
            // next sibling.
            T inside = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    private static <T extends Window> T awaitWindow(Class<T> type) throws Exception {
        await(() -> shown(type) != null);
        return shown(type);
    }

    private static <T extends Window> T shown(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only showing windows count, so a hidden or disposed dialog of the same type is
            // passed over.
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Every label and text area of the window, one after another. */
    private String text() throws Exception {
        return onEdt(() -> text(frame.getContentPane()));
    }

    private static String text(Container root) {
        StringBuilder sb = new StringBuilder();
        for (Component c : root.getComponents()) {
            // A JLabel is also a Container, so every component, labels included, has its children
            // walked too; each text found ends with a newline.
            sb.append(c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "");
            sb.append(c instanceof JTextComponent ? ((JTextComponent) c).getText() + "\n" : "");
            sb.append(c instanceof Container ? text((Container) c) : "");
        }
        return sb.toString();
    }

    private void startGame(String humanName) throws Exception {
        SetupDialog setup = awaitWindow(SetupDialog.class);
        onEdt(() -> {
            // Only the first seat's name is set; the other seats keep their defaults, which later
            // text shows include "Ordinateur 1".
            setup.nameFields[0].setText(humanName);
            setup.startButton.doClick();
        });
        // The human is expected in the first seat with colour ROUGE; the wait ends once that
        // player's turn prompt appears.
        await(() -> text(frame.getContentPane()).contains(humanName + " (ROUGE) doit poser sa tuile"));
    }

    /** Click "Nouvelle partie" and answer the confirmation. */
    private void askNewGame(int answer) throws Exception {
        // invokeLater rather than onEdt: the confirmation is modal, so the click blocks the event
        // thread until it is answered, and this thread must stay free to answer it.
        SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Nouvelle partie").doClick());
        Window question = awaitWindow(JDialog.class);
        // Setting the option pane's value closes the dialog and hands the answer back to the
        // blocked click.
        onEdt(() -> find(question, JOptionPane.class).setValue(answer));
    }

    /** Lay the drawn tile: pick the first highlighted cell, rotate, confirm. */
    private void layTile() throws Exception {
        JComponent grid = (JComponent) find(find(frame.getContentPane(), BoardPanel.class), JScrollPane.class)
                .getViewport().getView();
        AbstractButton confirm = button(frame.getContentPane(), "Confirmer le placement");
        onEdt(() -> {
            // Clicks in 68-pixel steps from 34, row by row, stopping as soon as a click enables
            // the confirm button.
            for (int y = 34; y < grid.getHeight() && !confirm.isEnabled(); y += 68) {
                for (int x = 34; x < grid.getWidth() && !confirm.isEnabled(); x += 68) {
                    grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
                }
            }
            // After one rotation the placement is confirmed; the button is then expected to be
            // disabled, the tile having been laid.
            button(frame.getContentPane(), "Pivoter").doClick();
            confirm.doClick();
        });
        assertFalse(confirm.isEnabled());
    }

    @Test(timeout = 60000)
    public void humanPlaysAgainstTheComputerThenRestarts() throws Exception {
        onEdt(() -> {
            // Showing the frame brings up the SetupDialog that startGame waits for.
            frame = new MainFrame();
            frame.setVisible(true);
        });
        startGame("Alice");
        assertEquals("Quatevia", frame.getTitle());

        layTile();
        assertTrue(text().contains("Alice pose « "));
        AbstractButton field = button(frame.getContentPane(), "Pion : pré");
        boolean closesCity = field == null; // only "Cité complète" has no field: it closes the start city
        onEdt(() -> (closesCity ? button(frame.getContentPane(), "Pion : cité") : field).doClick());
        // A field meeple leaves Alice 0 points and 6 meeples; a meeple on the completed city
        // scores 4 and returns at once, so 7 stay.
        assertTrue(text().contains(closesCity ? "Alice : 4 pt(s), 7 pion(s)" : "Alice : 0 pt(s), 6 pion(s)"));

        // The computer plays by itself, a refused restart changing nothing.
        askNewGame(JOptionPane.NO_OPTION);
        // The refused restart leaves the game running: the computer plays its turn and Alice is
        // asked to lay again.
        await(() -> text(frame.getContentPane()).contains("Alice (ROUGE) doit poser sa tuile"));
        assertTrue(text().contains("Ordinateur 1 pose « "));

        // A restart while the computer is about to play leaves the new game's first turn alone.
        layTile();
        // Passing the meeple gives the turn to the computer, and the restart is accepted before it
        // has played.
        onEdt(() -> button(frame.getContentPane(), "Passer").doClick());
        askNewGame(JOptionPane.YES_OPTION);
        startGame("Bea");
        Thread.sleep(1500); // longer than a computer's step

        String now = text();
        // Nothing from the old game may reach the new one: no "Alice" in the window, and no tile
        // laid for Bea by the computer's delayed step.
        assertTrue(now.contains("Bea (ROUGE) doit poser sa tuile"));
        assertFalse(now.contains("Alice"));
        assertFalse(now.contains("Bea pose"));
    }
}
