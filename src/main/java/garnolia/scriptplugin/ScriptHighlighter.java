/*
 * A default Swing highlighter whose two-argument addHighlight always paints with one painter
 * chosen when it is built.
 */
package garnolia.scriptplugin;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class ScriptHighlighter extends DefaultHighlighter {
    public ScriptHighlighter(Color color) {
        // Field initializers run before this body, so sharedPainter already exists when a null
        // color selects it.
        painter = color == null ? sharedPainter : new ScriptHighlightPainter(color);
    }

    public Object addHighlight(int p0, int p1) throws BadLocationException {
        return addHighlight(p0, p1, painter);
    }

    protected final Highlighter.HighlightPainter sharedPainter = new ScriptHighlightPainter(null);
    Highlighter.HighlightPainter painter;
}
