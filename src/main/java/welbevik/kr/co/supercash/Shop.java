/*
 * Plain holder for one store brand: its id, logo URL, name and mode, all strings. They are set and
 * read through bean accessors that neither check nor convert them, so a field never set reads
 * null.
 */
package welbevik.kr.co.supercash;

/**
 * One brand of the store (ShopActivity, ShopAdapter).
 */
public class Shop {

    private String idx;
    private String logoUrl;
    private String name;
    private String mode;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
