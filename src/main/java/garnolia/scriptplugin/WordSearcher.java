/*
 * Highlights every occurrence of registered strings in a text component's document. addPattern
 * appends to two parallel lists, patterns and painters, which search walks by shared index. search
 * first strips earlier highlights painted by ScriptHighlightPainter, then scans the whole document
 * text for each pattern and returns the highest match offset, or -1.
 */
package garnolia.scriptplugin;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class WordSearcher {
    private ArrayList<ScriptPattern> patterns = new ArrayList<ScriptPattern>();
    protected JTextComponent comp;

    public WordSearcher(JTextComponent comp) {
        this.comp = comp;
    }

    public void addPattern(String text, Color color) {
        patterns.add(new ScriptPattern(text, color));
        ScriptHighlightPainter shp = new ScriptHighlightPainter(color);
        painters.add(shp);
    }

    public int search() {
        int startFrom = -1;
        //clear previous highlights
        Highlighter highlighter = comp.getHighlighter();
        Highlighter.Highlight[] highlights = highlighter.getHighlights();
        for (int i = 0; i < highlights.length; i++) {
            Highlighter.Highlight h = highlights[i];
            
            if (h.getPainter() instanceof ScriptHighlightPainter) {
                highlighter.removeHighlight(h);
            }
        }
        
        // Returning here still leaves the old highlights removed, so an empty pattern list just
        // erases them.
        if (patterns == null || patterns.size() == 0) {
            return -1;
        }

        final Document doc = comp.getDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ble) {
            return -1;
        }

        Highlighter.HighlightPainter painter = null;
        for (int i = 0; i < painters.size(); i++) {
            ScriptPattern pattern = patterns.get(i);
            painter = painters.get(i);

            int stop = pattern.text.length();
            // an empty word would match at the same offset forever
            if (stop == 0) {
                continue;
            }
            int lastIndex = 0;

            // Matches never overlap, because the scan resumes at endIndex: "aa" in "aaaa" is found
            // at 0 and 2, not 1.
            while ((lastIndex = text.indexOf(pattern.text, lastIndex)) != -1) {
                int endIndex = lastIndex + stop;
                try {
                    // A ScriptHighlightPainter is used only when its color equals the pattern's
                    // color; any other painter is always applied.
                    if (painter instanceof ScriptHighlightPainter) {
                        if (((ScriptHighlightPainter)painter).color.equals(pattern.color)) {
                            highlighter.addHighlight(lastIndex, endIndex, painter);
                        }
                    } else {
                        highlighter.addHighlight(lastIndex, endIndex, painter);
                    }
                } catch (BadLocationException ble) {
                }

                // startFrom keeps the largest offset over all patterns, so matches at 5 and 12
                // leave 12.
                if (startFrom == -1) {
                    startFrom = lastIndex;
                } else if(startFrom < lastIndex) {
                    startFrom = lastIndex;
                }
                lastIndex = endIndex;
            }
        }
        
        return startFrom;
    }

    /**
     * Kept parallel to patterns: index i of each list comes from the same addPattern call.
     */
    protected ArrayList<Highlighter.HighlightPainter> painters = new ArrayList<Highlighter.HighlightPainter>();
}
