/*
 * Minimal plugin that keeps a title and a uid, and stores only the title in the shared Properties
 * under a key built from the uid. Slide.load creates it by reflection and calls init with the
 * stored uid before load, so the uid is set before load reads its key. getBounds reports a fixed
 * area.
 */
package melrotro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class EmptyPlugin implements PluginInterface {

    private String title;
    /**
     * Default key part when init is never called; the title key is then plugin_EmptyPlugin_title.
     */
    private String uid = "EmptyPlugin";

    public void start() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public String getTitle() {
        return title;
    }

    public void setSize(int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void load(Properties p) {
        // Uses the current uid, so with uid s1 it reads plugin_s1_title; an absent key sets the
        // title to null.
        title=p.getProperty("plugin_"+uid+"_title");
    }

    /**
     * A null title is written as "null" and loads back as that string.
     */
    public Properties save(Properties p) {
        p.setProperty("plugin_"+uid+"_title", ""+title);
        return p;
    }

    public void setSelections(ArrayList<SlideSelection> selections) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ArrayList<SlideSelection> getSelections() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SlideSelection getCurrentSelection() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setCurrentSelection(SlideSelection selection) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public HashMap<String, ArrayList<SlideObject>> getAllSlideObjects() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ArrayList<SlideObject> getSlideObjects(String key) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onPressed(int x, int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onReleased(int x, int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onMoved(int x, int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void init(String uid) {
        // Call this before load and save, since both build their key from this uid.
        this.uid=uid;
    }

    public int[] getBounds() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // results.
        return new int[]{0,0,800,480};
    }

    public boolean hasUid(String uid) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUid() {
        return uid;
    }



}
