/*
 * Builds a modal dialog that gathers the settings for 2 to 4 players. It builds one row of name,
 * colour and computer checkbox per PlayerColor value, and the count box enables only the first
 * count rows. Start runs confirm, which checks the active rows in order. If they pass, it stores
 * the list, sets confirmed and disposes. If any row fails, it shows the error and keeps the dialog
 * open. Cancelling or closing the window leaves confirmed false and the setups list empty.
 */
package quatevia.gui;

import quatevia.model.PlayerColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Boite de dialogue modale de nouvelle partie : 2 a 4 joueurs, chacun avec un nom, sa propre
 * couleur et humain ou ordinateur. Par defaut, un humain contre l'ordinateur.
 */
public class SetupDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private static final PlayerColor[] COLORS = PlayerColor.values();

    /**
     * enableRows and confirm both cast the selected Integer and use it as the number of active
     * rows, counted from the first row.
     */
    final JComboBox<Integer> countBox = new JComboBox<Integer>(new Integer[]{2, 3, 4});
    final JTextField[] nameFields = new JTextField[COLORS.length];
    final List<JComboBox<PlayerColor>> colorBoxes = new ArrayList<JComboBox<PlayerColor>>();
    final JCheckBox[] aiBoxes = new JCheckBox[COLORS.length];
    final JLabel errorLabel = new JLabel(" ");
    final JButton startButton = new JButton("Commencer");

    /**
     * This is set only by a confirm in which every active row passed. It stays false after Annuler
     * or closing the window.
     */
    private boolean confirmed;
    /**
     * This stays empty until confirm succeeds, and is then replaced by the validated list in row
     * order.
     */
    private List<PlayerSetup> playerSetups = new ArrayList<PlayerSetup>();

    public SetupDialog(JFrame owner) {
        super(owner, "Nouvelle partie", true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel rows = new JPanel(new GridLayout(0, 4, 8, 6));
        for (int i = 0; i < COLORS.length; i++) {
            // Row 0 defaults to a human named Joueur and the other rows to computer players. With
            // the initial count of 2, this gives one human against the computer.
            nameFields[i] = new JTextField(i == 0 ? "Joueur" : "Ordinateur " + i, 12);
            JComboBox<PlayerColor> colorBox = new JComboBox<PlayerColor>(COLORS);
            // Row i starts on the i-th colour, so the default rows already pass the
            // distinct-colour check.
            colorBox.setSelectedIndex(i);
            colorBoxes.add(colorBox);
            aiBoxes[i] = new JCheckBox("Ordinateur", i > 0);
            rows.add(new JLabel("Joueur " + (i + 1)));
            rows.add(nameFields[i]);
            rows.add(colorBox);
            rows.add(aiBoxes[i]);
        }
        countBox.addActionListener(e -> enableRows());
        // Called once here so that the initial count of 2 disables rows 3 and 4 before the dialog
        // is shown.
        enableRows();

        JPanel count = new JPanel(new FlowLayout(FlowLayout.LEFT));
        count.add(new JLabel("Nombre de joueurs :"));
        count.add(countBox);

        JButton cancelButton = new JButton("Annuler");
        startButton.addActionListener(e -> confirm());
        cancelButton.addActionListener(e -> dispose());
        errorLabel.setForeground(new Color(0xB00020));
        JPanel south = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancelButton);
        buttons.add(startButton);
        south.add(errorLabel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));
        content.add(count, BorderLayout.NORTH);
        content.add(rows, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // As the default button, Enter pressed in a name field also runs confirm.
        getRootPane().setDefaultButton(startButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Seules les lignes des joueurs retenus sont modifiables. */
    private void enableRows() {
        int count = (Integer) countBox.getSelectedItem();
        for (int i = 0; i < COLORS.length; i++) {
            nameFields[i].setEnabled(i < count);
            colorBoxes.get(i).setEnabled(i < count);
            aiBoxes[i].setEnabled(i < count);
        }
    }

    /** Valide la saisie ; une erreur est affichee et la boite reste ouverte. */
    private void confirm() {
        int count = (Integer) countBox.getSelectedItem();
        List<PlayerSetup> chosen = new ArrayList<PlayerSetup>();
        Set<PlayerColor> used = EnumSet.noneOf(PlayerColor.class);
        // Only the first count rows are read. Disabled rows are ignored, whatever they contain.
        for (int i = 0; i < count; i++) {
            String name = nameFields[i].getText().trim();
            PlayerColor color = (PlayerColor) colorBoxes.get(i).getSelectedItem();
            // The name is trimmed first, so a name made only of spaces is rejected. For example,
            // with a count of 3 and row 2 blank, confirm stops here with "Le joueur 2 doit avoir
            // un nom." and stores nothing.
            if (name.isEmpty()) {
                errorLabel.setText("Le joueur " + (i + 1) + " doit avoir un nom.");
                return;
            }
            // EnumSet.add returns false for a colour already taken by an earlier row. For example,
            // if rows 1 and 3 pick the same colour, the check fails at row 3.
            if (!used.add(color)) {
                errorLabel.setText("Chaque joueur doit avoir sa propre couleur.");
                return;
            }
            chosen.add(new PlayerSetup(name, color, aiBoxes[i].isSelected()));
        }
        // The list is stored only after every active row has passed, so a failed attempt leaves
        // playerSetups as it was.
        playerSetups = chosen;
        confirmed = true;
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** Les joueurs retenus, dans l'ordre de jeu. */
    public List<PlayerSetup> getPlayerSetups() {
        return playerSetups;
    }

    /** Reglages d'un joueur. */
    public static final class PlayerSetup {
        public final String name;
        public final PlayerColor color;
        public final boolean ai;

        PlayerSetup(String name, PlayerColor color, boolean ai) {
            this.name = name;
            this.color = color;
            this.ai = ai;
        }
    }
}
