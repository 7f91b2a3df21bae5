package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrotro.SlideObject;
import plugin.scriptplugin.ScriptObject;
import selbero.GamePlugin;

class ScriptPluginTest {

    /**
     * Started on the Swing thread as Test &amp; run starts it, the script creates and adds its
     * object, reads back an object var and its list, gets ticks and presses, and the player draws
     * it; lines that mention imports or instances run as written, while other Java classes and
     * new objects of the types the plugin hands out stay out of reach.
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
                "box.createObjectVar('n', 5);",
                "box.setTarget('n' + box.getObjectVar('n') * 3 + ' of ' + script.getScriptObjects().size());",
                "var instances = 1; // import",
                "function onTimeElapsed(t) { box.moveBy(instances, 0); }",
                "function onPressed(x, y) {",
                "  box.setPosition(x, 300 + y);",
                "  try { box.setName(java.lang.System.getProperty('user.dir')); } catch (e) {}",
                "  try { box.setName(box.getClass().getName()); } catch (e) {}",
                "  try { box.setName('' + new java.util.ArrayList().size()); } catch (e) {}",
                "}"));
        SwingUtilities.invokeAndWait(plugin::start);

        assertEquals(1, plugin.getScriptObjects().size());
        SlideObject box = plugin.getScriptObjects().get(0);
        assertEquals("n15 of 1", box.getTarget(), "a number var and the list size read back");
        assertEquals(10, plugin.getFrequenceTime());
        Thread.sleep(300);
        assertTrue(box.getAnchorX() > 1 && box.getAnchorX() < 5000, "x: " + box.getAnchorX());
        plugin.onPressed(200, 7);
        assertEquals(307, box.getAnchorY());
        assertNull(box.getName());
        GamePlugin game = new GamePlugin();
        game.setPlugin(plugin);
        BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
        game.draw(image.createGraphics());
        assertTrue(IntStream.range(0, 800).anyMatch(x -> image.getRGB(x, 307) == Color.red.getRGB()),
                "the player draws the script's object");
        plugin.kill();
    }

    /**
     * A plugin whose script was never set saves; objects that refer to each other and to
     * themselves load once each and stay shared.
     */
    @Test
    void unsetScriptsSaveAndObjectsReferringToEachOtherLoad() {
        ScriptPlugin unset = new ScriptPlugin();
        unset.init("1");
        unset.save(new Properties());

        ScriptObject door = new ScriptObject("2");
        ScriptObject key = new ScriptObject("3");
        door.createObjectVar("key", key);
        door.createObjectVar("self", door);
        key.createObjectVar("door", door);
        Properties p = key.save(door.save(new Properties()));
        ScriptObject loaded = new ScriptObject("2");
        loaded.load(p);
        ScriptObject loadedKey = (ScriptObject) loaded.getObjectVar("key");
        assertSame(loaded, loaded.getObjectVar("self"));
        assertSame(loaded, loadedKey.getObjectVar("door"));
        assertNull(loadedKey.getName());
    }
}
