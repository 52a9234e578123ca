/*
 * Checks that SidebarPanel turns each offered feature into a "Pion : …" button and its "Passer"
 * button into calls on the meeple choice listener. The button lookup here is shared with
 * MainFrameTest.
 */
package quatevia.gui;

import static org.junit.Assert.assertEquals;

import quatevia.model.Feature;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

/** The meeple choice, as MainFrame hands it to the side panel. */
public class SidebarPanelTest {

    /** The first button under {@code root} whose text starts with {@code text}, or null. */
    static AbstractButton button(Container root, String text) {
        // Depth-first: a matching button is returned before its children or later siblings are
        // searched, and a prefix match lets callers ignore the rest of the label.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(text)) {
                return (AbstractButton) c;
            }
            AbstractButton inside = c instanceof Container ? button((Container) c, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    @Test
    public void offeredFeaturesAndPassCallTheListener() {
        // Features and the string "passe" share one list, so the assertion checks the order of
        // every call.
        List<Object> chosen = new ArrayList<Object>();
        SidebarPanel sidebar = new SidebarPanel();
        sidebar.setMeepleChoiceListener(new SidebarPanel.MeepleChoiceListener() {
            @Override
            public void onFeatureChosen(Feature feature) {
                chosen.add(feature);
            }

            @Override
            public void onSkip() {
                chosen.add("passe");
            }
        });

        sidebar.showMeepleOptions(Arrays.asList(Feature.ROUTE, Feature.CITE, Feature.PRE, Feature.CLOITRE));
        button(sidebar, "Pion : cité").doClick();
        button(sidebar, "Pion : cloître").doClick();
        // After an empty option list the "Passer" button must still be found, and it reports
        // onSkip.
        sidebar.showMeepleOptions(Collections.<Feature>emptyList());
        button(sidebar, "Passer").doClick();
        assertEquals(Arrays.<Object>asList(Feature.CITE, Feature.CLOITRE, "passe"), chosen);
    }
}
