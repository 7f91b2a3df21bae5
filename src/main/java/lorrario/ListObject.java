/*
 * Pairs a uid with display text. toString returns the text for list display, while hasUid matches
 * on the uid.
 */
package lorrario;

class ListObject {
  private String uid;
  private String value;

  public ListObject(String uid, String value) {
    this.uid = uid;
    this.value = value;
  }

  public String toString() {
    return value;
  }

  public boolean hasUid(String uid) {
    return this.uid.equals(uid);
  }

  public String getUid() {
    return uid;
  }

  public String getValue() {
    return value;
  }
}
