/*
 * Checks that the script editor's new command gives the slide a fresh ScriptPlugin, and that test
 * & run then runs that new plugin and not the old one.
 */
package garnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorrario.Editor;
import melrotro.Slide;
import plugin.ScriptPlugin;

class EditorScriptPluginTest {

    /**
     * After "new", test &amp; run runs the new plugin of the slide, also with a script that asks
     * for no ticks.
     */
    @Test
    void afterNewTestAndRunRunsTheNewScript() throws Exception {
        ScriptPlugin old = new ScriptPlugin();
        old.init("1");
        // An empty script makes no objects, so the old plugin's count of 0 at the end shows that
        // it never ran the new script.
        old.setScript("");
        Slide slide = new Slide("2");
        slide.setPlugin(old);
        SwingUtilities.invokeAndWait(() -> {
            EditorScriptPlugin scriptEditor = new EditorScriptPlugin();
            Editor editor = new Editor();
            scriptEditor.setEditor(editor);
            scriptEditor.setUidCounter(editor.getUidCounter());
            scriptEditor.setSlide(slide);
            scriptEditor.actionPerformed(new ActionEvent(scriptEditor, 0, "new"));
            // The script is typed into the editor's JSScriptPane child; its one call adds a single
            // object.
            for (Component c : scriptEditor.getComponents()) {
                if (c instanceof JSScriptPane) {
                    ((JSScriptPane) c).setText("script.addScriptObject(script.createScriptObject(1, 2, 3, 4, 'ff00ff00'));");
                }
            }
            scriptEditor.actionPerformed(new ActionEvent(scriptEditor, 0, Editor.TEST_RUN));
        });
        ScriptPlugin now = (ScriptPlugin) slide.getPlugin();
        assertNotSame(old, now);
        assertEquals(1, now.getScriptObjects().size());
        assertEquals(0, old.getScriptObjects().size());
        // Kills the running plugin before the test ends.
        now.kill();
    }
}
