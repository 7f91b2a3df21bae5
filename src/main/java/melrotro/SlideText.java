package melrotro;

import java.util.Properties;

/**
 * One text of a selection, stored under "text_<uid>_" keys. The text is a dialog key; the target
 * is the uid of the slide, selection or object that a click on the text leads to.
 */
public class SlideText implements Loadable {

    private String uid;
    private String text;
    private String target;

    public SlideText(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean hasUid(String uid) {
        return this.uid.equals(uid);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void load(Properties p) {
        text = p.getProperty("text_" + uid + "_text");
        target = p.getProperty("text_" + uid + "_target");
    }

    /**
     * A null text or target is written as "null" and loads back as that string.
     */
    public Properties save(Properties p) {
        p.setProperty("text_" + uid + "_text", "" + text);
        p.setProperty("text_" + uid + "_target", "" + target);
        return p;
    }
}
