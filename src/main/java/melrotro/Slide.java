/*
 * A slide with its elements, its selections and one current selection, title, background and icon
 * references, and an optional plugin. save writes slide_ plus uid keys, stores child uids as
 * comma-joined lists and has each child write its own keys into the same Properties. load splits
 * those lists, creates one child per uid and lets it read its keys. The plugin is stored by uid
 * and class name, then recreated by reflection.
 */
package melrotro;

import java.util.ArrayList;
import java.util.Properties;

public class Slide implements Loadable{

    private String uid;
    private ArrayList<SlideObject> objects;
    private ArrayList<SlideSelection> selections;
    /**
     * Must be one of the selections to survive a save and load, because load looks it up by uid
     * among the loaded selections.
     */
    private SlideSelection currentSelection;
    private String backgroundRef;
    private String title;
    private String iconRef;
    private PluginInterface plugin;

    public Slide(String uid) {
        this.objects = new ArrayList<SlideObject>();
        this.selections = new ArrayList<SlideSelection>();
        this.currentSelection = null;
        this.uid=uid;
    }

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public void load(Properties p) {

        // The stored uid is looked up with the uid given to the constructor and then replaces it;
        // every later key uses the new value.
        uid=p.getProperty("slide_"+uid+"_uid");
        title=p.getProperty("slide_"+uid+"_title");
        backgroundRef=p.getProperty("slide_"+uid+"_backgroundRef");
        iconRef=p.getProperty("slide_"+uid+"_iconRef");

        // A list is replaced only when its key exists; otherwise the current list stays. An empty
        // saved list is the empty string, which split turns into one empty entry that the blank
        // check skips.
        if(p.getProperty("slide_"+uid+"_objects")!=null) {
            String[] str=p.getProperty("slide_"+uid+"_objects").split(",");
            this.objects = new ArrayList<SlideObject>();
            for(int i=0; i<str.length; i++) {
                if(!str[i].trim().equals("")) {
                    // Every object comes back as a MelroTroObject, whatever type was saved.
                    SlideObject so = new MelroTroObject(str[i]);
                    so.load(p);
                    this.objects.add(so);
                }
            }
        }

        if(p.getProperty("slide_"+uid+"_selections")!=null) {
            String[] str=p.getProperty("slide_"+uid+"_selections").split(",");
            this.selections = new ArrayList<SlideSelection>();
            for(int i=0; i<str.length; i++) {
                if(!str[i].trim().equals("")) {
                    SlideSelection sel = new SlideSelection(str[i]);
                    sel.load(p);
                    this.selections.add(sel);
                }
            }

        }

        this.currentSelection=null;
        if(p.containsKey("slide_"+uid+"_currentSelection")) {
            String key=p.getProperty("slide_"+uid+"_currentSelection");
            // The loop has no break, so if several selections share the uid the last one wins; an
            // unknown uid leaves it null.
            for(SlideSelection sel : this.selections) {
                if(sel.hasUid(key)) {
                    this.currentSelection=sel;
                }
            }
        }

        // the plugin is instantiated from its stored class name
        if(p.containsKey("slide_"+uid+"_plugin")) {
            String className = p.getProperty("slide_"+uid+"_pluginClassName");
            String key = p.getProperty("slide_"+uid+"_plugin");
            try {
                // initialize false defers static initialisers. asSubclass throws
                // ClassCastException when the named class does not implement PluginInterface, and
                // newInstance needs an accessible no-argument constructor.
                Class<? extends PluginInterface> pluginClass = Class.forName(className, false,
                        Slide.class.getClassLoader()).asSubclass(PluginInterface.class);
                this.plugin=pluginClass.newInstance();
                // init runs before load because the plugin builds its keys from its uid.
                plugin.init(key);
                plugin.load(p);
            } catch (Exception ex) {
                // Any failure is printed and swallowed so the rest still loads; the plugin may
                // stay unchanged or be partly loaded.
                ex.printStackTrace();
            }
        }

    }

    public Properties save(Properties p) {

        p.setProperty("slide_"+uid+"_uid", uid);
        // A null field is left out, so load reads it back as null.
        if(title!=null) p.setProperty("slide_"+uid+"_title", title);
        if(backgroundRef!=null) p.setProperty("slide_"+uid+"_backgroundRef", backgroundRef);
        if(iconRef!=null) p.setProperty("slide_"+uid+"_iconRef", iconRef);

        if(this.currentSelection!=null) {
            p.setProperty("slide_"+uid+"_currentSelection", this.currentSelection.getUid());
        }

        // Builds a comma-separated uid list; for example, objects a and b give a,b. A uid
        // containing a comma would load back as two entries.
        String s = "";
        int i = 0;
        for(SlideObject so : this.objects) {
            if(i>0) {
                s+=",";
            }
            s+=so.getUid();
            // Each child writes its own keys into the same Properties during the loop.
            p = so.save(p);
            i++;
        }
        p.setProperty("slide_"+uid+"_objects", s);

        s = "";
        i = 0;
        for(SlideSelection sel : this.selections) {
            if(i>0) {
                s+=",";
            }
            s+=sel.getUid();
            p = sel.save(p);
            i++;
        }
        p.setProperty("slide_"+uid+"_selections", s);

        if(this.plugin!=null) {
            // The class name lets load rebuild the plugin by reflection.
            p.setProperty("slide_"+uid+"_plugin", ""+this.plugin.getUid());
            p.setProperty("slide_"+uid+"_pluginClassName", ""+this.plugin.getClass().getName());
            p = this.plugin.save(p);
        }

        return p;
    }

    public boolean hasPlugin() {
        return this.plugin!=null;
    }

    public boolean hasUid(String uid) {
        return this.uid.equals(uid);
    }

    public String getBackgroundRef() {
        return backgroundRef;
    }

    public SlideSelection getCurrentSelection() {
        return currentSelection;
    }

    public ArrayList<SlideObject> getObjects() {
        return objects;
    }

    public ArrayList<SlideSelection> getSelections() {
        return selections;
    }

    public void setBackgroundRef(String backgroundRef) {
        this.backgroundRef = backgroundRef;
    }

    public void setCurrentSelection(SlideSelection currentSelection) {
        this.currentSelection = currentSelection;
    }

    public void setObjects(ArrayList<SlideObject> objects) {
        this.objects = objects;
    }

    public void setSelections(ArrayList<SlideSelection> selections) {
        this.selections = selections;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlugin(PluginInterface plugin) {
        this.plugin = plugin;
    }

    public PluginInterface getPlugin() {
        return plugin;
    }

}
