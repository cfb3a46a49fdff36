package net.ch2.pc8.imouto;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as ImoutoDesktop does, runs a test's script on a second thread while init()
 * runs the event loop, and ends the program after the script. Each test runs in the fork's own
 * working directory (target/run&lt;n&gt;), with fresh copies of icon.gif and imouto/ and no config.
 */
public abstract class MediatorTestBase {

    protected interface Script {
        void run() throws Exception;
    }

    private final TimeZone timeZone = TimeZone.getDefault();

    protected Mediator mediator;
    protected Display display;

    @Before
    public void prepareWorkingDirectory() throws IOException {
        Path base = Paths.get(System.getProperty("basedir")).toAbsolutePath();
        assertNotEquals("tests run in target/run<n>", base, Paths.get("").toAbsolutePath());
        delete(Paths.get("configuration"));
        delete(Paths.get("imouto"));
        try (Stream<Path> files = Files.walk(base.resolve("imouto"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, Paths.get("imouto").resolve(base.resolve("imouto").relativize(from).toString()));
            }
        }
        Files.copy(base.resolve("icon.gif"), Paths.get("icon.gif"), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    /** Starts the program, runs the script beside its event loop, then ends it if still running. */
    protected void start(Script script) throws Throwable {
        mediator = new Mediator();
        display = mediator.getDisplay();
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                script.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            try {
                display.syncExec(() -> mediator.exit());
            } catch (SWTException alreadyEnded) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            mediator.init();
        } finally {
            if (!display.isDisposed()) display.dispose();
        }
        thread.join(10000);
        if (failure[0] != null) throw failure[0];
    }

    /** Runs on the UI thread and returns its result. */
    protected <T> T ui(Callable<T> callable) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        display.syncExec(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Runs on the UI thread. */
    protected void act(Runnable action) {
        display.syncExec(action);
    }

    protected void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!ui(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; log: " + ui(this::log));
            Thread.sleep(100);
        }
    }

    /** The talk window's log, empty while the window is closed. */
    protected String log() {
        return mediator.isTalkShellOpen() ? logText().getText() : "";
    }

    protected StyledText logText() {
        return (StyledText) mediator.getShellOfTalkShell().getChildren()[0];
    }

    protected Text input() {
        return (Text) mediator.getShellOfTalkShell().getChildren()[1];
    }

    protected static void key(Control control, int stateMask, int keyCode) {
        Event event = new Event();
        event.stateMask = stateMask;
        event.keyCode = keyCode;
        control.notifyListeners(SWT.KeyDown, event);
    }

    protected static void mouse(Control control, int type, int button, int x, int y) {
        Event event = new Event();
        event.button = button;
        event.x = x;
        event.y = y;
        control.notifyListeners(type, event);
    }

    /** Types the text into the talk window and sends it with Ctrl-Enter. */
    protected void say(String text) throws Exception {
        act(() -> {
            input().setText(text);
            key(input(), SWT.CTRL, SWT.CR);
        });
    }

    /** Says the text and waits for her reply. */
    protected void sayAndWait(String text, String reply) throws Exception {
        say(text);
        waitUntil(reply, 10000, () -> log().contains(reply));
    }

    /** The item under the given texts in the right-click menu. */
    protected MenuItem menuItem(String... texts) throws Exception {
        Field popupField = Mediator.class.getDeclaredField("popupMenu");
        popupField.setAccessible(true);
        Object popupMenu = popupField.get(mediator);
        Field menuField = popupMenu.getClass().getDeclaredField("menu");
        menuField.setAccessible(true);
        Menu menu = (Menu) menuField.get(popupMenu);
        MenuItem found = null;
        for (String text : texts) {
            found = null;
            for (MenuItem item : menu.getItems()) {
                if (item.getText().equals(text)) found = item;
            }
            if (found == null) fail("no menu item " + text);
            menu = found.getMenu();
        }
        return found;
    }

    /** The sorted texts of the items in the given submenu. */
    protected String[] itemTexts(String... texts) throws Exception {
        return Arrays.stream(menuItem(texts).getMenu().getItems()).map(MenuItem::getText).sorted().toArray(String[]::new);
    }

    /** Sets the menu item's check and sends the selection, as a click does. */
    protected void choose(boolean selection, String... texts) throws Exception {
        ui(() -> {
            MenuItem item = menuItem(texts);
            item.setSelection(selection);
            item.notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    /** Makes the default time zone's clock read the given time now. */
    protected static void setClock(int hour, int minute, int second) {
        long day = 24L * 60 * 60 * 1000;
        long target = ((hour * 60L + minute) * 60 + second) * 1000;
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(target - System.currentTimeMillis(), day), "test"));
    }

    protected static void writeConfig(String... keysAndValues) throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        Files.createDirectories(Paths.get("configuration"));
        try (FileOutputStream out = new FileOutputStream("configuration/config")) {
            properties.store(out, null);
        }
    }

    protected static Properties readConfig() throws IOException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("configuration/config")) {
            properties.load(in);
        }
        return properties;
    }

    /** Adds a character folder whose faces are filled rectangles of the given sizes on a transparent corner. */
    protected static void makeCharacter(String name, String face, int width, int height) throws IOException {
        Files.createDirectories(Paths.get("imouto", name, "surface"));
        ImageData data = new ImageData(width, height, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 255)));
        for (int x = 1; x < width; x++) {
            for (int y = 1; y < height; y++) data.setPixel(x, y, 1);
        }
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] {data};
        loader.save("imouto/" + name + "/surface/surface" + face + ".png", SWT.IMAGE_PNG);
    }
}
