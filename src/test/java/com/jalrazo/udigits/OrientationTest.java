/*
 * Starts a separate emulator at 400x240, where the splash shows the rotation alert instead of the
 * menu. It checks that the MIDlet stays alive while the alert is up and is gone once the alert is
 * dismissed.
 */
package com.jalrazo.udigits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: a landscape screen wider than 320 ends the game at the splash's warning. */
public class OrientationTest extends GameHarness {

    @Test
    public void job02WideLandscapeScreenEndsAfterTheWarning() throws Exception {
        startGame("--resizableDevice", "400", "240");
        Alert alert = (Alert) current();
        assertEquals("Incorrect screen mode", alert.getTitle());
        assertNotNull(MIDletBridge.getMIDletContext(TheGame.getInstance()));

        // what MicroEmulator does when the player dismisses the alert
        Field listener = Displayable.class.getDeclaredField("listener");
        // The alert's listener is a private Displayable field, so it is read by reflection and
        // then called on the event thread.
        listener.setAccessible(true);
        onEventThread(() -> {
            try {
                ((CommandListener) listener.get(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertNull(MIDletBridge.getMIDletContext(TheGame.getInstance()));
    }
}
