/*
 * Top of the saved tree: a story owns an ordered list of slides and tracks a current slide. save
 * writes story_ plus uid keys and lets each slide add its own keys to the same Properties. load
 * reads the slide uid list, builds and loads each slide, then picks the current slide by its
 * stored uid.
 */
package melrotro;

import java.util.ArrayList;
import java.util.Properties;

public class Story implements Loadable {

    private String uid;
    private String title;
    private String iconRef;
    private ArrayList<Slide> slides;

    private Slide currentSlide;

    public Story(String uid) {
        this.uid = uid;
        this.slides = new ArrayList<Slide>();
    }

    public Slide getCurrentSlide() {
        return currentSlide;
    }

    public void setCurrentSlide(Slide currentSlide) {
        this.currentSlide = currentSlide;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public ArrayList<Slide> getSlides() {
        return slides;
    }

    public void setSlides(ArrayList<Slide> slides) {
        this.slides = slides;
    }

    /**
     * Returns the first slide with the uid, or null; load uses it to find the stored current
     * slide.
     */
    public Slide getSlide(String uid) {
        for(Slide slide : this.slides) {
            if(slide.hasUid(uid)) {
                return slide;
            }
        }
        return null;
    }

    public void addSlide(Slide slide) {
        this.slides.add(slide);
    }

    public void removeSlide(Slide slide) {
        this.slides.remove(slide);
    }

    public String getUid() {
        return uid;
    }

    public boolean hasUid(String uid) {
        return this.uid.equals(uid);
    }

    public void load(Properties p) {
        // The stored uid is read with the constructor's uid, and later keys use the value read.
        uid=p.getProperty("story_"+uid+"_uid");
        title=p.getProperty("story_"+uid+"_title");
        iconRef=p.getProperty("story_"+uid+"_iconRef");
        this.slides = new ArrayList<Slide>();
        // Unlike Slide's lists, this key must be present, since split is called on the result
        // directly.
        String[] str=p.getProperty("story_"+uid+"_slides").split(",");
        for(int i=0; i<str.length; i++) {
            if(!str[i].trim().equals("")) {
                Slide slide = new Slide(str[i]);
                slide.load(p);
                this.slides.add(slide);
            }
        }
        // currentSlide is cleared first, so an earlier slide does not survive a missing key.
        currentSlide=null;
        if(p.containsKey("story_"+uid+"_currentSlide")) {
            // An unknown stored uid gives null here, so the fallback below still applies.
            currentSlide=this.getSlide(p.getProperty("story_"+uid+"_currentSlide"));
        }
        if(currentSlide==null && !this.slides.isEmpty()) {
            // Falls back to the first slide; a story without slides keeps none.
            currentSlide=this.slides.get(0);
        }
    }

    public Properties save(Properties p) {
        p.setProperty("story_"+uid+"_uid", uid);
        // An unset title or icon is left out, so it loads back as null.
        if(title!=null) p.setProperty("story_"+uid+"_title", title);
        if(iconRef!=null) p.setProperty("story_"+uid+"_iconRef", iconRef);

        String s = "";
        int i = 0;
        for(Slide slide : this.slides) {
            if(i>0) {
                s+=",";
            }
            s+=slide.getUid();
            // The return value is not needed, because the slide writes into p itself.
            slide.save(p);
            i++;
        }
        p.setProperty("story_"+uid+"_slides", s);

        if(currentSlide!=null) {
            // Stored by uid and found through getSlide on load, so a slide outside the list loads
            // back as the first slide.
            p.setProperty("story_"+uid+"_currentSlide", ""+currentSlide.getUid());
        }

        return p;
    }
}
