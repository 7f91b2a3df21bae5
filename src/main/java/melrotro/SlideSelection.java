/*
 * Named group of slide texts with an icon reference. save writes the name and a comma-joined list
 * of text uids under sel_ plus uid keys, and has each text save itself into the same Properties.
 * load builds a fresh text list from that uid list.
 */
package melrotro;

import java.util.ArrayList;
import java.util.Properties;

public class SlideSelection implements Loadable {

    private ArrayList<SlideText> texts;
    private String uid;
    private String iconRef;
    private String name;

    public SlideSelection(String uid) {
        texts = new ArrayList<SlideText>();
        this.uid = uid;
    }

    public void addText(SlideText text) {
        this.texts.add(text);
    }

    public void removeText(SlideText text) {
        // Removes the first element equal to the argument, as ArrayList.remove does; nothing
        // happens if it is absent.
        this.texts.remove(text);
    }

    /**
     * Linear search that returns the first text with the uid, or null when none matches.
     */
    public SlideText getText(String uid) {
        for(SlideText text : this.texts) {
            if(text.hasUid(uid)) {
                return text;
            }
        }
        return null;
    }

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public String getUid() {
        return uid;
    }

    public void load(Properties p) {

        name=p.getProperty("sel_"+uid+"_name");

        // Without the key the current texts are kept. With it they are replaced, and blank entries
        // from an empty list or doubled commas are skipped.
        if(p.getProperty("sel_"+uid+"_texts")!=null) {
            String[] str=p.getProperty("sel_"+uid+"_texts").split(",");
            this.texts = new ArrayList<SlideText>();
            for(int i=0; i<str.length; i++) {
                if(!str[i].trim().equals("")) {
                    SlideText text = new SlideText(str[i]);
                    text.load(p);
                    this.texts.add(text);
                }
            }
        }
    }

    public Properties save(Properties p) {

        // A null name is left out and loads back as null.
        if(name!=null) p.setProperty("sel_"+uid+"_name", name);

        String s = "";
        int i = 0;
        for(SlideText text : this.texts) {
            if(i>0) {
                s+=",";
            }
            s+=text.getUid();
            p = text.save(p);
            i++;
        }
        p.setProperty("sel_"+uid+"_texts", s);

        return p;
    }

    public boolean hasUid(String uid) {
        return this.uid.equals(uid);
    }

    public ArrayList<SlideText> getTexts() {
        return texts;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }




}
