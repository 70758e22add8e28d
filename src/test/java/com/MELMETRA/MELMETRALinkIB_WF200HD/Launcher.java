/*
 * Launches the app once and prints its main-menu texts. When main has a host file IO, it also
 * prints that IO's root listing, marking folders with [dir]. If no device was found, it prints
 * that and returns without failing.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import com.pelralia.lib.MTFileEntry;
import com.pelralia.lib.MT_FileIO;

import org.junit.Test;

import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=Launcher): launches main against the device
 * stand-in, reaches the main menu and prints what it shows and the device's root listing.
 */
public class Launcher extends AppTestCase {
	@Test
	public void launch() {
		StartApp();
		System.out.println("Main menu: " + Texts(Current().getWindow().getDecorView()));
		MT_FileIO io = acty.GetHostFileIO();
		if (io == null) {
			System.out.println("Device: not found");
			return;
		}
		System.out.println("Device: " + io.GetBasePath() + io.RootPath());
		io.List(io.RootPath(), (List<Object> _a) -> {
			if (_a != null)
				for (Object o : _a)
					System.out.println("  " + (((MTFileEntry) o).iType == MTFileEntry.FILE_TYPE_DIRECTORY ? "[dir] " : "      ") + ((MTFileEntry) o).sName);
		});
	}
}
