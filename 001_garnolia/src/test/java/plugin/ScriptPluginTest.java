package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrotro.SlideObject;
import selbero.GamePlugin;

class ScriptPluginTest {

    /**
     * Started on the Swing thread as Test &amp; run starts it, the script creates and adds its
     * object, gets ticks and presses, and the player draws it; lines that mention imports, instances
     * or Java objects are dropped before it runs.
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
                "function onTimeElapsed(t) { box.moveBy(1, 0); }",
                "function onPressed(x, y) { box.setPosition(x, 300 + y); }"));
        SwingUtilities.invokeAndWait(plugin::start);

        assertEquals(1, plugin.getScriptObjects().size());
        SlideObject box = plugin.getScriptObjects().get(0);
        assertEquals(10, plugin.getFrequenceTime());
        Thread.sleep(300);
        assertTrue(box.getAnchorX() > 1 && box.getAnchorX() < 5000, "x: " + box.getAnchorX());
        plugin.onPressed(200, 7);
        assertEquals(307, box.getAnchorY());
        GamePlugin game = new GamePlugin();
        game.setPlugin(plugin);
        BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
        game.draw(image.createGraphics());
        assertTrue(IntStream.range(0, 800).anyMatch(x -> image.getRGB(x, 307) == Color.red.getRGB()),
                "the player draws the script's object");
        plugin.kill();
    }
}
