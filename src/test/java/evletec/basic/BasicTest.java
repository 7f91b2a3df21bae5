/*
 * Checks the evletec.basic helpers against real files under ./projects: a save and reload round
 * trip of texts, media and the uid counter, media loading without a list, the fallback of dialog
 * keys, the form of uids, and GameThread's per-listener periods. Each test gets its own project
 * title, and the after-each step deletes that folder. MediaManager keeps its images and sounds in
 * static maps, so the round trip empties them by reflection before loading. The later lookups then
 * show that the load refilled them.
 */
package evletec.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BasicTest {

    /**
     * System.nanoTime gives each test instance its own project folder, so a leftover from one test
     * cannot satisfy another.
     */
    private final String title = "BasicTest" + System.nanoTime();

    @AfterEach
    void removeProject() throws Exception {
        Path dir = Path.of("projects", title);
        // Files.walk throws on a missing path, and tests such as the dialog and uid ones never
        // create the folder.
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse name order puts each file before the folder that holds it, so every
                // folder is already empty when File.delete reaches it.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * What the editor saves with a project, a later start (a new editor, Test & run, Help) loads:
     * its texts, its images and sounds, and a uid counter that does not repeat the project's uids.
     */
    @Test
    void aSavedProjectLoadsWithItsTextsMediaAndUids() throws Exception {
        // The trailing slash matters: UidCounter.save joins dir, title and ".uid" with no
        // separator, giving ./projects/<title>/<title>.uid.
        String dir = "./projects/" + title + "/";
        new File(dir + "media").mkdirs();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png",
                new File(dir + "media/pic.png"));
        Files.write(Path.of(dir + "media/ring.wav"), new byte[] {1, 2, 3});

        UidCounter counter = new UidCounter();
        DialogUtil dialogs = new DialogUtil("default");
        // A fresh counter starts at 0, so this first uid, and with it the key, is "1".
        String key = dialogs.addDialog(counter.getNewUid(), "Once upon a time");
        MediaManager manager = new MediaManager();
        // Each ref is the file's name under media/, which is where save looks for it and what load
        // rebuilds the path from.
        manager.loadImage(dir + "media/pic.png", "pic.png");
        manager.loadSound(dir + "media/ring.wav", "ring.wav");
        counter.save(dir, title);
        dialogs.save(title, dialogs.getLanguage());
        manager.save("projects", title);

        clearStore("images");
        clearStore("sounds");
        assertFalse(MediaManager.hasImage("pic.png"));

        // A fresh DialogUtil is empty, and getDialog would answer the key "1" itself if load read
        // nothing, so the check below tells the two cases apart.
        DialogUtil loadedDialogs = new DialogUtil("default");
        loadedDialogs.load(title);
        assertEquals("Once upon a time", loadedDialogs.getDialog(key));
        new MediaManager().load("projects", title);
        assertTrue(MediaManager.hasImage("pic.png"));
        assertEquals(4, MediaManager.getImage("pic.png").getWidth(null));
        assertTrue(((Map<?, ?>) store("sounds")).containsKey("ring.wav"));
        UidCounter loadedCounter = new UidCounter();
        // load appends ".uid" itself; the file holds 1, so the next uid is "2" and not the saved
        // key.
        loadedCounter.load(dir + title);
        assertFalse(loadedCounter.getNewUid().equals(key));
    }

    @Test
    void aProjectWithoutMediaLoads() throws Exception {
        new File("./projects/" + title).mkdirs();
        new MediaManager().load("projects", title);
        // hasImage answers false for null before touching the map, whose containsKey would throw
        // on a null key.
        assertFalse(MediaManager.hasImage(null));
    }

    @Test
    void dialogKeysStandForTheirTexts() {
        DialogUtil dialogs = new DialogUtil("default");
        assertNull(dialogs.getDialog(null));
        assertEquals("no text yet", dialogs.getDialog("no text yet"));
        assertEquals("k", dialogs.addDialog("k", "first"));
        dialogs.addDialog("k", "second");
        assertEquals("second", dialogs.getDialog("k"));
    }

    @Test
    void uidsAreNewAndFitTheSplitLists() {
        UidCounter counter = new UidCounter();
        Set<String> uids = new HashSet<String>();
        for (int i = 0; i < 1000; i++) {
            String uid = counter.getNewUid();
            assertFalse(uid.contains("_") || uid.contains(","));
            assertTrue(uids.add(uid));
        }
    }

    /**
     * Each listener ticks at its own period, so in one run a 10 ms listener gets about ten times the
     * ticks of a 100 ms one, however long the run really took; ticks stop once a listener is
     * removed, and adding it again only changes its period.
     */
    @Test
    void ticksArriveAtTheirPeriodUntilRemoved() throws Exception {
        AtomicInteger fast = new AtomicInteger();
        AtomicInteger slow = new AtomicInteger();
        GameThreadListener fastListener = time -> fast.incrementAndGet();
        GameThreadListener slowListener = time -> slow.incrementAndGet();
        GameThread.addGameThreadListener(fastListener, 100);
        GameThread.addGameThreadListener(slowListener, 100);
        // Adding the fast listener again only sets its period to 10 ms; it keeps its single entry
        // and its last-tick time.
        GameThread.addGameThreadListener(fastListener, 10);
        Thread.sleep(1000);
        GameThread.removeGameThreadListener(fastListener);
        GameThread.removeGameThreadListener(slowListener);
        Thread.sleep(50);
        int fastTicks = fast.get();
        int slowTicks = slow.get();
        // Ideally one second gives 100 fast and 10 slow ticks, a ratio of 10; the bounds leave
        // room for ticks that come late between the thread's 2 ms sleeps.
        assertTrue(slowTicks >= 3 && fastTicks > 3 * slowTicks && fastTicks <= 12 * slowTicks,
                "ticks: " + fastTicks + " at 10 ms, " + slowTicks + " at 100 ms");
        // 150 ms exceeds the slow period, so unchanged counts show that both listeners stopped.
        Thread.sleep(150);
        assertEquals(fastTicks, fast.get());
        assertEquals(slowTicks, slow.get());
    }

    private static Object store(String name) throws Exception {
        Field field = MediaManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void clearStore(String name) throws Exception {
        ((Map<?, ?>) store(name)).clear();
    }
}
