/*
 * Checks WordSearcher's colored marks on a JEditorPane that holds one word once and another word
 * twice.
 */
package garnolia.scriptplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;

class WordSearcherTest {

    /**
     * Each word is marked wherever it stands, in its own color, and a new search replaces the
     * marks of the last one.
     */
    @Test
    void wordsAreMarkedInTheirColors() {
        JEditorPane pane = new JEditorPane();
        pane.setText("function f() { script.kill(); script.go(); }");
        WordSearcher searcher = new WordSearcher(pane);
        searcher.addPattern("function", Color.blue);
        searcher.addPattern("script", Color.cyan);

        // "function" starts at 0 and "script" at 15 and 30; the expected 30 is the start of the
        // last match.
        assertEquals(30, searcher.search());
        // Searching again gives the same result and, as checked below, still three marks rather
        // than six.
        assertEquals(30, searcher.search());
        Highlighter.Highlight[] marks = pane.getHighlighter().getHighlights();
        assertEquals(3, marks.length);
        assertEquals(0, marks[0].getStartOffset());
        // 8 is the length of "function".
        assertEquals(8, marks[0].getEndOffset());
        assertEquals(Color.blue, ((DefaultHighlighter.DefaultHighlightPainter) marks[0].getPainter()).getColor());
        assertEquals(15, marks[1].getStartOffset());
        assertEquals(Color.cyan, ((DefaultHighlighter.DefaultHighlightPainter) marks[1].getPainter()).getColor());
        assertEquals(30, marks[2].getStartOffset());
    }
}
