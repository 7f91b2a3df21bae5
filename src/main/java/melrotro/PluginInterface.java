/*
 * Plugin contract a Slide can hold. On top of Loadable persistence it offers a title, a size,
 * selections with a current one, slide objects grouped by string key, press, release and move
 * callbacks with coordinates, and bounds. Slide.load calls init with the stored uid before load.
 */
package melrotro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public interface PluginInterface extends Loadable {
    void start();
    void setTitle(String title);
    String getTitle();
    void setSize(int width, int height);
    void load(Properties p);
    Properties save(Properties p);
    void setSelections(ArrayList<SlideSelection> selections);
    ArrayList<SlideSelection> getSelections();
    SlideSelection getCurrentSelection();
    void setCurrentSelection(SlideSelection selection);
    HashMap<String, ArrayList<SlideObject>> getAllSlideObjects();
    ArrayList<SlideObject> getSlideObjects(String key);
    void onPressed(int x, int y);
    void onReleased(int x, int y);
    void onMoved(int x, int y);
    void init(String uid);
    int[] getBounds();
}
