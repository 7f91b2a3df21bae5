/*
 * Swing-level tests of the editor. Most tests build an Editor on the Swing thread, often with a
 * small Story of slides, selections, texts and objects whose uids are plain numbers. They drive
 * its panes through actionPerformed with the Editor command constants, through synthetic mouse
 * events, or by painting into an offscreen image, and then check the story or the panes. A polling
 * helper thread closes or answers the dialogs the commands open. Tests that save or build write
 * under projects/ and games/ with a nanoTime title and delete those folders afterwards.
 */
package lorrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrotro.EmptyPlugin;
import melrotro.MelroTroObject;
import melrotro.Slide;
import melrotro.SlideSelection;
import melrotro.SlideText;
import melrotro.Story;
import plugin.ScriptPlugin;
import selbero.SelbeRo;

public class EditorTest {

    /**
     * Some panes compare their commands with these literals, so the labels must equal them.
     */
    @Test
    void labelsEqualTheCommandsThePanesCompare() {
        assertEquals("edit story", Editor.EDIT_STORY);
        assertEquals("edit selection", Editor.EDIT_SELECTION);
        assertEquals("done", Editor.DONE);
        assertEquals("test & run", Editor.TEST_RUN);
        assertEquals("help", Editor.HELP);
        assertEquals("about", Editor.ABOUT);
        assertEquals("todo", Editor.TODO);
    }

    /**
     * A cancelled load keeps the current story, which still saves, with the plugin slide that Add
     * plugin made before a plugin was chosen.
     */
    @Test
    void aCancelledLoadKeepsTheStoryAndItSaves() throws Exception {
        String title = "EditorTest" + System.nanoTime();
        Editor editor = editor();
        EditorStoryPane pane = editor.getStoryPane();
        Story story = new Story("");
        // addDialog returns the key "1", and the story stores it as its title; the saved file is
        // expected under the title's text, as projects/<title>/<title>.xml.
        story.setTitle(editor.getDialogUtil().addDialog("1", title));
        Slide pluginSlide = new Slide("2");
        pluginSlide.setPlugin(new EmptyPlugin());
        pluginSlide.getPlugin().init("3");
        story.addSlide(pluginSlide);
        SwingUtilities.invokeAndWait(() -> {
            pane.setStory(story);
            // A null story stands for the cancelled load; the pane must keep the story it had.
            pane.setStory(null);
        });
        assertSame(story, pane.getStory());

        editor.saveProject();
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("projects/" + title + "/" + title + ".xml")) {
            p.loadFromXML(in);
        }
        Story loaded = new Story(title);
        loaded.load(p);
        // The plugin slide is the only slide, so it is at index 0, and it must come back from the
        // file still holding a plugin.
        assertTrue(loaded.getSlides().get(0).hasPlugin());
        delete(Path.of("projects", title));
    }

    private static void delete(Path dir) throws Exception {
        // Deepest paths come first, so each folder is empty when it is deleted.
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static Editor editor() throws Exception {
        // The array carries the Editor out of the lambda, which builds it on the Swing thread.
        Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new Editor());
        return editor[0];
    }

    private static SlideComponentPane box(EditorStoryPane pane, Slide slide) {
        // Slide boxes sit in the palette layer; gives the box whose loadable is this very slide,
        // or null.
        for (Component c : pane.getComponentsInLayer(JLayeredPane.PALETTE_LAYER)) {
            if (((SlideComponentPane) c).getLoadable() == slide) {
                return (SlideComponentPane) c;
            }
        }
        return null;
    }

    /**
     * A box menu closed by a click elsewhere leaves its box unselected, so the next box action
     * acts on the box whose menu was used; a slide's box points at the targets of its objects.
     */
    @Test
    void boxActionsActOnTheBoxWhoseMenuWasUsed() throws Exception {
        Editor editor = editor();
        EditorStoryPane pane = editor.getStoryPane();
        Story story = new Story("");
        Slide one = new Slide("1");
        Slide five = new Slide("5");
        // The object's target "5" links slide one to slide five, which the last check expects
        // among box one's targets.
        MelroTroObject door = new MelroTroObject("6", 1, 1, 10, 10);
        door.setTarget("5");
        one.getObjects().add(door);
        story.addSlide(one);
        story.addSlide(five);
        // The editor is shown in a real frame so that the popup menus and the mouse press act on
        // components on screen.
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(editor);
            frame.pack();
            frame.setVisible(true);
            pane.setStory(story);
            pane.setStory(story);
            box(pane, one).showPopupMenu(5, 5);
        });
        SwingUtilities.invokeAndWait(() -> {
            // A left press at 700, 400, away from both boxes, closes the first menu without an
            // action.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 700, 400, 1, false, MouseEvent.BUTTON1));
            box(pane, five).showPopupMenu(5, 5);
            // Edit slide is expected to open slide five, whose menu was shown last, and not slide
            // one.
            pane.actionPerformed(new ActionEvent(pane, 0, Editor.EDIT_SLIDE));
        });
        assertSame(five, editor.getSlidePane().getSlide());
        assertTrue(box(pane, one).getTargets().contains("5"));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The slide pane shows the quick selection of its own slide only, draws texts that hold line
     * breaks, and analyzes what was added after the slide was opened.
     */
    @Test
    void theSlidePaneShowsTheSlideAsItIsNow() throws Exception {
        Editor editor = editor();
        EditorSlidePane slidePane = editor.getSlidePane();
        Story story = new Story("");
        Slide hall = new Slide("1");
        Slide yard = new Slide("2");
        story.addSlide(hall);
        story.addSlide(yard);
        SlideSelection choice = new SlideSelection("3");
        SlideText text = new SlideText("4");
        // The text has both an inner and a trailing line break; it is drawn as the three lines of
        // the quick selection.
        text.setText("Open \n the door\n");
        choice.addText(text);
        hall.getSelections().add(choice);
        // The image matches the pane's size and is painted into twice; its pixel at 400, 421 is
        // read for its blue byte.
        BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            editor.getStoryPane().setStory(story);
            slidePane.setSize(800, 480);
            slidePane.setSlide(hall);
            slidePane.paint(image.createGraphics());
        });
        // the top edge of the quick selection's three lines
        assertTrue((image.getRGB(400, 421) & 0xff) < 100, "hall shows its selection");
        SwingUtilities.invokeAndWait(() -> {
            // Yard has no selection, so the second paint must leave that pixel light.
            slidePane.setSlide(yard);
            slidePane.paint(image.createGraphics());
            // An object and a selection are added after yard was opened; analyze must then give
            // one palette box for each, two in all.
            yard.getObjects().add(new MelroTroObject("5", 1, 1, 10, 10));
            yard.getSelections().add(new SlideSelection("6"));
            slidePane.actionPerformed(new ActionEvent(slidePane, 0, Editor.ANALYZE));
        });
        assertTrue((image.getRGB(400, 421) & 0xff) > 200, "yard shows no selection");
        assertEquals(2, slidePane.getComponentsInLayer(JLayeredPane.PALETTE_LAYER).length);
    }

    /**
     * Each new player, from Help or Test & run, replaces the one running before.
     */
    @Test
    void eachNewPlayerReplacesTheOneBefore() throws Exception {
        Editor editor = editor();
        EditorStoryPane pane = editor.getStoryPane();
        SwingUtilities.invokeAndWait(() -> pane.actionPerformed(new ActionEvent(pane, 0, Editor.HELP)));
        SelbeRo first = editor.getSlideGame();
        SwingUtilities.invokeAndWait(() -> pane.actionPerformed(new ActionEvent(pane, 0, Editor.HELP)));
        SelbeRo second = editor.getSlideGame();
        assertNotSame(first, second);
        // The first player's window is no longer displayable once the second player replaces it.
        assertFalse(SwingUtilities.getWindowAncestor(first).isDisplayable());
        // Kills the second player so that it does not outlive the test.
        SwingUtilities.invokeAndWait(second::kill);
    }

    /**
     * Build copies a project whose title holds the word "projects" to games/.
     */
    @Test
    void aTitleHoldingProjectsBuilds() throws Exception {
        // The title holds "projects", and the built file must still land at
        // games/<title>/<title>.xml.
        String title = "Oldprojects" + System.nanoTime();
        Editor editor = editor();
        Story story = new Story("");
        story.setTitle(editor.getDialogUtil().addDialog("1", title));
        story.addSlide(new Slide("2"));
        SwingUtilities.invokeAndWait(() -> editor.getStoryPane().setStory(story));
        editor.buildProject();
        try {
            assertTrue(new File("games/" + title + "/" + title + ".xml").isFile());
        } finally {
            delete(Path.of("projects", title));
            delete(Path.of("games", title));
        }
    }

    /**
     * The plugin pane shows the editor of its slide's plugin, and none for a plugin without one or
     * a slide without a plugin, which still paints.
     */
    @Test
    void thePluginPaneShowsOnlyTheEditorOfItsSlide() throws Exception {
        Editor editor = editor();
        Slide first = new Slide("1");
        ScriptPlugin script = new ScriptPlugin();
        script.init("2");
        first.setPlugin(script);
        Slide second = new Slide("3");
        second.setPlugin(new EmptyPlugin());
        second.getPlugin().init("4");
        EditorPluginPane pluginPane = new EditorPluginPane(editor);
        SwingUtilities.invokeAndWait(() -> pluginPane.setSlide(first));
        // A script plugin brings one editor component; an EmptyPlugin brings none.
        assertEquals(1, pluginPane.getComponentCount());
        SwingUtilities.invokeAndWait(() -> pluginPane.setSlide(second));
        assertEquals(0, pluginPane.getComponentCount());
        SwingUtilities.invokeAndWait(() -> {
            pluginPane.setSize(800, 480);
            // A slide without a plugin; the test only needs paint to run without an exception.
            pluginPane.setSlide(new Slide("5"));
            pluginPane.paint(new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB).createGraphics());
        });
    }

    /**
     * Hands the next dialog that shows to the action, on the Swing thread.
     */
    public static void onTheNextDialog(Consumer<JDialog> action) {
        // Polls every 25 ms, 400 times, about ten seconds in all, for a showing JDialog. It hands
        // the first one found to the action and ends, and it gives up silently if none shows.
        // Callers start it before the command that opens the dialog, since they then wait inside
        // invokeAndWait.
        new Thread(() -> {
            for (int i = 0; i < 400; i++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // invokeLater puts the action on the Swing thread, where the dialog's
                        // components may be touched.
                        SwingUtilities.invokeLater(() -> action.accept((JDialog) window));
                        return;
                    }
                }
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }).start();
    }

    /**
     * Closes the next dialog that shows with its window's close button.
     */
    private static void closeTheNextDialog() {
        // A WINDOW_CLOSING event is what the window's close button sends.
        onTheNextDialog(dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    }

    /**
     * A confirmation, choice or title dialog closed with its window's close button changes
     * nothing: no slide or plugin slide is removed, no plugin or target is set, no title is lost.
     */
    @Test
    void aClosedDialogChangesNothing() throws Exception {
        Editor editor = editor();
        EditorStoryPane pane = editor.getStoryPane();
        Story story = new Story("");
        Slide plain = new Slide("1");
        plain.setTitle("2");
        Slide pluginSlide = new Slide("3");
        EmptyPlugin plugin = new EmptyPlugin();
        plugin.init("4");
        pluginSlide.setPlugin(plugin);
        SlideSelection selection = new SlideSelection("5");
        SlideText text = new SlideText("6");
        text.setTarget("3");
        selection.addText(text);
        plain.getSelections().add(selection);
        story.addSlide(plain);
        story.addSlide(pluginSlide);
        SwingUtilities.invokeAndWait(() -> pane.setStory(story));

        // Selecting the box marks the slide that the remove command is to act on.
        box(pane, plain).setSelected(true);
        closeTheNextDialog();
        SwingUtilities.invokeAndWait(() -> pane.actionPerformed(new ActionEvent(pane, 0, Editor.REMOVE_SLIDE)));
        box(pane, pluginSlide).setSelected(true);
        closeTheNextDialog();
        SwingUtilities.invokeAndWait(() -> pane.actionPerformed(new ActionEvent(pane, 0, Editor.REMOVE_PLUGIN)));
        // Neither the plain slide nor the plugin slide was removed.
        assertEquals(2, story.getSlides().size());

        EditorPluginPane pluginPane = new EditorPluginPane(editor);
        closeTheNextDialog();
        SwingUtilities.invokeAndWait(() -> {
            pluginPane.setSlide(pluginSlide);
            pluginPane.actionPerformed(new ActionEvent(pluginPane, 0, "available plugins"));
        });
        assertSame(plugin, pluginSlide.getPlugin());

        EditorSelectionPane selectionPane = editor.getSelectionPane();
        closeTheNextDialog();
        SwingUtilities.invokeAndWait(() -> {
            selectionPane.setSelection(selection, plain);
            // The command names the text by its uid after an underscore, here text 6.
            selectionPane.actionPerformed(new ActionEvent(selectionPane, 0, Editor.SET_TARGET + "_6"));
        });
        assertEquals("3", text.getTarget());

        EditorSlidePane slidePane = editor.getSlidePane();
        closeTheNextDialog();
        SwingUtilities.invokeAndWait(() -> {
            slidePane.setSlide(plain);
            slidePane.actionPerformed(new ActionEvent(slidePane, 0, Editor.SET_TITLE));
        });
        // The title key "2" set above is unchanged.
        assertEquals("2", plain.getTitle());
    }

    /**
     * In add-object mode a click without a drag adds nothing, and the next drag adds a box from
     * where it was pressed.
     */
    @Test
    void aClickWithoutADragLeavesTheNextBoxWhereItIsDrawn() throws Exception {
        Editor editor = editor();
        EditorSlidePane slidePane = editor.getSlidePane();
        Story story = new Story("");
        Slide slide = new Slide("1");
        story.addSlide(slide);
        SwingUtilities.invokeAndWait(() -> {
            editor.getStoryPane().setStory(story);
            slidePane.setSlide(slide);
            slidePane.actionPerformed(new ActionEvent(slidePane, 0, Editor.ADD_OBJECT));
            mouse(slidePane, MouseEvent.MOUSE_PRESSED, 30, 30);
            // Press and release at one point, with no drag between them.
            mouse(slidePane, MouseEvent.MOUSE_RELEASED, 30, 30);
            mouse(slidePane, MouseEvent.MOUSE_PRESSED, 100, 120);
            mouse(slidePane, MouseEvent.MOUSE_DRAGGED, 160, 200);
            // Drag from 100, 120 to 160, 200; the one object must be anchored at the press point.
            mouse(slidePane, MouseEvent.MOUSE_RELEASED, 160, 200);
        });
        assertEquals(1, slide.getObjects().size());
        assertEquals(100, slide.getObjects().get(0).getAnchorX());
        assertEquals(120, slide.getObjects().get(0).getAnchorY());
    }

    /**
     * Sends a left-button event with one click and no modifiers; dispatchEvent delivers it at
     * once.
     */
    private static void mouse(Component target, int id, int x, int y) {
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false,
                MouseEvent.BUTTON1));
    }
}
