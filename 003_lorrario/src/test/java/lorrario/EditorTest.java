package lorrario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrotro.EmptyPlugin;
import melrotro.Slide;
import melrotro.Story;

class EditorTest {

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
        Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new Editor());
        EditorStoryPane pane = editor[0].getStoryPane();
        Story story = new Story("");
        story.setTitle(editor[0].getDialogUtil().addDialog("1", title));
        Slide pluginSlide = new Slide("2");
        pluginSlide.setPlugin(new EmptyPlugin());
        pluginSlide.getPlugin().init("3");
        story.addSlide(pluginSlide);
        SwingUtilities.invokeAndWait(() -> {
            pane.setStory(story);
            pane.setStory(null);
        });
        assertSame(story, pane.getStory());

        editor[0].saveProject();
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("projects/" + title + "/" + title + ".xml")) {
            p.loadFromXML(in);
        }
        Story loaded = new Story(title);
        loaded.load(p);
        assertTrue(loaded.getSlides().get(0).hasPlugin());
        try (Stream<Path> paths = Files.walk(Path.of("projects", title))) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
