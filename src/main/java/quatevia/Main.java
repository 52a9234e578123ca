package quatevia;

import quatevia.gui.MainFrame;

import java.util.Locale;

import javax.swing.SwingUtilities;

/** Point d'entree du jeu : ouvre la fenetre sur le fil Swing. */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        Locale.setDefault(Locale.FRENCH); // boutons standard des dialogues en francais
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
