/*
 * Plays the default puzzle plugin the way the player drives it and checks the board it leaves. The
 * helper at finds a card by its grid index, and swapMakesPair tries a swap on a copy of the type
 * grid. The first test saves and loads the slide, starts the plugin through GamePlugin, drags the
 * first swap that makes a pair and polls until the board settles. The second test calls the
 * private addCards by reflection on a board with marked cards.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import melrotro.Slide;
import melrotro.SlideObject;
import plugin.defaultplugin.Card;
import selbero.GamePlugin;

class DefaultPluginTest {

    /**
     * Searches the list for the card at grid cell (i, j) and gives null when no card sits there.
     * The cast assumes every object in the list is a Card.
     */
    private static Card at(ArrayList<SlideObject> cards, int i, int j) {
        for (SlideObject so : cards) {
            if (so.getIndexX() == i && so.getIndexY() == j) {
                return (Card) so;
            }
        }
        return null;
    }

    /**
     * True when swapping the types of the cards at a and b puts two equal types side by side.
     */
    private static boolean swapMakesPair(int[][] types, int ai, int aj, int bi, int bj) {
        // Clones each row so the swap below never changes the caller's grid, which is reused for
        // every candidate pair.
        int[][] t = new int[types.length][];
        for (int i = 0; i < types.length; i++) {
            t[i] = types[i].clone();
        }
        t[ai][aj] = types[bi][bj];
        t[bi][bj] = types[ai][aj];
        // Both loops use t.length, so the grid must be square. Comparing each cell with its
        // neighbour at i+1 and at j+1 covers every adjacent pair once.
        for (int i = 0; i < t.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if ((i + 1 < t.length && t[i][j] == t[i + 1][j]) || (j + 1 < t.length && t[i][j] == t[i][j + 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A puzzle made in the editor with an image per type, saved with its slide and played as
     * SelbeRo plays it: a press starts a board, a card dragged onto a neighbour that makes a pair
     * swaps, and the ticks score and refill it, every card at its index with its type's image.
     */
    @Test
    void aPairFoundOnTheBoardIsRefilledInPlace() throws Exception {
        DefaultPlugin edited = new DefaultPlugin();
        edited.init("9");
        edited.generatePuzzle();
        // Adds one image per type, named typeN.png, so the asserts below can match each card's
        // image ref to its type.
        for (int type = 0; type < edited.getMaxTypes(); type++) {
            edited.addRandomCardImage("type" + type + ".png");
        }
        Slide slide = new Slide("1");
        slide.setPlugin(edited);
        Slide loaded = new Slide("1");
        // The slide goes through save and load, so the game plays the loaded plugin rather than
        // the edited instance.
        loaded.load(slide.save(new Properties()));

        GamePlugin game = new GamePlugin();
        game.setPlugin(loaded.getPlugin());
        game.start();
        // Per the test's own doc, a press starts a board, and the cards are read only after this
        // press and release.
        game.onPressed(1, 1);
        game.onReleased(1, 1);
        DefaultPlugin plugin = (DefaultPlugin) game.getPlugin();
        ArrayList<SlideObject> board = plugin.getSlideObjects("cards");
        int size = plugin.getSize();
        // The grid is indexed as [indexX][indexY], the same order that swapMakesPair and at use.
        int[][] types = new int[size][size];
        for (SlideObject so : board) {
            Card card = (Card) so;
            types[card.getIndexX()][card.getIndexY()] = card.getType();
            assertEquals("type" + card.getType() + ".png", card.getImageRef());
        }

        Card a = null;
        Card b = null;
        // The scan stops at the first pair found, trying the neighbour at i+1 before the one at
        // j+1.
        for (int i = 0; i < size && b == null; i++) {
            for (int j = 0; j < size && b == null; j++) {
                if (i + 1 < size && swapMakesPair(types, i, j, i + 1, j)) {
                    a = at(board, i, j);
                    b = at(board, i + 1, j);
                } else if (j + 1 < size && swapMakesPair(types, i, j, i, j + 1)) {
                    a = at(board, i, j);
                    b = at(board, i, j + 1);
                }
            }
        }
        assertNotNull(b, "a new board has a possible move");
        // Drags from the centre of card a to the anchor point of card b, as a player's mouse
        // would.
        game.onPressed(a.getCenter()[0], a.getCenter()[1]);
        game.onMoved(b.getAnchorX(), b.getAnchorY());
        game.onReleased(b.getAnchorX(), b.getAnchorY());

        ArrayList<SlideObject> settled = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 300 ms for up to 10 s. A poll counts as still when the list is no longer the
        // original board and no card is moveable. The loop breaks only when two polls in a row
        // return the same still list by identity. For example, list L still, then L again, breaks;
        // a poll that is not still resets settled to null.
        while (System.currentTimeMillis() < end) {
            ArrayList<SlideObject> now = plugin.getSlideObjects("cards");
            boolean still = now != board;
            for (SlideObject so : now) {
                still &= !((Card) so).isMoveable();
            }
            if (still && now == settled) {
                break;
            }
            settled = still ? now : null;
            Thread.sleep(300);
        }
        // The plugin is stopped before the asserts, so a failing assert does not leave it running.
        plugin.kill();
        assertNotNull(settled, "the board was refilled");

        Set<String> cells = new HashSet<String>();
        boolean refilled = false;
        for (SlideObject so : settled) {
            Card card = (Card) so;
            // HashSet.add gives false on a duplicate, so two cards in one cell fail here.
            assertTrue(cells.add(card.getIndexX() + "," + card.getIndexY()));
            assertTrue(card.getIndexX() >= 0 && card.getIndexX() < size && card.getIndexY() >= 0 && card.getIndexY() < size);
            // Anchors follow 10 + 61·index in x and 30 + 61·index in y. For example, index 2 gives
            // x 132 and y 152.
            assertEquals(10 + card.getIndexX() * 61, card.getAnchorX());
            assertEquals(30 + card.getIndexY() * 61, card.getAnchorY());
            assertTrue(card.getType() >= 0 && card.getType() < plugin.getMaxTypes());
            assertEquals("type" + card.getType() + ".png", card.getImageRef());
            // A cell counts as refilled when the old board had no card there or had a card with a
            // different uid.
            refilled |= at(board, card.getIndexX(), card.getIndexY()) == null
                    || !at(board, card.getIndexX(), card.getIndexY()).getUid().equals(card.getUid());
        }
        assertEquals(size * size, settled.size());
        assertTrue(refilled);
        assertFalse(plugin.checkDeath(settled));
    }

    /**
     * A refill from either high edge removes every card of a run, and the cards it keeps keep
     * their name, icon and target.
     */
    @SuppressWarnings("unchecked")
    @Test
    void aRefillTowardLowIndicesRemovesTheWholeRun() throws Exception {
        DefaultPlugin plugin = new DefaultPlugin();
        plugin.init("1");
        plugin.generatePuzzle();
        ArrayList<SlideObject> board = plugin.getSlideObjects("cards");
        // Marks (0,0), (1,0), (2,0), (0,1) and (0,2), an L of five cards; (0,0) is marked twice.
        for (int k = 0; k < 3; k++) {
            at(board, k, 0).setRemoveable(true);
            at(board, 0, k).setRemoveable(true);
        }
        // (4,4) is the far corner of the 5×5 board that the asserts assume, away from the marked
        // cards.
        Card kept = at(board, 4, 4);
        kept.setName("door");
        kept.setIconRef("door.png");
        kept.setTarget("2");
        // addCards is private, so it is looked up by its parameter types, ArrayList and int, and
        // opened with setAccessible.
        Method addCards = DefaultPlugin.class.getDeclaredMethod("addCards", ArrayList.class, int.class);
        addCards.setAccessible(true);
        // Each of the two direction values is applied to the same original board list.
        for (int direction = 3; direction <= 4; direction++) {
            ArrayList<SlideObject> refilled = (ArrayList<SlideObject>) addCards.invoke(plugin, board, direction);
            // 25 cards is the full 5×5 board, so every removed card must have been replaced.
            assertEquals(25, refilled.size());
            for (SlideObject so : refilled) {
                assertFalse(((Card) so).isRemoveable(), "direction " + direction);
                if (so.getUid().equals(kept.getUid())) {
                    assertEquals("door", so.getName());
                    assertEquals("door.png", so.getIconRef());
                    assertEquals("2", so.getTarget());
                }
            }
        }
        plugin.kill();
    }
}
