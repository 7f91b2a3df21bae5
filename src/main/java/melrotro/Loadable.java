/*
 * Contract for objects that save to and load from shared Properties by uid.
 */
package melrotro;

import java.util.Properties;

public interface Loadable {

    void load(Properties p);
    Properties save(Properties p);
    boolean hasUid(String uid);
    String getUid();

}
