/*
 * Runs the player on a three-slide story written to projects/<title>/<title>.xml and follows
 * clicks through it. The clicks are synthetic mouse events dispatched on the Swing thread. The
 * results are read from the player's private fields by reflection. After each test the player is
 * killed on the Swing thread and the project folder is deleted.
 */
package selbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import evletec.basic.DialogUtil;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import melrotro.EmptyPlugin;
import melrotro.MelroTroObject;
import melrotro.Slide;
import melrotro.SlideSelection;
import melrotro.SlideText;
import melrotro.Story;
import plugin.DefaultPlugin;

/**
 * The player as the editor's Test & run starts it, on a story saved in ./projects.
 */
class SelbeRoTest {

    /**
     * nanoTime gives each test instance its own folder name, so leftovers from an earlier run
     * cannot collide with this one.
     */
    private final String title = "SelbeRoTest" + System.nanoTime();
    private SelbeRo player;

    @AfterEach
    void cleanUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> player.kill());
        try (Stream<Path> paths = Files.walk(Path.of("projects", title))) {
            // Reverse order sorts children before their parent directory, so each directory is
            // empty by the time File.delete reaches it.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static SlideText text(String uid, String target) {
        SlideText text = new SlideText(uid);
        text.setText("t" + uid);
        text.setTarget(target);
        return text;
    }

    /**
     * Press and release are sent in one invokeAndWait with the same timestamp, so a field read
     * after click sees the effect of both.
     */
    private void click(int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            player.dispatchEvent(new MouseEvent(player, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            player.dispatchEvent(new MouseEvent(player, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Fields are fetched by name, so renaming one in SelbeRo breaks this test only when it runs.
     */
    private Object field(String name) throws Exception {
        Field field = SelbeRo.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    /**
     * A text leads to a selection of its slide, a text of that selection to another slide, where
     * the puzzle plugin plays; an object leads back; a slide whose plugin was never chosen plays
     * as a plain slide, without the last slide's text boxes; a text leading to a selection with
     * fewer texts switches to it; texts with line breaks are laid out line by line.
     */
    @SuppressWarnings("unchecked")
    @Test
    void clicksFollowTargetsAndPluginSlidesPlay() throws Exception {
        Story story = new Story(title);
        story.setTitle("title");
        Slide start = new Slide("1");
        Slide puzzle = new Slide("2");
        Slide empty = new Slide("3");
        SlideSelection ask = new SlideSelection("4");
        SlideSelection answer = new SlideSelection("5");
        SlideSelection silent = new SlideSelection("13");
        // Selection ask holds two texts: text 14 leads to selection 13 and text 6 leads to
        // selection 5. Text 7 of answer then leads to slide 2.
        ask.addText(text("14", "13"));
        ask.addText(text("6", "5"));
        answer.addText(text("7", "2"));
        start.getSelections().add(ask);
        start.getSelections().add(answer);
        start.getSelections().add(silent);
        // The object spans x 600–700 and y 100–200, so the click at (650, 150) lands on its
        // middle.
        MelroTroObject back = new MelroTroObject("8", 600, 100, 100, 100);
        back.setTarget("1");
        puzzle.getObjects().add(back);
        DefaultPlugin board = new DefaultPlugin();
        board.init("9");
        board.generatePuzzle();
        puzzle.setPlugin(board);
        EmptyPlugin none = new EmptyPlugin();
        none.init("10");
        empty.setPlugin(none);
        story.addSlide(start);
        story.addSlide(puzzle);
        story.addSlide(empty);
        new File("projects/" + title).mkdirs();
        // The file name repeats the folder name, the layout the player is given through
        // load(title, …).
        try (FileOutputStream out = new FileOutputStream("projects/" + title + "/" + title + ".xml")) {
            story.save(new Properties()).storeToXML(out, "", "UTF-8");
        }
        new DialogUtil("default").save(title, "default");

        SwingUtilities.invokeAndWait(() -> {
            player = new SelbeRo(true);
            player.load(title, null);
        });
        // Right after loading, the first slide and its first selection are current, and with no
        // plugin on slide 1 there is no game.
        assertEquals("1", ((Slide) field("currentSlide")).getUid());
        assertEquals("4", ((SlideSelection) field("currentSelection")).getUid());
        assertNull(field("gamePlugin"));

        // In this layout the click at y 455 lands on text 6 and, after the switch, on text 7. The
        // click at y 425 lands on text 14.
        click(100, 455);
        assertEquals("5", ((SlideSelection) field("currentSelection")).getUid());
        click(100, 455);
        assertEquals("2", ((Slide) field("currentSlide")).getUid());
        GamePlugin game = (GamePlugin) field("gamePlugin");
        assertNotNull(game);
        DefaultPlugin played = (DefaultPlugin) game.getPlugin();
        // The plugin is stopped before counting so the board cannot change under the assert.
        played.kill();
        assertEquals(25, played.getSlideObjects("cards").size());

        click(650, 150);
        assertEquals("1", ((Slide) field("currentSlide")).getUid());
        assertNull(field("gamePlugin"));

        SwingUtilities.invokeAndWait(() -> player.setCurrentSlide(story.getSlide("3")));
        assertNull(field("gamePlugin"));
        // Slide 1's text boxes were showing just before, so an empty list shows they are dropped
        // on the switch.
        assertEquals(0, ((ArrayList<GameSlideText>) field("texts")).size());

        SwingUtilities.invokeAndWait(() -> player.setCurrentSlide(story.getSlide("1")));
        click(100, 425);
        // Selection 13 has no texts at all, yet the player still switches to it.
        assertEquals("13", ((SlideSelection) field("currentSelection")).getUid());

        SlideSelection lines = new SlideSelection("11");
        lines.addText(text("12", null));
        // Two line breaks, one of them trailing, are laid out as three line strings.
        lines.getTexts().get(0).setText("Open \n the door\n");
        SwingUtilities.invokeAndWait(() -> player.setCurrentSelection(lines));
        assertEquals(3, ((ArrayList<GameSlideText>) field("texts")).get(0).getTextStrings().size());
    }
}
