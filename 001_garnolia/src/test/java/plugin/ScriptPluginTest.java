package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrotro.SlideObject;

class ScriptPluginTest {

    /**
     * Started on the Swing thread as Test &amp; run starts it, the script creates and adds its
     * object, gets ticks and presses; lines that mention imports, instances or Java objects are
     * dropped before it runs.
     */
    @Test
    void aScriptRunsWithTicksAndPresses() throws Exception {
        ScriptPlugin plugin = new ScriptPlugin();
        plugin.init("1");
        plugin.setScript(String.join("\n",
                "script.addEventListener('onPressed');",
                "script.addThreadListener(10);",
                "var box = script.createScriptObject(1, 2, 30, 40, 'ffff0000');",
                "script.addScriptObject(box);",
                "box.moveBy(5000, 0); // instance",
                "box.moveBy(5000, 0); // import",
                "script.getAllSlideObjects().put('boxes', script.getScriptObjects());",
                "function onTimeElapsed(t) { box.moveBy(1, 0); }",
                "function onPressed(x, y) { box.setPosition(x, 300 + y); }"));
        SwingUtilities.invokeAndWait(plugin::start);

        assertEquals(1, plugin.getScriptObjects().size());
        SlideObject box = plugin.getScriptObjects().get(0);
        assertSame(box, plugin.getSlideObjects("boxes").get(0));
        assertEquals(10, plugin.getFrequenceTime());
        Thread.sleep(300);
        assertTrue(box.getAnchorX() > 1 && box.getAnchorX() < 5000, "x: " + box.getAnchorX());
        plugin.onPressed(200, 7);
        assertEquals(307, box.getAnchorY());
        plugin.kill();
    }
}
