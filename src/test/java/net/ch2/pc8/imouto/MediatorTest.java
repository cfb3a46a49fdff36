/*
 * End-to-end tests that start the whole program through the base class's start, drive it from a
 * script thread with ui, act and waitUntil, and check the talk log and its colours, window
 * positions and sizes, the right-click and tray menus, saved settings and link launching. The base
 * ends the program after each script, so a second start in one test reads what the first wrote to
 * configuration/config. setClock shifts the default time zone, which lets greetings be checked at
 * chosen hours.
 */
package net.ch2.pc8.imouto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.Test;

public class MediatorTest extends MediatorTestBase {

    /**
     * Touches widgets, so it is called only through ui.
     */
    private Rectangle herBounds() {
        return mediator.getShellOfDesktopShell().getBounds();
    }

    private Rectangle screen() {
        return display.getClientArea();
    }

    @Test
    public void startShowsHerAtBottomRightAndGreets() throws Throwable {
        setClock(8, 0, 0);
        start(() -> {
            waitUntil("greeting", 5000, () -> log().equals("おはよ、おにーちゃん。\n"));
            assertTrue(ui(() -> mediator.getShellOfDesktopShell().isVisible()));
            Rectangle screen = ui(this::screen);
            // Her window is expected 150 by 300 in from the client area's far corner; for a 1920
            // by 1080 area that is (1770, 780).
            assertEquals(new Point(screen.width - 150, screen.height - 300), ui(() -> mediator.getShellOfDesktopShell().getLocation()));
        });
    }

    @Test
    public void greetingFollowsTheHour() throws Throwable {
        String morning = "おはよ、おにーちゃん。\n", day = "やっほーなのだ！\n", evening = "おかえりなさい！おにーちゃん。\n";
        // Each hour pairs with the greeting at half past it, pinning both sides of each change:
        // 4:30 still gets the evening greeting and 5:30 the morning one, 11:30 morning and 12:30
        // daytime, 18:30 daytime and 19:30 evening.
        int[] hours = {4, 5, 11, 12, 18, 19};
        String[] expected = {evening, morning, morning, day, day, evening};
        start(() -> {
            for (int i = 0; i < hours.length; i++) {
                setClock(hours[i], 30, 0);
                act(() -> mediator.getImouto().greet());
                // The hour is the failure message, so a failure names the boundary that broke.
                assertTrue(hours[i] + "時", ui(this::log).endsWith(expected[i]));
            }
        });
    }

    @Test
    public void chatSendsWithCtrlEnterAndSheAnswersInRed() throws Throwable {
        start(() -> {
            sayAndWait("やあ", "やあ\nこんにちは、おにーちゃん。\n");
            assertEquals("", ui(() -> input().getText()));
            // Colours are read by offset: his words in black, her reply in red.
            assertTrue(ui(() -> logText().getStyleRangeAtOffset(log().indexOf("やあ")).foreground
                    .equals(display.getSystemColor(SWT.COLOR_BLACK))));
            assertTrue(ui(() -> logText().getStyleRangeAtOffset(log().indexOf("こんにちは")).foreground
                    .equals(display.getSystemColor(SWT.COLOR_RED))));
        });
    }

    @Test
    public void repliesFollowWhatIsSaidAndEmptyInputSendsNothing() throws Throwable {
        start(() -> {
            sayAndWait("おい", "おい\nなによー。\n");
            // The time is taken both before and after asking, because the minute may roll over
            // while she answers; either string passes. The h pattern gives the hour on a 12-hour
            // dial, so 15:05 reads as 3時5分.
            SimpleDateFormat format = new SimpleDateFormat("h時m分");
            String before = format.format(new Date());
            sayAndWait("今何時？", "だよ～。\n");
            String after = format.format(new Date());
            String log = ui(this::log);
            assertTrue(log, log.endsWith("えーと..." + before + "だよ～。\n") || log.endsWith("えーと..." + after + "だよ～。\n"));
            sayAndWait("  ほげ", "ほげ\nきづいたよー。\n");
            // The log snapshot from before the last exchange plus that exchange, with its leading
            // spaces kept, must be all the log holds 1.5 seconds after sending empty input, so the
            // empty input added nothing.
            say("");
            Thread.sleep(1500);
            assertEquals(log + "  ほげ\nきづいたよー。\n", ui(this::log));
        });
    }

    @Test
    public void sayingByeEndsTheProgram() throws Throwable {
        // One-element arrays let the script thread's lambda set values that are read after start
        // returns.
        String[] seen = {""};
        long[] slowest = {0};
        start(() -> {
            say("ばいばい");
            // Polls until the program disposes the display. Each poll times its round trip to the
            // UI thread, so an event loop blocked while she says goodbye shows up as a slow
            // answer.
            while (!display.isDisposed()) {
                try {
                    long asked = System.currentTimeMillis();
                    String log = ui(this::log);
                    slowest[0] = Math.max(slowest[0], System.currentTimeMillis() - asked);
                    // Only a non-empty log is kept, because log() reads empty once the talk window
                    // has closed.
                    if (!log.isEmpty()) seen[0] = log;
                } catch (SWTException ended) {
                }
                Thread.sleep(100);
            }
        });
        assertTrue(seen[0], seen[0].endsWith("ばいばい\nばいばーい！\n"));
        assertTrue("the windows answer while she talks and waits: " + slowest[0] + " ms", slowest[0] < 300);
        assertTrue(mediator.isDesktopShellDisposed());
    }

    @Test
    public void talkWindowClosesWithEscOrCtrlWAndOpensOnDoubleClick() throws Throwable {
        // Two faces of different sizes, 100 by 200 and 120 by 220, so the window's size shows
        // which face she wears.
        makeCharacter("faces", "0000", 100, 200);
        makeCharacter("faces", "0005", 120, 220);
        writeConfig("imouto.directoryName", "faces");
        start(() -> {
            sayAndWait("やあ", "こんにちは、おにーちゃん。");
            // While she answers, the window has the 0005 size; after Esc closes the talk window,
            // it returns to the 0000 size.
            assertEquals(new Point(120, 220), ui(() -> mediator.getShellOfDesktopShell().getSize()));
            act(() -> key(input(), 0, SWT.ESC));
            assertFalse(ui(mediator::isTalkShellOpen));
            assertEquals(new Point(100, 200), ui(() -> mediator.getShellOfDesktopShell().getSize()));
            act(() -> mouse(mediator.getShellOfDesktopShell(), SWT.MouseDoubleClick, 1, 10, 10));
            assertTrue(ui(mediator::isTalkShellOpen));
            act(() -> key(input(), SWT.CTRL, 'w'));
            assertFalse(ui(mediator::isTalkShellOpen));
        });
    }

    @Test
    public void movingHerAndTheTalkWindowIsSavedForTheNextStart() throws Throwable {
        int[] x = new int[1];
        start(() -> {
            Shell her = ui(mediator::getShellOfDesktopShell);
            Point origin = ui(her::getLocation);
            act(() -> {
                // The drag presses at x 10 and releases at x -40; the 50-pixel pointer change
                // moves her window to origin.x - 50, with y unchanged.
                mouse(her, SWT.MouseDown, 1, 10, 10);
                mouse(her, SWT.MouseMove, 0, -40, 10);
                mouse(her, SWT.MouseUp, 1, -40, 10);
            });
            x[0] = origin.x - 50;
            assertEquals(new Point(x[0], origin.y), ui(her::getLocation));
            // The new x must already be in the config file while the program is still running.
            assertEquals(String.valueOf(x[0]), readConfig().getProperty("desktopShell.x"));
            act(() -> {
                mouse(her, SWT.MouseDown, 1, 10, 10);
                mouse(her, SWT.MouseMove, 0, -90, 10);
                // Esc pressed with the button still down cancels this 100-pixel drag (from 10 to
                // -90), so she stays at the position saved before.
                key(her, SWT.BUTTON1, SWT.ESC);
                mouse(her, SWT.MouseUp, 1, -90, 10);
            });
            assertEquals(new Point(x[0], origin.y), ui(her::getLocation));
            // A move made in code rather than by dragging is saved too.
            act(() -> mediator.getShellOfTalkShell().setLocation(100, 120));
            assertEquals("120", readConfig().getProperty("talkShell.y"));
        });
        // The second start reads the saved config back: her x and the talk window's position.
        start(() -> {
            assertEquals(x[0], (int) ui(() -> mediator.getShellOfDesktopShell().getLocation().x));
            assertEquals(new Point(100, 120), ui(() -> mediator.getShellOfTalkShell().getLocation()));
        });
    }

    @Test
    public void switchingCharacterChangesHerAndIsSaved() throws Throwable {
        makeCharacter("other", "0000", 100, 200);
        writeConfig("imouto.directoryName", "default");
        start(() -> {
            // itemTexts sorts the names, so the order does not depend on the order of the menu
            // items.
            assertArrayEquals(new String[] {"default", "other"}, ui(() -> itemTexts("いもうと")));
            assertTrue(ui(() -> menuItem("いもうと", "default").getSelection()));
            // The old item is unchecked before the new one is checked, each with its Selection
            // event.
            choose(false, "いもうと", "default");
            choose(true, "いもうと", "other");
            Rectangle screen = ui(this::screen);
            // The new 100 by 200 face resizes her, anchored at the bottom right; for a 1920 by
            // 1080 area that gives (1820, 880, 100, 200).
            assertEquals(new Rectangle(screen.width - 100, screen.height - 200, 100, 200), ui(this::herBounds));
            assertEquals("other", readConfig().getProperty("imouto.directoryName"));
        });
        // A character whose only face file holds text rather than an image.
        Files.createDirectories(Paths.get("imouto/broken/surface"));
        Files.write(Paths.get("imouto/broken/surface/surface0000.png"), "not an image".getBytes("UTF-8"));
        start(() -> {
            assertEquals("other", ui(mediator::getImoutoDirectoryName));
            assertTrue(ui(() -> menuItem("いもうと", "other").getSelection()));
            // Choosing the broken character throws SWTException out of choose; switching back to
            // other must still work afterwards.
            assertThrows(SWTException.class, () -> choose(true, "いもうと", "broken"));
            choose(true, "いもうと", "other");
        });
    }

    @Test
    public void quittingFromTheMenuOrWithCtrlWOnHerEndsCleanly() throws Throwable {
        TrayItem[] tray = new TrayItem[1];
        start(() -> {
            tray[0] = ui(() -> display.getSystemTray().getItem(0));
            // Quitting from the menu ends init's event loop, so start returns with her window and
            // the tray icon both disposed.
            choose(false, "おしまい");
        });
        assertTrue(mediator.isDesktopShellDisposed());
        assertTrue(tray[0].isDisposed());
        // Ctrl-W on her own window, not the talk window, also ends the program.
        start(() -> act(() -> key(mediator.getShellOfDesktopShell(), SWT.CTRL, 'w')));
        assertTrue(mediator.isDesktopShellDisposed());
    }

    @Test
    public void trayIconShowsTipMenuAndBringsHerToFront() throws Throwable {
        start(() -> {
            TrayItem tray = ui(() -> display.getSystemTray().getItem(0));
            assertEquals("偽いもうとデスクトップ", ui(tray::getToolTipText));
            // MenuDetect on the tray icon must show the right-click menu, which is found through
            // its おしまい item.
            act(() -> tray.notifyListeners(SWT.MenuDetect, new org.eclipse.swt.widgets.Event()));
            assertTrue(ui(() -> menuItem("おしまい").getParent().isVisible()));
            ui(() -> { menuItem("おしまい").getParent().setVisible(false); return null; });
            // The talk window is made active first, so that the tray's default selection has to
            // bring her window to the front.
            act(() -> mediator.getShellOfTalkShell().forceActive());
            waitUntil("the talk window in front", 3000, () -> display.getActiveShell() == mediator.getShellOfTalkShell());
            act(() -> tray.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event()));
            waitUntil("her in front", 3000, () -> display.getActiveShell() == mediator.getShellOfDesktopShell());
        });
    }

    @Test
    public void urlInTheLogIsALinkThatOpensInTheBrowser() throws Throwable {
        String url = "https://example.com/imouto?q=1";
        // The test then waits for a file named launched to hold the URL; deleting it first stops a
        // leftover from an earlier run from passing.
        Files.deleteIfExists(Paths.get("launched"));
        start(() -> {
            sayAndWait("見て " + url, "きづいたよー。");
            int offset = ui(this::log).indexOf(url);
            int[] underlines = ui(() -> new int[] {logText().getStyleRangeAtOffset(offset - 1).underlineStyle,
                logText().getStyleRangeAtOffset(offset).underlineStyle,
                logText().getStyleRangeAtOffset(offset + url.length() - 1).underlineStyle,
                logText().getStyleRangeAtOffset(offset + url.length()).underlineStyle});
            // Around the link's edges, the characters just before and just after keep the single
            // underline the log shows there, while its first and last characters carry the link
            // underline.
            assertArrayEquals(new int[] {SWT.UNDERLINE_SINGLE, SWT.UNDERLINE_LINK, SWT.UNDERLINE_LINK, SWT.UNDERLINE_SINGLE}, underlines);
            act(() -> {
                // The click lands two pixels into the fourth character of the URL, so
                // getOffsetAtPoint resolves inside the link.
                Point point = logText().getLocationAtOffset(offset + 3);
                mouse(logText(), SWT.MouseDown, 1, point.x + 2, point.y + 2);
                mouse(logText(), SWT.MouseUp, 1, point.x + 2, point.y + 2);
            });
            // Waits up to 10 seconds for the file, then 200 ms more so the file is complete before
            // it is read.
            long end = System.currentTimeMillis() + 10000;
            while (!Files.exists(Paths.get("launched")) && System.currentTimeMillis() < end) Thread.sleep(100);
            Thread.sleep(200);
            assertEquals(url, new String(Files.readAllBytes(Paths.get("launched")), "UTF-8").trim());
        });
    }
}
