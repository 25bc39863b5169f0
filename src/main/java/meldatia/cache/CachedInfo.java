/*
 * Plain record stored by FileCacher. The four-argument constructor sets id to the url, so a
 * look-up by id is a look-up by url; the empty constructor leaves every field null.
 */
package meldatia.cache;

/** The record of one cached file: the url it came from (also its id), its kind and local path. */
public class CachedInfo {
    protected String id;
    protected String type;
    protected String url;
    protected String path;

    public CachedInfo() {
    }

    public CachedInfo(String type, String url, String path) {
        this.id = url;
        this.type = type;
        this.url = url;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
