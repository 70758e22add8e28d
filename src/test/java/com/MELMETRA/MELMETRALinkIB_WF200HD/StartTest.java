/*
 * Checks that starting the app sets the media player service and main's host manager and ends on
 * the main menu showing every row title.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelralia.lib.MT_iMain;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTestCase {
	@Test
	public void startEndsOnTheMainMenuWithItsRows() {
		StartApp();
		assertNotNull(MT_iMain.MEDIA_PLAYER_SERVICE);
		assertNotNull(acty.mtHostManager);
		List<String> a = Texts(Current().getWindow().getDecorView());
		// containsAll tolerates other texts on the menu; the message prints everything found when
		// a title is missing.
		assertTrue(a.toString(), a.containsAll(java.util.Arrays.asList("All Files", "Music", "Photos", "Videos", "Documents", "Local Files", "Settings")));
	}
}
