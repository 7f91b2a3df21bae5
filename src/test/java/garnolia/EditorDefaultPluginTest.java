/*
 * Drives EditorDefaultPlugin's layout and type amount commands on the Swing thread, first on a
 * slide without a puzzle and then on one holding a DefaultPlugin. It reads the value shown by the
 * spinner in the dialog that the command opens. A helper thread answers that dialog, because the
 * command runs inside invokeAndWait.
 */
package garnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorrario.EditorTest;
import melrotro.Slide;
import plugin.DefaultPlugin;

class EditorDefaultPluginTest {

    /**
     * Depth-first search of the component tree; gives the first JSpinner found, or null if there
     * is none.
     */
    private static JSpinner spinner(Container container) {
        for (Component c : container.getComponents()) {
            JSpinner found = c instanceof JSpinner ? (JSpinner) c
                    : c instanceof Container ? spinner((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Answers the next dialog that shows with "no", and gives the value its spinner showed.
     */
    private static CompletableFuture<Object> answerNo() {
        CompletableFuture<Object> shown = new CompletableFuture<Object>();
        EditorTest.onTheNextDialog(dialog -> {
            // The JOptionPane is taken to be the first child of the dialog's content pane.
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            shown.complete(spinner(pane).getValue());
            pane.setValue("no");
        });
        return shown;
    }

    /**
     * Layout and type amount do nothing before a puzzle exists; the type amount of a puzzle of
     * width 3 without a usable type count starts at the spinner's least value.
     */
    @Test
    void layoutAndTypeAmountNeedAPuzzleAndStartWithinTheSpinner() throws Exception {
        EditorDefaultPlugin puzzleEditor = new EditorDefaultPlugin();
        Slide slide = new Slide("1");
        // No answerer is set up yet, so a dialog opened by either command here would be left open.
        SwingUtilities.invokeAndWait(() -> {
            puzzleEditor.setSlide(slide);
            puzzleEditor.actionPerformed(new ActionEvent(puzzleEditor, 0, "layout"));
            puzzleEditor.actionPerformed(new ActionEvent(puzzleEditor, 0, "type amount"));
        });
        DefaultPlugin puzzle = new DefaultPlugin();
        puzzle.init("2");
        puzzle.setSize(3);
        // A max type count of 0 is the case with no usable type count.
        puzzle.setMaxTypes(0);
        slide.setPlugin(puzzle);
        // This is set up before the command, because the helper polls for a dialog that shows only
        // later.
        CompletableFuture<Object> shown = answerNo();
        SwingUtilities.invokeAndWait(() -> {
            puzzleEditor.setSlide(slide);
            puzzleEditor.actionPerformed(new ActionEvent(puzzleEditor, 0, "type amount"));
        });
        assertEquals(4, shown.get(5, TimeUnit.SECONDS));
    }
}
