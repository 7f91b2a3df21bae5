package garnolia.scriptplugin;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * Paints the matches of one word in its color; a null color paints in the selection color.
 */
public class ScriptHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

    Color color;

    public ScriptHighlightPainter(Color color) {
        super(color);
        this.color = color;
    }
}
