/*
 * Holds one search string with the color its matches are painted in.
 */
package garnolia.scriptplugin;

import java.awt.Color;

public class ScriptPattern {
    public ScriptPattern(String text, Color color) {
        this.text = text;
        this.color = color;
    }

    String text;
    Color color;
}
