/*
 * Checks that a Story saved into a Properties and loaded into a fresh Story with the same name
 * gets back what was saved. Each test builds a story, saves it, loads it into a new instance and
 * reads the result through the getters. One test also runs the save through XML text. The others
 * look at an empty story and at fields that were never set.
 */
package melrotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class StoryTest {

    /**
     * A story saved to XML, as the editor writes it, and loaded again keeps its slides, objects,
     * selections, texts, targets and its not yet chosen plugin.
     */
    @Test
    void saveAndLoadKeepTheStoryWhole() throws Exception {
        // Uids are short numeric strings so that targets can name them. Text 6 targets slide 3 and
        // text 8 targets selection 4, which shows a target may name either a slide or a selection.
        Story story = new Story("Demo");
        story.setTitle("1");
        Slide first = new Slide("2");
        Slide second = new Slide("3");
        story.addSlide(first);
        story.addSlide(second);
        SlideSelection selection = new SlideSelection("4");
        selection.setName("5");
        SlideText toSlide = new SlideText("6");
        toSlide.setText("7");
        toSlide.setTarget("3");
        SlideText toSelection = new SlideText("8");
        toSelection.setText("9");
        toSelection.setTarget("4");
        selection.addText(toSlide);
        selection.addText(toSelection);
        first.getSelections().add(selection);
        // The test later reads 70 back through getWidth, so the third number is the width that the
        // save must keep.
        MelroTroObject object = new MelroTroObject("10", 5, 6, 70, 80);
        object.setTarget("3");
        first.getObjects().add(object);
        EmptyPlugin plugin = new EmptyPlugin();
        // The loaded slide 3 must again hold an EmptyPlugin whose uid is 11, so the save has to
        // carry both the plugin's kind and its uid.
        plugin.init("11");
        second.setPlugin(plugin);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Going through storeToXML and loadFromXML with UTF-8 checks that everything the save puts
        // in still holds once it is written as XML and parsed back.
        story.save(new Properties()).storeToXML(out, "", "UTF-8");
        Properties p = new Properties();
        p.loadFromXML(new ByteArrayInputStream(out.toByteArray()));
        // A new instance with the same name ensures nothing is shared with the saved story, so
        // each assert below depends on the load alone.
        Story loaded = new Story("Demo");
        loaded.load(p);

        assertEquals(2, loaded.getSlides().size());
        // getSlide takes a uid, not an index, so "2" is the first slide added.
        Slide loadedFirst = loaded.getSlide("2");
        SlideSelection loadedSelection = loadedFirst.getSelections().get(0);
        assertEquals("5", loadedSelection.getName());
        assertEquals(2, loadedSelection.getTexts().size());
        assertEquals("7", loadedSelection.getText("6").getText());
        assertEquals("3", loadedSelection.getText("6").getTarget());
        assertEquals("9", loadedSelection.getText("8").getText());
        assertEquals("4", loadedSelection.getText("8").getTarget());
        SlideObject loadedObject = loadedFirst.getObjects().get(0);
        assertEquals("3", loadedObject.getTarget());
        assertEquals(70, loadedObject.getWidth());
        assertTrue(loaded.getSlide("3").getPlugin() instanceof EmptyPlugin);
        // The uid check shows the plugin comes back as the one that was saved, not merely as some
        // new EmptyPlugin.
        assertEquals("11", loaded.getSlide("3").getPlugin().getUid());
    }

    /**
     * A project saved before any slide was added loads as an empty story.
     */
    @Test
    void aStoryWithoutSlidesLoadsEmpty() {
        Story story = new Story("Blank");
        story.setTitle("1");
        Story loaded = new Story("Blank");
        loaded.load(story.save(new Properties()));
        assertTrue(loaded.getSlides().isEmpty());
        // With no slides there is nothing to show, and getCurrentSlide gives null rather than
        // failing.
        assertNull(loaded.getCurrentSlide());
    }

    /**
     * Unset titles, names and references stay unset through a save and load, and an object's
     * index and inset come back.
     */
    @Test
    void unsetFieldsStayUnsetAndLayoutComesBack() {
        Story story = new Story("Untitled");
        Slide slide = new Slide("1");
        SlideSelection selection = new SlideSelection("2");
        slide.getSelections().add(selection);
        MelroTroObject object = new MelroTroObject("3", 5, 6, 70, 80);
        // Index 2 and 4 and inset 7 and 9 are four different values, so a load that swapped any
        // two of these fields would fail an assert.
        object.setIndexX(2);
        object.setIndexY(4);
        object.setInsetX(7);
        object.setInsetY(9);
        slide.getObjects().add(object);
        story.addSlide(slide);

        Story loaded = new Story("Untitled");
        loaded.load(story.save(new Properties()));

        // The story, slide, selection and object are never given a title, name or reference, and
        // assertNull shows each comes back as null rather than as some text.
        assertNull(loaded.getTitle());
        Slide loadedSlide = loaded.getSlide("1");
        assertNull(loadedSlide.getTitle());
        assertNull(loadedSlide.getBackgroundRef());
        assertNull(loadedSlide.getSelections().get(0).getName());
        SlideObject loadedObject = loadedSlide.getObjects().get(0);
        assertNull(loadedObject.getName());
        assertNull(loadedObject.getImageRef());
        assertNull(loadedObject.getIconRef());
        assertNull(loadedObject.getTarget());
        assertEquals(2, loadedObject.getIndexX());
        assertEquals(4, loadedObject.getIndexY());
        assertEquals(7, loadedObject.getInsetX());
        assertEquals(9, loadedObject.getInsetY());
    }
}
