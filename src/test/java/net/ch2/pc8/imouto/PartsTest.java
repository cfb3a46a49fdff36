/*
 * Tests the optional parts switched on and off under the 部品 menu. Each part runs on a thread named
 * after its menu item, which running() finds by polling every live thread. The tests cover the
 * hourly call and its night silence, random talk and the talk window closing after a while, a part
 * switched off ending its thread and starting a fresh one when switched back on, and parts with
 * nothing to say waiting without using the CPU. A last test lists a package's classes that come
 * from a jar.
 */
package net.ch2.pc8.imouto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import net.ch2.pc8.imouto.util.MyUtil;

import org.junit.Test;

public class PartsTest extends MediatorTestBase {

    private static Thread running(String name) throws InterruptedException {
        // Tries 50 times, 100 ms apart, so a part has about five seconds to start its thread.
        for (int i = 0; i < 50; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(name) && thread.isAlive()) return thread;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " is not running");
    }

    /** Fails unless the thread is alive and spends under a fifth of a second on the CPU. */
    private static void assertWaitsQuietly(Thread thread) throws InterruptedException {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long cpu = threads.getThreadCpuTime(thread.getId());
        Thread.sleep(1000);
        // The limit of 200,000,000 ns of CPU time over one second of sleep allows at most a fifth
        // of a second of work.
        assertTrue(thread.getName() + " waits", thread.isAlive() && threads.getThreadCpuTime(thread.getId()) - cpu < 200_000_000);
    }

    @Test
    public void oClockCallSaysTheHourAndStaysQuietAtNight() throws Throwable {
        start(() -> {
            // One second past 15:00 makes the hour just turned; she announces it as 3時.
            setClock(15, 0, 1);
            choose(true, "部品", "O'Clock通知");
            waitUntil("the hour", 5000, () -> log().endsWith("おにーちゃんに時間、教えてあげる！\n3時だよ、おにーちゃん。\n"));
            // At 3:00 at night she must stay quiet, so after 2.5 seconds the log still ends with
            // the afternoon call.
            setClock(3, 0, 1);
            Thread.sleep(2500);
            assertTrue(ui(this::log).endsWith("\n3時だよ、おにーちゃん。\n"));
        });
    }

    @Test
    public void randomTalkSaysALineOfItsFileAndTheQuietWindowCloses() throws Throwable {
        // The # line is a comment, so only the two other lines may be spoken.
        Files.write(Paths.get("imouto/default/random"), "# コメント\nらんだむ一\nらんだむ二\n".getBytes("UTF-8"));
        start(() -> {
            choose(true, "部品", "ランダムトーク");
            long started = System.currentTimeMillis();
            waitUntil("the window to close", 25000, () -> !mediator.isTalkShellOpen());
            // The talk window open since the start must stay open more than 19 seconds before it
            // closes on its own.
            assertTrue(System.currentTimeMillis() - started > 19000);
            // The log must then be exactly one of the two lines, which reopens the window.
            waitUntil("a random line", 60000, () -> log().matches("らんだむ[一二]\n"));
        });
    }

    @Test
    public void aPartTurnedOffStartsAnewWhenTurnedOnAgain() throws Throwable {
        start(() -> {
            assertArrayEquals(new String[] {"O'Clock通知", "RSSリーダー", "ランダムトーク"}, ui(() -> itemTexts("部品")));
            choose(true, "部品", "ランダムトーク");
            Thread first = running("ランダムトーク");
            choose(false, "部品", "ランダムトーク");
            first.join(5000);
            assertFalse(first.isAlive());
            choose(true, "部品", "ランダムトーク");
            assertNotSame(first, running("ランダムトーク"));
            // The split keeps trailing empty pieces because of -1, so pieces minus one counts the
            // opening line: two occurrences give three pieces, one per start of the part.
            assertEquals(2, ui(this::log).split("おにーちゃんとおしゃべりしたいなー。。", -1).length - 1);
        });
    }

    @Test
    public void partsWithNothingToSayKeepRunningQuietly() throws Throwable {
        // With no rss file, and a random file holding only a comment, neither part has anything to
        // say.
        Files.delete(Paths.get("imouto/default/rss"));
        Files.write(Paths.get("imouto/default/random"), "# コメントだけ\n".getBytes("UTF-8"));
        start(() -> {
            long started = System.currentTimeMillis();
            choose(true, "部品", "ランダムトーク");
            Thread random = running("ランダムトーク");
            choose(true, "部品", "RSSリーダー");
            Thread rss = running("RSSリーダー");
            assertWaitsQuietly(rss);
            choose(false, "部品", "RSSリーダー");
            rss.join(5000);
            // The test never creates missing.rdf, so the listed feed cannot be read.
            Files.write(Paths.get("imouto/default/rss"), "missing.rdf\n".getBytes("UTF-8"));
            choose(true, "部品", "RSSリーダー");
            // Sleeps until 75 seconds after the parts were started, then requires both threads to
            // be alive and idle and the log still empty.
            Thread.sleep(75000 - (System.currentTimeMillis() - started));
            assertWaitsQuietly(running("RSSリーダー"));
            assertWaitsQuietly(random);
            assertEquals("", ui(this::log));
        });
    }

    @Test
    public void partsAreTheClassesOfThePackageItselfInAJarToo() {
        Class[] classes = MyUtil.listPackageContents("org.junit");
        assertTrue(Arrays.asList(classes).contains(Test.class));
        for (Class c : classes) assertEquals(c.getName(), "org.junit", c.getPackage().getName());
    }
}
