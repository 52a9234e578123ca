/*
 * Builds SetupDialog with no owner and drives its package-visible fields directly, checking the
 * players it returns and the messages shown for invalid input.
 */
package quatevia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import quatevia.model.PlayerColor;

import java.util.List;

import org.junit.Test;

/** The new-game dialog, confirmed without being shown so that no test waits on it. */
public class SetupDialogTest {

    @Test
    public void confirmedSetupReturnsPlayersInSeatOrder() {
        SetupDialog dlg = new SetupDialog(null);
        // Choosing three players opens a third seat, whose name and colour are set before
        // confirming.
        dlg.countBox.setSelectedItem(3);
        dlg.nameFields[2].setText("  Chloé ");
        dlg.colorBoxes.get(2).setSelectedItem(PlayerColor.VERT);
        dlg.startButton.doClick();

        assertTrue(dlg.isConfirmed());
        List<SetupDialog.PlayerSetup> setups = dlg.getPlayerSetups();
        // Seat 1 is human and seat 2 a computer by default, and the third name comes back with its
        // spaces trimmed.
        assertEquals(3, setups.size());
        assertFalse(setups.get(0).ai);
        assertTrue(setups.get(1).ai);
        assertEquals("Chloé", setups.get(2).name);
        assertEquals(PlayerColor.VERT, setups.get(2).color);
    }

    @Test
    public void emptyNameOrSharedColourIsRefusedWithAMessage() {
        SetupDialog dlg = new SetupDialog(null);
        dlg.nameFields[1].setText("   ");
        dlg.startButton.doClick();
        assertFalse(dlg.isConfirmed());
        // The message counts seats from 1, so index 1 is "joueur 2"; the blank name is reported
        // before any colour is checked.
        assertEquals("Le joueur 2 doit avoir un nom.", dlg.errorLabel.getText());

        dlg.nameFields[1].setText("Bob");
        // Giving seat 2 ROUGE, the colour the first seat has by default, triggers the
        // shared-colour refusal.
        dlg.colorBoxes.get(1).setSelectedItem(PlayerColor.ROUGE);
        dlg.startButton.doClick();
        assertFalse(dlg.isConfirmed());
        assertEquals("Chaque joueur doit avoir sa propre couleur.", dlg.errorLabel.getText());
    }
}
